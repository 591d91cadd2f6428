/*
 * Supplies the alarm-zone pieces that a device view builder plugs in: on and off buttons and the
 * cell's state area. When clicked, each button asks ItemsService whether the device needs a
 * security code. It then either hands over to the matching keyboard callback or sends the zone
 * target directly. Each button's enabled state follows the zone status. The state area uses the
 * same ViewStub-then-tag reuse as the alarm control helper and shows whether the zone's alarm is
 * on.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandAlarmZone;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.alarm.StatusAlarmZone;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class AlarmZoneViewBuilderHelper {

	private static final String TAG = AlarmZoneViewBuilderHelper.class.getSimpleName();

	private final DataObject dataObject;
	private final ItemsService itemsService;
	private final StatusService statusService;
	private final CommandService commandService;
	private final InAppBitmapWorker imageWorker;
	private final StatusSubsetListenerImpl statusListener;
	private final Resources resources;
	/**
	 * Callbacks run instead of sending a command when a security code is required, one for
	 * switching off and one for switching on.
	 */
	private final Runnable goToAlarmOffCodeKeyboardActivity;
	private final Runnable goToAlarmOnCodeKeyboardActivity;

	public AlarmZoneViewBuilderHelper(DataObject dataObject, ItemsService itemsService, CommandService commandService, StatusService
			statusService, StatusSubsetListenerImpl statusListener,
	                                  InAppBitmapWorker imageWorker, Resources resources, Runnable goToAlarmOffCodeKeyboardActivity,
	                                  Runnable goToAlarmOnCodeKeyboardActivity) {
		this.dataObject = dataObject;
		this.itemsService = itemsService;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.goToAlarmOffCodeKeyboardActivity = goToAlarmOffCodeKeyboardActivity;
		this.goToAlarmOnCodeKeyboardActivity = goToAlarmOnCodeKeyboardActivity;
	}

	public UIClickableButtonWithStateCommandConf getAlarmOffCommand() {

		final Runnable command = new Runnable() {

			@Override
			public void run() {
				try {
					// The data object is cast to Device, so this helper only works for device
					// objects; any other DataObject throws ClassCastException on click.
					if (itemsService.useSecurityCode((Device) dataObject)) {
						// s'il a besoin d'un code, redirige vers le clavier
						goToAlarmOffCodeKeyboardActivity.run();
					} else {
						// sinon on envoie une commande avec un code vide
						CommandAlarmZone.setTarget(commandService, BaseIdentifier.parse(dataObject), "", false);
					}

				} catch (NotConnectedException e) {
					// A lost connection is only logged, and nothing further happens for that
					// click.
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		};

		// The icon and label stay the same whatever the status; only the enabled state varies, and
		// it requires command rights on the object and an unblocked zone.
		return new UIClickableButtonWithStateCommandConf<StatusAlarmZone>(
				R.drawable.buttons_b_alarmoff, resources.getString(R.string.label_pushButton_action_off),
				command, new ButtonStateFromStatus<StatusAlarmZone>() {

			@Override
			public String getTextFromStatus(StatusAlarmZone status) {
				return resources.getString(R.string.label_pushButton_action_off);
			}

			@Override
			public int getImageResourceFromStatus(StatusAlarmZone status) {
				return R.drawable.buttons_b_alarmoff;
			}

			@Override
			public boolean isEnableFromStatus(StatusAlarmZone status) {
				return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
			}

			@Override
			public Runnable getCommandFromStatus(StatusAlarmZone status) {
				// The same runnable is returned for every status, so the command does not depend
				// on the status and makes its decision when it runs.
				return command;
			}
		}, statusService, statusListener);
	}

	/**
	 * Mirror of getAlarmOffCommand: the same rights and blocking rule, but it targets the on state
	 * and uses the on keyboard callback.
	 */
	public UIButtonCommandConf getAlarmOnCommand() {

		final Runnable command = new Runnable() {

			@Override
			public void run() {
				try {
					if (itemsService.useSecurityCode((Device) dataObject)) {
						// s'il a besoin d'un code, redirige vers le clavier
						goToAlarmOnCodeKeyboardActivity.run();
					} else {
						// sinon on envoie une commande avec un code vide
						CommandAlarmZone.setTarget(commandService, BaseIdentifier.parse(dataObject), "", true);
					}

				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		};

		return new UIClickableButtonWithStateCommandConf<StatusAlarmZone>(
				R.drawable.buttons_b_alarmon, resources.getString(R.string.label_pushButton_action_on),
				command, new ButtonStateFromStatus<StatusAlarmZone>() {

			@Override
			public String getTextFromStatus(StatusAlarmZone status) {
				return resources.getString(R.string.label_pushButton_action_on);
			}

			@Override
			public int getImageResourceFromStatus(StatusAlarmZone status) {
				return R.drawable.buttons_b_alarmon;
			}

			@Override
			public boolean isEnableFromStatus(StatusAlarmZone status) {
				return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
			}

			@Override
			public Runnable getCommandFromStatus(StatusAlarmZone status) {
				return command;
			}
		}, statusService, statusListener);
	}

	public View prepareStatePartForCellView(View view) {

		StatusPartViewHolder statusPartViewHolder;
		// New cells arrive as a ViewStub, which is inflated with the zone state layout and gets a
		// holder as its tag; recycled cells must already carry that holder.
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_alarm_zone_statepart);
			view = ((ViewStub) view).inflate();

			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
			statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
			view.setTag(statusPartViewHolder);

		} else {
			statusPartViewHolder = (StatusPartViewHolder) view.getTag();
		}
		// Binding happens on every call, for new and recycled cells alike, so a recycled cell is
		// rebound to this helper's data object.
		handleStatus(statusPartViewHolder);


		// Callers must use the returned view, since inflating replaces the stub.
		return view;
	}

	private void handleStatus(final StatusPartViewHolder statusPartViewHolder) {
		// The handler is bound with the status ImageView as its view, rather than the whole state
		// area.
		StatusHandlerPattern<StatusAlarmZone, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmZone,
				StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// nothing to do
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusAlarmZone status) {
				// alarmState true shows the alarm-on icon and text; false, like the default case,
				// shows the alarm-off icon and text.
				if (status.alarmState) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, statusPartViewHolder.status);
					holder.statusText.setText(R.string.global_alarm_on);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.status);
					holder.statusText.setText(R.string.global_alarm_off);
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
				statusPartViewHolder.statusText.setText(R.string.global_alarm_off);
			}
		};
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
	}

	private static class StatusPartViewHolder {

		public ImageView status;
		public TextView statusText;
	}
}
