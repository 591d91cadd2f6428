/*
 * Renders the global alarm control device on tablet: a cell drawn by a shared helper, and a detail
 * view with off and on buttons, the alarm state, an open-issue line and a zone list that follows
 * live status. The constructor gives the helper three callbacks: two open the code keyboard popup
 * and close the detail view, and the third shows notifications. closeDetail runs the runnable
 * stored when the detail view was prepared and only logs a warning if none was stored. Each status
 * update rebuilds the zone models, whose enable and disable runnables either ask for a security
 * code or send a per-zone command at once.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.notifications.NotificationsWrapperFragment;
import com.welvera.android.domovea.ui.tablet.security.CodeKeyboardWrapperFragment;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmControlViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private final GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;

	public GlobalAlarmControlViewBuilder(final Device globalAlarmControlDevice, final ViewBuilderArgs args) {
		super(globalAlarmControlDevice, args);

		// The first two callbacks open the code keyboard with false and true respectively, then
		// call closeDetail, which the superclass notes must run on the UI thread.
		this.globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(globalAlarmControlDevice, directParents, itemsService, commandService, statusService, resourceService, statusListener, imageWorker, resources,
												notificationsWorker, connectionService, resourceIdByNameResolver, resourceWorker, new Runnable() {
																									@Override
																										public void run() {
																											// Prepare Code keyboard popup
																											final CodeKeyboardWrapperFragment codeKeyboardWrapperFragment = CodeKeyboardWrapperFragment.newInstance(globalAlarmControlDevice, false,null);

																											codeKeyboardWrapperFragment.show(fragmentManager,"CodeKeyboardWrapper");

																											// Close detail view
																											closeDetail();
																										}
																									}, new Runnable() {
																										@Override
																										public void run() {
																											// Prepare Code keyboard popup
																											final CodeKeyboardWrapperFragment codeKeyboardWrapperFragment = CodeKeyboardWrapperFragment.newInstance(globalAlarmControlDevice, true,null);

																											codeKeyboardWrapperFragment.show(fragmentManager,"CodeKeyboardWrapper");

																											// Close detail view
																											closeDetail();
																										}
																									}, new Runnable() {
																						@Override
																						public void run() {
																							// On a tablet the notifications appear as a popup
																							// fragment and the detail view is closed; otherwise
																							// NotificationListActivity is started with the
																							// FilterSecurity extra set to true and the detail
																							// view is left open.
																							if (isTablet) {
																								NotificationsWrapperFragment notificationsWrapperFragment = NotificationsWrapperFragment.newInstance(true);
																								notificationsWrapperFragment.show(fragmentManager, "notificationsPopup");

																								// Close detail view
																								closeDetail();
																							} else {
																								intentHelper.goToActivity(NotificationListActivity.class, new IntentHelper.IntentPutExtra() {
																									@Override
																									public void putExtra(final Intent intent) {
																										intent.putExtra("FilterSecurity", true);
																									}
																								});
																							}
																						}
																					});

	}

	@Override
	protected boolean hasSpecificDetailPart() {
		return true;
	}

	@Override
	protected View prepareCellPartForCellView(final View convertView) {
		// The cell part is drawn wholly by the helper.
		return this.globalAlarmControlViewBuilderHelper.prepareCellPart(convertView, false, true);
	}

	@Override
	protected View prepareCommandAndStatePartForDetailView(final ViewStub widgetStub) {

		// The detail layout is inflated first so its commands, state and open_issue children can
		// be looked up inside it.
		widgetStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_globalalarmcontrol_detailcommandstatepart_viewmodel);
		final View convertView = widgetStub.inflate();

		final View commandWidgetSubstitutor = GlobalAlarmButtonCommandViewBuilder.inflate((ViewStub) convertView.findViewById(R.id.commands));

		// GLOBALALARM COMMANDS :
		// GlobalAlarmButtonCommandViewBuilder : custom command view builder for two buttons (OFF and ON)
		final GlobalAlarmButtonCommandViewBuilder globalAlarmCommandViewBuilder = new GlobalAlarmButtonCommandViewBuilder(this.globalAlarmControlViewBuilderHelper, this.resources, this.statusService, this.resourceService, this.statusListener, this.dataObject);
		globalAlarmCommandViewBuilder.addCommand(this.globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
		globalAlarmCommandViewBuilder.addCommand(this.globalAlarmControlViewBuilderHelper.getAlarmOnCommand());

		// The device's command right is checked here and passed to render along with true.
		globalAlarmCommandViewBuilder.render(commandWidgetSubstitutor,RightsUtils.hasCommandRight(this.dataObject),true);

		// prepare our state view
		this.globalAlarmControlViewBuilderHelper.prepareStatePartForCellView(convertView.findViewById(R.id.state));

		// prepare our open issue view
		final GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder openIssueViewHolder = new GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder();
		// The holder gets only the open_issue text view before the helper handles the open issue
		// status with it.
		openIssueViewHolder.openIssue = (TextView) convertView.findViewById(R.id.open_issue);
		this.globalAlarmControlViewBuilderHelper.handleOpenIssueStatus(openIssueViewHolder);

		// Returns the inflated command widget, not the outer detail layout inflated above.
		return commandWidgetSubstitutor;
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub widgetStub) {

		// Inflates the zone list layout into the stub; zonelistView is then looked up inside it.
		widgetStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_global_alarm_control_detailpart_viewmodel);
		final View widgetView = widgetStub.inflate();

		// Add list view adapter to populate the list
		final GlobalAlarmZoneListAdapter adapter = new GlobalAlarmZoneListAdapter(inflater, this.imageWorker, this.resources,this.statusService,this.resourceService,this.statusListener,this.dataObject);
		final ListView zoneListView = (ListView) widgetView.findViewById(R.id.zonelistView);
		// The same adapter object both supplies the rows and receives row clicks.
		zoneListView.setAdapter(adapter);
		zoneListView.setOnItemClickListener(adapter);

		//Prepare pattern handling Alarmzonestate
		final StatusHandlerPattern<StatusGlobalAlarmControl, Void , BaseIdentifier > statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void , BaseIdentifier>(){

			@Override
			protected void handleStatus(Void holder, StatusGlobalAlarmControl status) {
				// Each status rebuilds the zone models, with fresh command runnables, and replaces
				// the adapter's zones; the handler has no view holder, hence Void.
				final List<GlobalAlarmZoneModel> datas = createZoneViewBuilders(status);
				adapter.setZones(datas);
			}

			@Override
			protected void handleHolderRecycling(Void holder) {
				// nothing
			}

			// Recycling and the default status leave the adapter untouched.
			@Override
			protected void handleDefaultStatus(Void holder) {
				// nothing
			}

		};
		// Binds against the status service and listener with the device's parsed identifier;
		// handleStatus above is where the resulting updates land.
		statusHandler.bind(this.statusService,this.statusListener, BaseIdentifier.parse(this.dataObject));

		return widgetView;
	}

	/**
	 * Takes the helper's zone models and attaches to each a disable and an enable runnable bound
	 * to that zone's position.
	 */
	private ArrayList<GlobalAlarmZoneModel> createZoneViewBuilders(final StatusGlobalAlarmControl globalAlarmControlStatus) {

		final ArrayList<GlobalAlarmZoneModel> datas = this.globalAlarmControlViewBuilderHelper.createZoneViewBuilders(globalAlarmControlStatus);

		for (final GlobalAlarmZoneModel data : datas) {
			// Copied into a final local so each runnable keeps its own zone's position.
			final int pos = data.position;
			data.disableCommand = new Runnable() {
				@Override
				public void run() {
					// If useSecurityCode or the command throws NotConnectedException, the warning
					// is logged and closeDetail is skipped, since it sits after them in the try
					// block; the enable path below behaves the same.
					try {
						// If the device requires a security code, the keyboard popup opens with
						// false and the zone position; otherwise the command is sent at once.
						if (itemsService.useSecurityCode(dataObject)) {
							// Prepare Code keyboard popup

							CodeKeyboardWrapperFragment.newInstance(dataObject, false,pos).show(fragmentManager,"CodeKeyboardWrapper");
						} else {
							// Only the argument matching pos is false and the others are null; pos
							// 2 gives null, null, false, null, and a pos outside 0 to 3 gives all
							// four null.
							CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse(dataObject), "",
													pos == 0 ? false : null,
													pos == 1 ? false : null,
													pos == 2 ? false : null,
													pos == 3 ? false : null);
						}
						// Close detail view
						closeDetail();
					} catch (NotConnectedException ex) {
						// Ignore, no handling possible
						Log.w(TAG, "NotConnected exception ignored", ex);

					}
				}
			};
			data.enableCommand = new Runnable() {
				@Override
				public void run() {
					try {
						if (itemsService.useSecurityCode(dataObject)) {
							// Prepare Code keyboard popup
							final CodeKeyboardWrapperFragment  codeKeyboardWrapperFragment = CodeKeyboardWrapperFragment.newInstance(dataObject, true,pos);

							codeKeyboardWrapperFragment.show(fragmentManager,"CodeKeyboardWrapper");
						} else {
							// Mirror of the disable path with true: pos 0 gives true, null, null,
							// null.
							CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse(dataObject), "",
													pos == 0 ? true : null,
													pos == 1 ? true : null,
													pos == 2 ? true : null,
													pos == 3 ? true : null);
						}
						// Close detail view
						closeDetail();
					} catch (NotConnectedException ex) {
						// Ignore, no handling possible
						Log.w(TAG, "NotConnected exception ignored", ex);

					}
				}
			};
		}
		// The same list is returned after its items are changed in place.
		return datas;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE;
	}
}
