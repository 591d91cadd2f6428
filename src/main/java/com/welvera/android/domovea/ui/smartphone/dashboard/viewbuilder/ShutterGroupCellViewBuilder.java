/*
 * Builds the dashboard cell for a shutter group, whose expandable part is a row of three command
 * buttons: close, stop and open. The constructor stores the group's data object and builds a
 * DashboardShutterGroupHelper from the shutter list, the group and the inherited services. The
 * expandable-part code casts the inherited helper back to that type to fetch each command.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardShutterGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

import java.util.List;

public class ShutterGroupCellViewBuilder extends GroupCellViewBuilder {

   private final DataObject group;

   /**
    * The shutters list is used only by the helper, and the helper's last argument is null here.
    */
   public ShutterGroupCellViewBuilder(DashboardGroupModel dataObject, ViewBuilderArgs args, List<DataObject> shutters) {
      super(dataObject, args);
      group = dataObject.dataObject;

      helper = new DashboardShutterGroupHelper(shutters, group, commandService, statusService, statusListener, imageWorker, resources, null);
   }

   @Override
   public int getViewModelType() {
      return DataObjectViewBuilderTypeEnum.DASHBOARD_SHUTTER_VIEWMODEL_TYPE;
   }

   @Override
   protected int getImageRessource() {
      return R.drawable.icons_dashboard_o_dashboardblinds;
   }

   /**
    * The first call inflates the shutter expandable layout, fills its close_stop_open_part stub
    * with three button slots (one per command added later) and caches the holder as the tag. Later
    * calls reuse the holder and only rebind the commands.
    */
   @Override
   protected View prepareExpandablePartForCellView(View view) {
      ExpandablePartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_shutter_expandablepart_viewmodel);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new ExpandablePartViewHolder();
         viewHolder.closeStopOpenPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.close_stop_open_part), 3);

         view.setTag(viewHolder);
      } else {
         viewHolder = (ExpandablePartViewHolder) view.getTag();
      }

      // Prepare parts
      prepareCloseStopOpenPart(viewHolder.closeStopOpenPart);

      return view;
   }

   /**
    * Builds a fresh builder on each bind. Commands are added close, stop, open, which sets their
    * order, and render receives a constant true.
    */
   private void prepareCloseStopOpenPart(View view) {
      // Create command view builder
      ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, group);
      commandViewBuilder.addCommand(((DashboardShutterGroupHelper) helper).getCloseShutterCommand());
      commandViewBuilder.addCommand(((DashboardShutterGroupHelper) helper).getStopShutterCommand());
      commandViewBuilder.addCommand(((DashboardShutterGroupHelper) helper).getOpenShutterCommand());

      // Bind
      commandViewBuilder.render(view, true);
   }

   public static class ExpandablePartViewHolder {

      public View closeStopOpenPart;
   }

}
