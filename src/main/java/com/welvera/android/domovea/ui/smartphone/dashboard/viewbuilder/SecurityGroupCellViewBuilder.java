/*
 * Builds the dashboard cell for the security group. The cell part shows a name, description, icon,
 * open-issue text and a status image, and the expandable part holds two alarm command buttons. A
 * GlobalAlarmControlViewBuilderHelper built once in the constructor renders the statuses and
 * supplies both commands. It is handed three callbacks, two of which open CodeKeyboardActivity for
 * the model's data object. Every part follows the same pattern: a ViewStub is inflated once and
 * its view holder is cached in the view tag, and prepareCellPartForCellView drives the state part
 * itself.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.security.CodeKeyboardActivity;

public class SecurityGroupCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

   /**
    * Same object as the constructor argument, held with its concrete type so its dataObject field
    * can be read in prepareOnOffPart.
    */
   private final DashboardSecurityModel model;
   private final GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;

   public SecurityGroupCellViewBuilder(final DashboardSecurityModel dataObject, ViewBuilderArgs args) {
      super(dataObject, args);
      model = dataObject;
      // The helper receives the inherited services and three Runnables. The first two send the
      // same data object under the DataObject key to CodeKeyboardActivity and differ only in the
      // startCommand extra, false then true; the third does nothing. dataObject is a final
      // parameter so that the anonymous classes can capture it.
      globalAlarmControlViewBuilderHelper =
         new GlobalAlarmControlViewBuilderHelper(dataObject.dataObject, null, itemsService, commandService, statusService, resourceService, statusListener, imageWorker,
            resources, notificationsWorker, connectionService, resourceIdByNameResolver, resourceWorker, new Runnable() {

               @Override
               public void run() {
                  intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                     @Override
                     public void putExtra(Intent intent) {
                        intent.putExtra("DataObject", dataObject.dataObject);
                        intent.putExtra("startCommand", false);
                     }
                  });
               }
            }, new Runnable() {
               @Override
               public void run() {
                  intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                     @Override
                     public void putExtra(Intent intent) {
                        intent.putExtra("DataObject", dataObject.dataObject);
                        intent.putExtra("startCommand", true);
                     }
                  });

               }
            }, new Runnable() {
               @Override
               public void run() {
                  // Not used
               }
            });
   }

   @Override
   public int getViewModelType() {
      return DataObjectViewBuilderTypeEnum.DASHBOARD_SECURITY_VIEWMODEL_TYPE;
   }

   @Override
   protected int getImageRessource() {
      return R.drawable.icons_dashboard_o_dashboardsecurity;
   }

   /**
    * Inflates the alarm expandable layout once, builds a two-slot button row inside its
    * button_part stub, and caches the holder in the tag. The slot count of 2 matches the two
    * commands added in prepareOnOffPart.
    */
   @Override
   protected View prepareExpandablePartForCellView(View view) {
      ExpandablePartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new ExpandablePartViewHolder();
         viewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.button_part), 2);

         view.setTag(viewHolder);
      } else {
         viewHolder = (ExpandablePartViewHolder) view.getTag();
      }

      prepareOnOffPart(viewHolder);
      return view;
   }

   /**
    * Creates a new ButtonCommandViewBuilder on every bind. The off command is added before the on
    * command, which fixes their order in the row. The render flag comes from
    * RightsUtils.hasCommandRight for the group's data object.
    */
   private void prepareOnOffPart(ExpandablePartViewHolder viewHolder) {
      // Create command view builder
      ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);
      commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
      commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOnCommand());

      // Bind
      commandViewBuilder.render(viewHolder.onOffPart, RightsUtils.hasCommandRight(model.dataObject));

   }

   @Override
   protected boolean hasExpandablePart() {
      return true;
   }

   /**
    * Called from prepareCellPartForCellView with the state_part view. It inflates the global alarm
    * state layout on first use, and on every call it lets the helper set the status image.
    */
   @Override
   protected View prepareStatePartForCellView(View view) {
      StatusPartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.smartphone_dashboard_viewmodel_impl_global_alarm_control_statepart);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new StatusPartViewHolder();
         viewHolder.imageStatusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
         view.setTag(viewHolder);
      } else {
         viewHolder = (StatusPartViewHolder) view.getTag();
      }

      globalAlarmControlViewBuilderHelper.handleImageStatus(viewHolder.imageStatusPartViewHolder);

      return view;
   }

   /**
    * Binds the name and description, loads the icon from getImageRessource, then prepares the
    * state part. Writing the returned view back into the holder matters. On the first bind
    * statePart is the stub, and without the swap the next bind would pass that used stub to
    * prepareStatePartForCellView again, while a ViewStub can only be inflated once.
    */
   @Override
   protected View prepareCellPartForCellView(View view) {
      CellPartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.smartphone_dashboard_viewmodel_impl_global_alarm_control_basic_cellpart);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new CellPartViewHolder();
         viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
         viewHolder.textStatusPartViewHolder.statusText = (TextView) view.findViewById(R.id.device_description);
         viewHolder.image = (ImageView) view.findViewById(R.id.image);
         viewHolder.statePart = view.findViewById(R.id.state_part);
         viewHolder.openIssueViewHolder.openIssue = (TextView) view.findViewById(R.id.open_issue);

         view.setTag(viewHolder);
      } else {
         viewHolder = (CellPartViewHolder) view.getTag();
      }

      viewHolder.deviceName.setText(dataObject.objectName);
      viewHolder.textStatusPartViewHolder.statusText.setText(dataObject.objectDescription);

      // Resolve image
      imageWorker.loadImage(getImageRessource(), viewHolder.image);

      // View state part
      View statePart = prepareStatePartForCellView(viewHolder.statePart);
      if (statePart != null) {
         // Set view
         viewHolder.statePart = statePart;
      }

      globalAlarmControlViewBuilderHelper.handleOpenIssueStatus(viewHolder.openIssueViewHolder);

      // This runs after setText with objectDescription, so any text handleTextStatus sets on the
      // same TextView replaces the description.
      globalAlarmControlViewBuilderHelper.handleTextStatus(viewHolder.textStatusPartViewHolder);

      return view;
   }

   /**
    * Holds the cell-part views. statePart starts as the state_part stub and is replaced by the
    * inflated view after the first bind.
    */
   public static class CellPartViewHolder {

      public TextView deviceName;
      public ImageView image;
      public View statePart;
      public GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder openIssueViewHolder = new GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder();
      public GlobalAlarmControlViewBuilderHelper.TextStatusPartViewHolder textStatusPartViewHolder = new GlobalAlarmControlViewBuilderHelper.TextStatusPartViewHolder();
   }

   public static class StatusPartViewHolder {

      public GlobalAlarmControlViewBuilderHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new GlobalAlarmControlViewBuilderHelper.ImageStatusPartViewHolder();
   }

   public static class ExpandablePartViewHolder {

      public View onOffPart;
   }

}
