/*
 * Builds and binds the views for a global alarm control device: a cell part with name,
 * description, icon, door-open warning and notification count, a state part showing the alarm
 * state as image and text, and an optional command part with off and on buttons. Each
 * status-driven part registers a StatusHandlerPattern with statusService and statusListener, keyed
 * by BaseIdentifier.parse(dataObject), so the views follow the device status as it arrives.
 * Notification parts bind NotificationsHandler instances to notificationsWorker. The off and on
 * commands either run a caller-supplied Runnable when itemsService says a security code is used,
 * or send CommandGlobalAlarmControl.setTarget directly. createZoneViewBuilders turns a status into
 * zone models for up to four zones.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.NotificationsHandler;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmControlViewBuilderHelper {
    private static final String TAG = GlobalAlarmControlViewBuilderHelper.class.getSimpleName();
    /**
     * Device shown by every part; its identifier keys all status and notification bindings, and
     * its rights and metadata decide button state and zone content.
     */
    private final Device dataObject;
    private final ItemsService itemsService;
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;
    private final SecurityNotificationsWorker notificationsWorker;
    private final ConnectionService connectionService;
    private final ResourceIdByNameResolver resourceIdByNameResolver;
    /**
     * Built once in the constructor from the image worker, resource worker and name resolver; used
     * only to load the device icon.
     */
    private IconUtils iconUtils;
    private final List<Group> directParents;
    /**
     * Caller-supplied navigation actions; this class only runs them and never inspects what they
     * do.
     */
    private final Runnable goToAlarmOffCodeKeyboardActivity;
    private final Runnable goToAlarmOnCodeKeyboardActivity;
    private final Runnable goToNotificationsActivity;
    private final ResourceService resourceService;

    /**
     * Only stores its collaborators; resourceWorker is not kept as a field and serves only to
     * build iconUtils.
     */
    public GlobalAlarmControlViewBuilderHelper(
            Device dataObject,
            List<Group> directParents,
            ItemsService itemsService,
            CommandService commandService,
            StatusService statusService,
            ResourceService resourceService,
            StatusSubsetListenerImpl statusListener,
            InAppBitmapWorker imageWorker,
            Resources resources,
            SecurityNotificationsWorker notificationsWorker,
            ConnectionService connectionService,
            ResourceIdByNameResolver resourceIdByNameResolver,
            DomoveaResourceWorker resourceWorker, Runnable goToAlarmOffCodeKeyboardActivity,
            Runnable goToAlarmOnCodeKeyboardActivity, Runnable goToNotificationsActivity) {
        this.dataObject = dataObject;
        this.directParents = directParents;
        this.itemsService = itemsService;
        this.commandService = commandService;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        this.notificationsWorker = notificationsWorker;
        this.connectionService = connectionService;
        this.resourceIdByNameResolver = resourceIdByNameResolver;
        this.goToAlarmOffCodeKeyboardActivity = goToAlarmOffCodeKeyboardActivity;
        this.goToAlarmOnCodeKeyboardActivity = goToAlarmOnCodeKeyboardActivity;
        this.goToNotificationsActivity = goToNotificationsActivity;

        iconUtils = new IconUtils(
                imageWorker,
                resourceWorker,
                resourceIdByNameResolver
        );
    }


    /**
     * Both the initial button configuration and getCommandFromStatus hand out the same command
     * instance. Label and image stay fixed whatever the status; only enabled state and action
     * depend on the status and the user's rights.
     */
    public UIClickableButtonWithStateCommandConf getAlarmOffCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                // A NotConnectedException from either branch is logged and swallowed, so a tap
                // while disconnected only leaves a warning in the log.
                try {
                    // check if pin code is needed
                    if (itemsService.useSecurityCode(dataObject)) {

                        goToAlarmOffCodeKeyboardActivity.run();

                    } else {
                        // Without a security code the command goes straight out with an empty code
                        // string, and false targets the off state.
                        CommandGlobalAlarmControl.setTarget(commandService,
                                BaseIdentifier.parse(dataObject),
                                "",
                                false); // for alarm Off
                    }
                } catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
                }

            }
        };

        return new UIClickableButtonWithStateCommandConf<StatusGlobalAlarmControl>(
                R.drawable.buttons_b_alarmoff,
                resources.getString(R.string.label_pushButton_action_off),
                command,
                new ButtonStateFromStatus<StatusGlobalAlarmControl>() {
                    @Override
                    public String getTextFromStatus(StatusGlobalAlarmControl status) {
                        return resources.getString(R.string.label_pushButton_action_off);
                    }

                    @Override
                    public int getImageResourceFromStatus(StatusGlobalAlarmControl status) {
                        return R.drawable.buttons_b_alarmoff;
                    }

                    @Override
                    public boolean isEnableFromStatus(StatusGlobalAlarmControl status) {
                        // Enabled only when the user has the command right and the status is not
                        // blocked; either condition alone disables the button.
                        return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
                    }

                    @Override
                    public Runnable getCommandFromStatus(StatusGlobalAlarmControl status) {
                        // Mirrors isEnableFromStatus: the shared command comes back only when the
                        // button is enabled, and null otherwise.
                        return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked ? command : null;
                    }
                },
                statusService,
                statusListener
        );
    }

    /**
     * Works like getAlarmOffCommand, but opens the on-code keyboard and sends true to the target.
     * The declared return type is the wider UIButtonCommandConf, while the object built is the
     * stateful clickable configuration.
     */
    public UIButtonCommandConf getAlarmOnCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    // check if pin code is needed
                    if (itemsService.useSecurityCode(dataObject)) {

                        goToAlarmOnCodeKeyboardActivity.run();

                    } else {
                        // true selects the on target; the code is again an empty string because no
                        // security code is required on this path.
                        CommandGlobalAlarmControl.setTarget(commandService,
                                BaseIdentifier.parse(dataObject),
                                "",
                                true); // for alarm On
                    }
                } catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
                }

            }
        };

        return new UIClickableButtonWithStateCommandConf<StatusGlobalAlarmControl>(
                R.drawable.buttons_b_alarmon,
                resources.getString(R.string.label_pushButton_action_on),
                command,
                new ButtonStateFromStatus<StatusGlobalAlarmControl>() {
                    @Override
                    public String getTextFromStatus(StatusGlobalAlarmControl status) {
                        return resources.getString(R.string.label_pushButton_action_on);
                    }

                    @Override
                    public int getImageResourceFromStatus(StatusGlobalAlarmControl status) {
                        return R.drawable.buttons_b_alarmon;
                    }

                    @Override
                    public boolean isEnableFromStatus(StatusGlobalAlarmControl status) {
                        return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
                    }

                    @Override
                    public Runnable getCommandFromStatus(StatusGlobalAlarmControl status) {
                        return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked ? command : null;
                    }
                },
                statusService,
                statusListener);
    }


    /**
     * On first use the argument is a ViewStub that gets inflated and given a fresh holder. On
     * later passes the view must be one this method returned earlier, so that its tag holds a
     * CellPartViewHolder. Text, open-issue handler, notifications, icon and state part are rebound
     * on every call, which lets recycled views show the current device.
     */
    public View prepareCellPart(View toBeInflated /* can be a layout or the same view than convertView in previous case */,
                                boolean isForDetailView /* false = cell */,
                                boolean includeCommandPart) /* false = no command part */ {
        // now check if it previous creation or not
        CellPartViewHolder viewHolder = null;
        // A ViewStub marks an empty convertView; any other view is treated as already built by an
        // earlier call.
        if (toBeInflated instanceof ViewStub) // convertView empty
        {
            ((ViewStub) toBeInflated).setLayoutResource(R.layout.common_devices_viewmodel_impl_global_alarm_control_basic_cellpart);
            // inflate() replaces the stub in its parent, so from here on the inflated layout is
            // the view returned to the caller.
            toBeInflated = ((ViewStub) toBeInflated).inflate();

            viewHolder = new CellPartViewHolder();
            viewHolder.deviceName = (TextView) toBeInflated.findViewById(R.id.device_name);
            viewHolder.deviceDescription = (TextView) toBeInflated.findViewById(R.id.device_description);
            viewHolder.image = (ImageView) toBeInflated.findViewById(R.id.image);
            viewHolder.statePart = toBeInflated.findViewById(R.id.state_part);
            viewHolder.notifications = (TextView) toBeInflated.findViewById(R.id.notifications);
            // The open-issue holder is created with CellPartViewHolder, so only its TextView needs
            // to be set here.
            viewHolder.openIssueViewHolder.openIssue = (TextView) toBeInflated.findViewById(R.id.open_issue);
            viewHolder.commandPart = toBeInflated.findViewById(R.id.command_part);
            // Storing the holder as the tag is what lets the else branch skip the findViewById
            // lookups on recycled views.
            toBeInflated.setTag(viewHolder);
        } else {
            // view is final
            viewHolder = (CellPartViewHolder) toBeInflated.getTag();
        }
        // do rest of design
        viewHolder.deviceName.setText(dataObject.objectName);

        // description built from directParents
        viewHolder.deviceDescription.setText(dataObject.getDescription(directParents));

        // open issue (door opened) handler
        handleOpenIssueStatus(viewHolder.openIssueViewHolder);

        /* bind notif and supervisor */
        // bind the security notifications to the part if relevant
        if (!isForDetailView) { // cell view only
            // Only cell views show the notification count. The handler is keyed on the root cell
            // view and this holder, so a recycled cell shows the counts of its new device.
            NotificationsHandler<CellPartViewHolder> notifHandler = new NotificationsHandler<CellPartViewHolder>(toBeInflated, viewHolder, BaseIdentifier.parse(dataObject)) {

                @Override
                protected void handleHolderRecycling() {
                    // Clears any count left from the device this recycled view showed before.
                    holder.notifications.setText("");
                }


                @Override
                protected void handleNotification(List<Notification> securityNotifications) {
                    // bind notification event
                    // bind data to notification/supervisor UI part
                    if (securityNotifications != null && !securityNotifications.isEmpty()) {
                        // One notification uses the singular string and more use the plural, each
                        // formatted with the size; for example 1 gives notification_number with 1,
                        // and 3 gives notifications_number with 3.
                        if (securityNotifications.size() == 1) {
                            holder.notifications.setText(resources.getString(R.string.notification_number, securityNotifications.size()));
                        } else {
                            holder.notifications.setText(resources.getString(R.string.notifications_number, securityNotifications.size()));
                        }
                    } else {
                        // A null or empty list clears the text, so a cell with no security
                        // notifications shows nothing.
                        holder.notifications.setText("");
                    }
                }

            };
            // Hands the handler to the worker, which feeds it the notification list for this
            // device.
            notificationsWorker.bind(notifHandler);
        }


        /* load image */
        iconUtils.asyncloadDataObjectIcon(dataObject, viewHolder.image);

        /* ==========================================================================================
         * display State part
		 * ========================================================================================== */
        View toBeInflatedTmp = prepareStatePartForCellView(viewHolder.statePart);
        // The returned view replaces the stub reference kept in the holder, so the next pass on
        // this recycled cell takes the reuse branch instead of inflating again.
        if (toBeInflatedTmp != null) /* toBeInflated is no more a ViewStub */ {
            viewHolder.statePart = toBeInflatedTmp;
        }

        // When false, the command stub is left as it is and no buttons are built.
        if (includeCommandPart) {
            /* ==========================================================================================
             * build the command part to use in this case (include means the command is always displayed
			 * ========================================================================================== */
            toBeInflatedTmp = prepareCommandPartForCellView(viewHolder.commandPart);
            // As with the state part, the inflated command view replaces the stub stored in the
            // holder.
            if (toBeInflatedTmp != null) /* toBeInflated is no more a ViewStub */ {
                viewHolder.commandPart = toBeInflatedTmp;
            }
        }

        /* send the result view to UI part */
        return toBeInflated;
    }

    /**
     * A stub is inflated through InlineCommandViewBuilder. A new builder and new button
     * configurations are created on every call, even for an already inflated view, and off and on
     * go to slots 1 and 2.
     */
    public View prepareCommandPartForCellView(View toBeInflated) {
        if (toBeInflated instanceof ViewStub) {
            toBeInflated = InlineCommandViewBuilder.inflate((ViewStub) toBeInflated);
        }

        InlineCommandViewBuilder builder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        builder.addButtonCommand(1, getAlarmOffCommand());
        builder.addButtonCommand(2, getAlarmOnCommand());
        // Rendering gets the command right so the builder can reflect whether the user may send
        // commands at all.
        builder.render(toBeInflated, RightsUtils.hasCommandRight(dataObject));

        return toBeInflated;
    }


    /**
     * Uses the same inflate-or-reuse scheme as prepareCellPart, with the state-part layout and a
     * StatusPartViewHolder stored as the tag. A non-stub view must carry that holder, or the cast
     * fails.
     */
    public View prepareStatePartForCellView(View toBeInflated) {

        StatusPartViewHolder statusPartViewHolder = null;

        if (toBeInflated instanceof ViewStub) {
            // convertView empty
            ((ViewStub) toBeInflated).setLayoutResource(R.layout.common_devices_viewmodel_impl_alarm_zone_statepart);
            toBeInflated = ((ViewStub) toBeInflated).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            // The image and text sub-holders already exist in StatusPartViewHolder, so only their
            // views are filled.
            statusPartViewHolder.imageStatusPartViewHolder.status = (ImageView) toBeInflated.findViewById(R.id.status);
            statusPartViewHolder.textStatusPartViewHolder.statusText = (TextView) toBeInflated.findViewById(R.id.status_text);
            toBeInflated.setTag(statusPartViewHolder);
        } else {
            // view is final
            statusPartViewHolder = (StatusPartViewHolder) toBeInflated.getTag();
        }

        // Runs on both branches, so a recycled state part is bound again to this device's status.
        handleStatus(statusPartViewHolder);

        return toBeInflated;
    }

    /**
     * Binds the image and the text separately, each with its own status handler on the same device
     * identifier.
     */
    public void handleStatus(final StatusPartViewHolder statusPartViewHolder) {
        handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
        handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }


    /**
     * Maps the alarm state to a label: DISABLED gives the off text, ENABLED the on text, PARTIAL
     * the partial text, and any other state falls back to the off text. handleDefaultStatus shows
     * the deactivate_key string instead. Recycling does nothing, because the next status or
     * default call overwrites the text.
     */
    public void handleTextStatus(final TextStatusPartViewHolder textStatusPartViewHolder) {
        StatusHandlerPattern<StatusGlobalAlarmControl, TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, TextStatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(TextStatusPartViewHolder holder) {

            }


            @Override
            protected void handleStatus(TextStatusPartViewHolder holder,
                                        StatusGlobalAlarmControl status) {
                // now display correct feedback depending on status value
                switch (status.state) {
                    case DISABLED:
                        holder.statusText.setText(R.string.global_alarm_off);
                        break;
                    case ENABLED:
                        holder.statusText.setText(R.string.global_alarm_on);
                        break;
                    case PARTIAL:
                        holder.statusText.setText(R.string.global_alarm_partial);
                        break;
                    default:
                        holder.statusText.setText(R.string.global_alarm_off);
                        break;
                }
            }

            @Override
            protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
                holder.statusText.setText(R.string.deactivate_key);
            }
        };

        // Binding passes the TextView as the view and the holder as the target, keyed by the
        // device identifier.
        statusHandler.bind(statusService,
                statusListener,
                BaseIdentifier.parse(dataObject),
                textStatusPartViewHolder.statusText,
                textStatusPartViewHolder
        );

    }


    /**
     * PARTIAL uses the same on image as ENABLED, so the image only tells on from not on; the text
     * part tells partial apart. Other states and the default case show the off image.
     */
    public void handleImageStatus(final ImageStatusPartViewHolder imageStatusPartViewHolder) {
        StatusHandlerPattern<StatusGlobalAlarmControl, ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, ImageStatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(ImageStatusPartViewHolder holder) {

            }


            @Override
            protected void handleStatus(ImageStatusPartViewHolder holder,
                                        StatusGlobalAlarmControl status) {
                // now display correct feedback depending on status value
                switch (status.state) {
                    case DISABLED:
                        // smoothLoadImage loads the drawable through imageWorker into the status
                        // ImageView.
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
                        break;
                    case ENABLED:
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, holder.status);
                        break;
                    case PARTIAL:
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, holder.status);
                        break;
                    default:
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
                        break;
                }
            }

            @Override
            protected void handleDefaultStatus(ImageStatusPartViewHolder holder) {
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
            }
        };

        // Bound on the status ImageView; the text handler is bound on the TextView, so each view
        // gets its own registration.
        statusHandler.bind(statusService,
                statusListener,
                BaseIdentifier.parse(dataObject),
                imageStatusPartViewHolder.status,
                imageStatusPartViewHolder
        );

    }


    /* ==========================================================================================
     * integrate handling of open issue (door opened or something else)
	 * ========================================================================================== */
    public void handleOpenIssueStatus(final OpenIssueViewHolder openIssueViewHolder) {
        // Shows the door-opened message when status.isDoorOpened is true and an empty text
        // otherwise. Only the text changes; visibility is left to the layout. Recycling and the
        // default case clear the text so no stale warning remains.
        StatusHandlerPattern<StatusGlobalAlarmControl, OpenIssueViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, OpenIssueViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(OpenIssueViewHolder holder) {
                holder.openIssue.setText("");
            }


            @Override
            protected void handleStatus(OpenIssueViewHolder holder,
                                        StatusGlobalAlarmControl status) {
                // now display correct feedback depending on status value
                if (status.isDoorOpened) {
                    holder.openIssue.setText(R.string.global_alarm_state_door_opened);
                } else {
                    holder.openIssue.setText("");
                }
            }

            @Override
            protected void handleDefaultStatus(OpenIssueViewHolder holder) {
                holder.openIssue.setText("");
            }
        };

        statusHandler.bind(statusService,
                statusListener,
                BaseIdentifier.parse(dataObject),
                openIssueViewHolder.openIssue,
                openIssueViewHolder
        );
    }

    /* ==========================================================================================
     * integrate handling of open issue (door opened or something else)
     * ========================================================================================== */
    public void handleOpenIssueStatusForDashboard(final OpenIssueViewHolder openIssueViewHolder) {
        // Dashboard variant: on top of the text it sets visibility, VISIBLE with the door-open
        // message and GONE when the door is closed. The default and recycling paths only clear the
        // text and leave visibility as it was.
        StatusHandlerPattern<StatusGlobalAlarmControl, OpenIssueViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, OpenIssueViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(OpenIssueViewHolder holder) {
                holder.openIssue.setText("");
            }


            @Override
            protected void handleStatus(OpenIssueViewHolder holder,
                                        StatusGlobalAlarmControl status) {
                // now display correct feedback depending on status value
                if (status.isDoorOpened) {
                    holder.openIssue.setVisibility(View.VISIBLE);
                    holder.openIssue.setText(R.string.global_alarm_state_door_opened);
                } else {
                    holder.openIssue.setText("");
                    // The text is cleared before hiding, so a view shown again later never flashes
                    // the old message.
                    holder.openIssue.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handleDefaultStatus(OpenIssueViewHolder holder) {
                holder.openIssue.setText("");
            }
        };

        statusHandler.bind(statusService,
                statusListener,
                BaseIdentifier.parse(dataObject),
                openIssueViewHolder.openIssue,
                openIssueViewHolder
        );
    }


    /**
     * Tapping the badge image runs the notifications navigation action. The handler shows the
     * count in notificationText and picks a badge image by number of digits, hiding both views
     * when there are none.
     */
    public void prepareNotificationPartView(final NotificationPartViewHolder notificationPartViewHolder) {
        notificationPartViewHolder.notificationImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToNotificationsActivity.run();
            }
        });

        // The handler is keyed on the badge ImageView, so recycling clears this badge and not the
        // whole cell.
        NotificationsHandler<NotificationPartViewHolder> notifHandler = new NotificationsHandler<NotificationPartViewHolder>(notificationPartViewHolder.notificationImage, notificationPartViewHolder, BaseIdentifier.parse(dataObject)) {


            @Override
            protected void handleHolderRecycling() {
                // Recycled badges start hidden until a notification list arrives for the new
                // device.
                holder.notificationImage.setVisibility(View.GONE);
                holder.notificationText.setVisibility(View.GONE);
            }


            @Override
            protected void handleNotification(List<Notification> data) {
                // bind notification event
                // bind data to notification/supervisor UI part
                if (data != null) {
                    if (data.size() == 0) {
                        holder.notificationText.setText("");
                        // The zero badge image is still set even though both views are hidden
                        // right after.
                        holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn0);
                        holder.notificationImage.setVisibility(View.GONE);
                        holder.notificationText.setVisibility(View.GONE);
                    } else {
                        holder.notificationText.setText("" + data.size());
                        // badge image depends on the number of digits
                        if (data.size() < 10) {
                            holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn01);
                        } else if (data.size() < 100) {
                            holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn10);
                        } else {
                            holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn100);
                        }
                        holder.notificationImage.setVisibility(View.VISIBLE);
                        holder.notificationText.setVisibility(View.VISIBLE);
                    }
                }

            }
        };

        notificationsWorker.bind(notifHandler);
    }

    /**
     * Holder stored as the tag of an inflated cell view. statePart and commandPart first hold the
     * stubs and are swapped for the inflated views by prepareCellPart.
     */
    public static class CellPartViewHolder {
        public TextView deviceName;
        public TextView deviceDescription;
        public ImageView image;

        /* notifications and supervisor */
        public TextView notifications;

        /**
         * Created with the holder, so its openIssue field can be filled right after inflation.
         */
        public OpenIssueViewHolder openIssueViewHolder = new OpenIssueViewHolder();

        /* status part */
        public View statePart;

        /* command part */
        public View commandPart;
    }


    public static class OpenIssueViewHolder {
        public TextView openIssue;
    }


    /**
     * Holder for the state part; both sub-holders exist from construction, so
     * prepareStatePartForCellView only sets their views.
     */
    private static class StatusPartViewHolder {

        public ImageStatusPartViewHolder imageStatusPartViewHolder = new ImageStatusPartViewHolder();
        public TextStatusPartViewHolder textStatusPartViewHolder = new TextStatusPartViewHolder();

        public StatusPartViewHolder() {

        }
    }

    public static class ImageStatusPartViewHolder {
        public ImageView status;
    }

    public static class TextStatusPartViewHolder {
        public TextView statusText;
    }


    /**
     * Views for the notification badge: the clickable image and the count text drawn over it.
     */
    public static class NotificationPartViewHolder {
        public ImageView notificationImage;
        public TextView notificationText;
    }


    /**
     * Index i from 0 to 3 in the three parallel lists stands for zones G1 to G4. A zone is
     * included when it is activated: in the device metadata on a local connection, or when its
     * status flag is non-null otherwise. Each model gets the zone name, an empty second string,
     * the status flag, a disabled flag and the index i.
     */
    public ArrayList<GlobalAlarmZoneModel> createZoneViewBuilders(StatusGlobalAlarmControl status) {
        List<MetadataEnum> namesKeys = new ArrayList<>();
        namesKeys.add(MetadataEnum.ALARM_NAME_G1);
        namesKeys.add(MetadataEnum.ALARM_NAME_G2);
        namesKeys.add(MetadataEnum.ALARM_NAME_G3);
        namesKeys.add(MetadataEnum.ALARM_NAME_G4);


        List<MetadataEnum> statesKeys = new ArrayList<>();
        statesKeys.add(MetadataEnum.ALARM_STATE_G1);
        statesKeys.add(MetadataEnum.ALARM_STATE_G2);
        statesKeys.add(MetadataEnum.ALARM_STATE_G3);
        statesKeys.add(MetadataEnum.ALARM_STATE_G4);


        List<Boolean> zoneStates = new ArrayList<>();
        zoneStates.add(status.stateG1);
        zoneStates.add(status.stateG2);
        zoneStates.add(status.stateG3);
        zoneStates.add(status.stateG4);

        // local connections read zone activation from metadata, remote ones from the status
        boolean isLocalConnection = false;
        // If no server is connected the exception is logged and isLocalConnection stays false, so
        // the status-based rule decides.
        try {
            isLocalConnection = connectionService.getCurrentServer().localServer;
        } catch (NotConnectedException e) {
            Log.e(TAG, "Not Connected");
        }
        ArrayList<GlobalAlarmZoneModel> data = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MetadataEnum stateMetadata = statesKeys.get(i);
            // The stored metadata value is compared as text; only a case-insensitive "true"
            // activates a zone on a local connection.
            String isZoneActivatedInMetadata = dataObject.metadata.get(stateMetadata.id);
            Boolean zoneState = zoneStates.get(i);
            // For example, on a local connection with ALARM_STATE_G2 set to "TRUE", zone index 1
            // is included; on a remote connection with stateG2 null it is skipped whatever the
            // metadata says.
            if (isLocalConnection ? "true".equalsIgnoreCase(isZoneActivatedInMetadata) : zoneState != null) {
                MetadataEnum nameMetadata = namesKeys.get(i);
                String zoneName = dataObject.metadata.get(nameMetadata.id);
                String genericZoneName = nameMetadata.localName;
                // A zone name equal to the generic local name is swapped for a localized string,
                // looked up through the lowercased generic name; any other name is kept as stored.
                if (genericZoneName.equals(zoneName)) {
                    int resId = resourceIdByNameResolver.getStringIdByName(genericZoneName.toLowerCase());
                    zoneName = resources.getString(resId);
                }
                // The fourth argument is true when the status is blocked or the user lacks the
                // command right. On a local connection zoneState can still be null, because the
                // metadata decided inclusion.
                GlobalAlarmZoneModel zoneModel = new GlobalAlarmZoneModel(
                        zoneName,
                        "",
                        zoneState,
                        status.isBlocked || !RightsUtils.hasCommandRight(dataObject),
                        i
                );
                data.add(zoneModel);
            }
        }
        return data;
    }
}
