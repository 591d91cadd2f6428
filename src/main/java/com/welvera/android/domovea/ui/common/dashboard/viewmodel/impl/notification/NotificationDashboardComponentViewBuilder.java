/*
 * Builds the notifications dashboard tile, showing how many notifications are pending and how many
 * of them are security notifications. The image-title base builder gets its icon and title from
 * the two getters here. prepareBodypartForComponentView inflates the body stub, keeps its two text
 * views in a holder field and fills them from the constructor's model. refreshNotificationCount
 * can then be called again with a newer model to update those same views. Each refresh recounts
 * the model into a NotificationCountByType, and two handlers each show or hide one text view from
 * those counts.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.notification;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public class NotificationDashboardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {

    /**
     * Model given to the constructor and used only for the first fill after inflation;
     * refreshNotificationCount takes its model as an argument and does not store it here.
     */
    private DashboardNotificationsModel notificationsModel;

    /**
     * Stays null until the body stub is inflated, and refreshNotificationCount dereferences it, so
     * refreshes must come after prepareBodypartForComponentView.
     */
    private StatusPartNotificationViewHolder statusPartNotificationViewHolder;

    public NotificationDashboardComponentViewBuilder(DashboardNotificationsModel model, ViewBuilderArgs viewBuilderArgs) {
        super(model, viewBuilderArgs);
        this.notificationsModel = model;
    }

    @Override
    protected int getCategoryImageId() {
        return R.drawable.buttons_dash_notification;
    }

    @Override
    protected int getCategoryTitleid() {
        return R.string.notifications_several_title;
    }

    /**
     * Acts only when handed a ViewStub; any other view leaves the holder unset and the texts
     * unfilled.
     */
    @Override
    protected void prepareBodypartForComponentView(View state) {
        // Handle state view
        if (state instanceof ViewStub) {
            ((ViewStub) state).setLayoutResource(R.layout.common_dashboard_viewmodel_impl_notification_viewmodel);
            // inflate swaps the stub for the inflated layout and returns its root, so the view
            // lookups below must use the returned view, not the stub.
            state = ((ViewStub) state).inflate();
            TextView notificationGeneralCountText = (TextView) state.findViewById(R.id.notification_count_text);
            TextView notificationSecurityCountText = (TextView) state.findViewById(R.id.notification_security_text);
            StatusPartNotificationViewHolder statusPartNotificationViewHolder = new StatusPartNotificationViewHolder();
            statusPartNotificationViewHolder.notificationCountText = notificationGeneralCountText;
            statusPartNotificationViewHolder.notificationSecurityCountText = notificationSecurityCountText;
            this.statusPartNotificationViewHolder = statusPartNotificationViewHolder;

            // First fill, using the model passed to the constructor.
            refreshNotificationCount(notificationsModel);
        }
    }

    /**
     * @param dashboardNotificationsModel Handle the dynamic part of the component view to have an update feature
     */
    public void refreshNotificationCount(DashboardNotificationsModel dashboardNotificationsModel) {
        // Counts are recomputed from the given model on every refresh; nothing is cached between
        // calls.
        NotificationCountByType notificationCountByType = prepareNotificationCountByCategory(dashboardNotificationsModel);

        handleNotificationCount(statusPartNotificationViewHolder, notificationCountByType);
        handleNotificationSecurityCount(statusPartNotificationViewHolder, notificationCountByType);
    }

    /**
     * The text shows the total, security included, but only when at least one classic notification
     * exists; for example 2 classic and 1 security shows "3 " plus the plural wording, and 0
     * classic with 3 security hides the text. A total of 1 can only mean one classic and no
     * security notification.
     */
    private void handleNotificationCount(StatusPartNotificationViewHolder stateViewHolder, NotificationCountByType notificationCountByType) {
        // Notification count
        if (notificationCountByType.classicNotificationsCount > 0) {
            // At least one non security notification, display the count
            if (notificationCountByType.totalCountNotification() == 1) {
                stateViewHolder.notificationCountText.setText(notificationCountByType.totalCountNotification() + " " +
                        resources.getString(R.string.notification_widget_one_pending));
            } else {
                stateViewHolder.notificationCountText.setText(notificationCountByType.totalCountNotification() + " " +
                        resources.getString(R.string.notification_widget_more_pending));
            }
            stateViewHolder.notificationCountText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the hidden text still keeps its space in the layout.
            stateViewHolder.notificationCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks one of four format strings, by whether classic notifications are also pending and by
     * singular or plural, and passes the security count as the format argument; for example 1
     * security and 0 classic uses notifications_one_of_security_iphone.
     */
    private void handleNotificationSecurityCount(StatusPartNotificationViewHolder stateViewHolder, NotificationCountByType notificationCountByType) {

        if (notificationCountByType.securityNotificationsCount > 0) {
            // Display security alert status, wording depends on whether classic notifications are also pending
            if (notificationCountByType.classicNotificationsCount > 0) {
                if (notificationCountByType.securityNotificationsCount == 1) {
                    stateViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_one_of_security,
                            notificationCountByType.securityNotificationsCount));
                } else {
                    stateViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_number_of_security,
                            notificationCountByType.securityNotificationsCount));
                }
            } else {
                if (notificationCountByType.securityNotificationsCount == 1) {
                    stateViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_one_of_security_iphone,
                            notificationCountByType.securityNotificationsCount));
                } else {
                    stateViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_number_of_security_iphone,
                            notificationCountByType.securityNotificationsCount));
                }
            }
            stateViewHolder.notificationSecurityCountText.setVisibility(View.VISIBLE);
        } else {
            stateViewHolder.notificationSecurityCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Security notifications are matched by enum identity, and every other type counts as classic
     * by subtracting from the list size; for example 5 notifications with 2 security give security
     * 2 and classic 3. An empty list gives 0 and 0, which hides both texts. The notifications list
     * must not be null.
     */
    private NotificationCountByType prepareNotificationCountByCategory(DashboardNotificationsModel dashboardNotificationsModel) {
        NotificationCountByType notificationCountByType = new NotificationCountByType();

        int securityNotificationsCount = 0;

        for (Notification notif : dashboardNotificationsModel.notifications) {
            if (notif.notificationType==NotificationTypeEnum.SECURITY_NOTIFICATION) {
                securityNotificationsCount++;
            }
        }
        notificationCountByType.securityNotificationsCount = securityNotificationsCount;
        notificationCountByType.classicNotificationsCount = dashboardNotificationsModel.notifications.size() - securityNotificationsCount;

        return notificationCountByType;
    }


    /**
     * Counts for one refresh, filled by prepareNotificationCountByCategory.
     */
    protected static class NotificationCountByType {
        public int classicNotificationsCount = 0;

        public int securityNotificationsCount = 0;

        public int totalCountNotification() {
            return classicNotificationsCount + securityNotificationsCount;
        }
    }

    /**
     * Holds the two text views found at inflation, so refreshes update them without looking them
     * up again.
     */
    protected static class StatusPartNotificationViewHolder {
        public TextView notificationCountText;
        public TextView notificationSecurityCountText;
    }

}
