/*
 * Builds the dashboard cell for a thermostat group, whose expandable part holds two rows of two
 * mode buttons: comfort and economy, then standby and building protection. The constructor stores
 * the group's data object and creates a DashboardThermostatGroupHelper. The button methods cast
 * the inherited helper field back to that type to get each mode command. Each bind of the
 * expandable part builds fresh command builders for both rows.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardThermostatGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public class ThermostatGroupCellViewBuilder extends GroupCellViewBuilder {

   private final DataObject group;

   public ThermostatGroupCellViewBuilder(DashboardThermostatModel dataObject, ViewBuilderArgs args) {
      super(dataObject, args);
      group = dataObject.dataObject;

      helper = new DashboardThermostatGroupHelper(group, commandService, statusService, statusListener, imageWorker, resources);
   }

   @Override
   public int getViewModelType() {
      return DataObjectViewBuilderTypeEnum.DASHBOARD_THERMOSTAT_VIEWMODEL_TYPE;
   }

   @Override
   protected int getImageRessource() {
      return R.drawable.icons_dashboard_o_dashboardthermostat;
   }

   /**
    * The first call inflates the thermostat layout and fills both stubs with two-slot button rows,
    * matching the two commands each row receives. The holder is cached as the tag so later binds
    * skip inflation.
    */
   @Override
   protected View prepareExpandablePartForCellView(View view) {
      ExpandablePartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_thermostat_expandablepart_viewmodel);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new ExpandablePartViewHolder();
         viewHolder.firstButtonsPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.first_buttons_part), 2);
         viewHolder.secondButtonsPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.second_buttons_part), 2);

         view.setTag(viewHolder);
      } else {
         viewHolder = (ExpandablePartViewHolder) view.getTag();
      }

      // Prepare parts
      prepareFirstButtonsPart(viewHolder.firstButtonsPart);
      prepareSecondButtonsPart(viewHolder.secondButtonsPart);

      return view;
   }

   /**
    * Row order follows addCommand order: comfort, then economy. render gets a constant true, where
    * the security cell passes the result of its rights check.
    */
   protected void prepareFirstButtonsPart(View view) {
      // Create command view builder
      ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, group);
      commandViewBuilder.addCommand(((DashboardThermostatGroupHelper) helper).getComfortModeCommand());
      commandViewBuilder.addCommand(((DashboardThermostatGroupHelper) helper).getEconomyModeCommand());

      // Bind
      commandViewBuilder.render(view, true);
   }

   /**
    * The second row, standby then building protection, is built the same way over the
    * second_buttons_part view.
    */
   protected void prepareSecondButtonsPart(View view) {
      // Create command view builder
      ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, group);
      commandViewBuilder.addCommand(((DashboardThermostatGroupHelper) helper).getStandbyModeCommand());
      commandViewBuilder.addCommand(((DashboardThermostatGroupHelper) helper).getBuildingProtectionModeCommand());

      // Bind
      commandViewBuilder.render(view, true);
   }

   /**
    * Both fields hold the views returned by ButtonCommandViewBuilder.inflate, not the original
    * stubs.
    */
   public static class ExpandablePartViewHolder {

      public View firstButtonsPart;
      public View secondButtonsPart;
   }

}
