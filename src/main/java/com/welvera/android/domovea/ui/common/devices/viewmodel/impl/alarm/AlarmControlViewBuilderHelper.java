/*
 * Supplies the alarm-control pieces that a device view builder plugs in: a clickable activate
 * button and the cell's state area. The state area is inflated once from a ViewStub and then
 * reused through a holder stored as the view tag. A StatusHandlerPattern bound to the object's
 * identifier updates the area's icon and text from StatusAlarmControl.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandAlarmControl;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.alarm.StatusAlarmControl;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class AlarmControlViewBuilderHelper {

	private final DataObject dataObject;
	private final StatusService statusService;
	private final CommandService commandService;
	private final InAppBitmapWorker imageWorker;
	private final StatusSubsetListenerImpl statusListener;
	private final Resources resources;

	public AlarmControlViewBuilderHelper(DataObject dataObject, CommandService commandService, StatusService statusService,
	                                     StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
	}

	/**
	 * Only an activate action is offered; the button has a fixed icon and label, and a click runs
	 * the activation command.
	 */
	public UIButtonCommandConf getActivateCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, resources.getString(R.string
				.label_alarmControl_action_activate), new Runnable() {

			@Override
			public void run() {
				// The identifier is parsed from the data object each time the button is clicked,
				// not when the configuration is built.
				CommandAlarmControl.activate(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}

	public View prepareStatePartForCellView(View view) {

		StatusPartViewHolder statusPartViewHolder;
		// A ViewStub means the cell is new: it is inflated into the state layout, and its child
		// views are cached in a holder set as the tag. Any other view is taken to be one this
		// method returned before, so its tag must be a StatusPartViewHolder or the cast fails.
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_alarm_statepart);
			view = ((ViewStub) view).inflate();

			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
			statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
			view.setTag(statusPartViewHolder);

		} else {
			statusPartViewHolder = (StatusPartViewHolder) view.getTag();
		}

		// A fresh handler is built on every call, including calls for recycled views, and is bound
		// below to the current object's identifier.
		StatusHandlerPattern<StatusAlarmControl, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmControl,
				StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// nothing to do
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusAlarmControl status) {
				// alarmStatus true shows the alarm-on icon with the activate text; false shows the
				// alarm-off icon with the deactivate text.
				if (status.alarmStatus) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, holder.status);
					holder.statusText.setText(R.string.activate_key);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
					holder.statusText.setText(R.string.deactivate_key);
				}
			}

			// The default shows the same icon and text as an inactive alarm.
			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
				holder.statusText.setText(R.string.deactivate_key);
			}
		};
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), view, statusPartViewHolder);

		// The inflated view replaces the stub, so callers must keep the returned view instead of
		// the one they passed in.
		return view;
	}

	private static class StatusPartViewHolder {

		public ImageView status;
		public TextView statusText;
	}
}
