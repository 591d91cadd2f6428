/*
 * Builds the two-button command view for the global alarm control and adds a notification area to
 * the generic button layout. The static inflate step expands a view stub with a dedicated layout
 * and lets the base class wire the buttons into a holder. It then fills the holder's notification
 * image and text and stores the holder as the view's tag. Rendering reads that tag back, so a view
 * must come from inflate before render is called on it. The base class renders the buttons, and
 * the helper fills the notification part when asked.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;

public class GlobalAlarmButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {
    private final GlobalAlarmControlViewBuilderHelper helper;

    public GlobalAlarmButtonCommandViewBuilder(GlobalAlarmControlViewBuilderHelper helper,
                                               Resources resources, StatusService statusService, ResourceService resourceService,
                                               StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        super(resources, statusService, resourceService, statusListener, dataObject);
        this.helper = helper;
    }

    public static View inflate(ViewStub viewStub) {
        GlobalAlarmControlButtonCommandViewHolder buttonCommandViewHolder = new GlobalAlarmControlButtonCommandViewHolder();
        // The 2 is the button count passed to the base inflate, matching the two-button layout
        // chosen here.
        View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2, R.layout.common_devices_viewmodel_impl_global_alarm_control_2buttons_withnotif, buttonCommandViewHolder);

        buttonCommandViewHolder.notificationPartViewHolder.notificationImage = (ImageView) resultView.findViewById(R.id.notification_image);
        buttonCommandViewHolder.notificationPartViewHolder.notificationText = (TextView) resultView.findViewById(R.id.notification_text);

        resultView.setTag(buttonCommandViewHolder);

        return resultView;
    }

    private static class GlobalAlarmControlButtonCommandViewHolder extends ButtonCommandViewHolder {
        GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder notificationPartViewHolder = new GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder();
    }

    @Override
    public void render(View view, boolean hasRights) {
        // The two-argument render always passes true, so the notification part is skipped only
        // when a caller asks for that through the three-argument form.
        render(view, hasRights, true);
    }

    @Override
    public void render(View view, boolean hasRights, boolean shouldDisplayNotif) {
        super.render(view, hasRights);
        if(shouldDisplayNotif) {
            // The cast holds only for views built by this class's inflate, which tags them with
            // this holder type.
            GlobalAlarmControlButtonCommandViewHolder holder = (GlobalAlarmControlButtonCommandViewHolder) view.getTag();
            helper.prepareNotificationPartView(holder.notificationPartViewHolder);
        }
    }
}
