/*
 * Builds the dashboard cell for notifications: it has no expandable part, and its state part shows
 * a status image and a notification count. The constructor creates a DashboardNotificationHelper
 * from the model and the inherited services. The state-part method later casts the inherited
 * helper field back to that type to fill its view holders, so that assignment has to stay in the
 * constructor before any cell is bound.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardNotificationHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public class NotificationCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

   /**
    * The helper is assigned only after super returns, so it can use the services the base
    * constructor set up. prepareStatePartForCellView casts this field to
    * DashboardNotificationHelper, so storing another helper type here would break that cast.
    */
   public NotificationCellViewBuilder(DashboardNotificationModel dataObject, ViewBuilderArgs args) {
      super(dataObject, args);
      // Init helper
      helper = new DashboardNotificationHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
   }

   @Override
   public int getViewModelType() {
      return DataObjectViewBuilderTypeEnum.DASHBOARD_NOTIFICATION_VIEWMODEL_TYPE;
   }

   @Override
   protected int getImageRessource() {
      return R.drawable.icons_dashboard_o_dashboardnotif;
   }

   @Override
   protected View prepareExpandablePartForCellView(View view) {
      // No expandable part displayed
      return null;
   }

   /**
    * On the first call the view is still a ViewStub. It gets the notification state layout and is
    * inflated, and a holder with the image and count views is stored as its tag. Later calls
    * receive the inflated view and reuse that tag, so findViewById runs once per cell and both
    * helper calls refresh the same views.
    */
   @Override
   protected View prepareStatePartForCellView(View view) {
      StatusPartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.smartphone_dashboard_viewmodel_impl_notification_statepart);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new StatusPartViewHolder();
         viewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) view.findViewById(R.id.status);
         viewHolder.notificationViewHolder.notificationNumber = (TextView) view.findViewById(R.id.notification_number);
         view.setTag(viewHolder);
      } else {
         viewHolder = (StatusPartViewHolder) view.getTag();
      }

      ((DashboardNotificationHelper) helper).handleImageStatus(viewHolder.imageStatusPartViewHolder);
      ((DashboardNotificationHelper) helper).handleNotificationNumber(viewHolder.notificationViewHolder);

      return view;
   }

   /**
    * Stays false to match prepareExpandablePartForCellView, which returns null.
    */
   @Override
   protected boolean hasExpandablePart() {
      return false;
   }

   public static class StatusPartViewHolder {

      public DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();
      public DashboardNotificationHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardNotificationHelper.ImageStatusPartViewHolder();
      public DashboardNotificationHelper.NotificationViewHolder notificationViewHolder = new DashboardNotificationHelper.NotificationViewHolder();

   }

}
