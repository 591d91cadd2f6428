/*
 * Fills the dashboard notification cell straight from a DashboardNotificationModel, without
 * subscribing to any status. The description is shown in red, a fixed notification icon is loaded,
 * and the current count is shown in parentheses. The command service, status service and listener
 * are stored but not used by the methods here.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardNotificationHelper implements DashboardHelper {

    public static class NotificationViewHolder {
        public TextView notificationNumber;
    }
    
    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }
    
    protected final DashboardNotificationModel model;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;
    
    
    public DashboardNotificationHelper(DashboardNotificationModel model, CommandService commandService, StatusService statusService,
            StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.model = model;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }


    /**
     * The color is set on every call. The text is set only when the description is non-null, so a
     * null description leaves whatever text the view already holds.
     */
    @Override
    public void handleDescriptionStatus(final DescriptionStatusViewHolder cellPartViewHolder) {
        cellPartViewHolder.textStatus.setTextColor(Color.RED);
        if(model.description != null){
            cellPartViewHolder.textStatus.setText(model.description);  
        }
    }
    
    public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder){
        // The same drawable is loaded whatever the notification count is.
        imageWorker.loadImage(R.drawable.stateindication_notifications_state_notificationn0, statusPartViewHolder.imageStatus);
    }
    
    public void handleNotificationNumber(final NotificationViewHolder statusPartViewHolder){
        // The count is wrapped in parentheses. For example, a count of 3 is shown as "(3)", and a
        // count of 0 as "(0)".
        statusPartViewHolder.notificationNumber.setText("("+model.currentNotificationNb+")");
    }
}
