/*
 * Builds the cell and detail views for the global alarm control device, which covers several alarm
 * zones. GlobalAlarmControlViewBuilderHelper renders the cell and state parts, supplies the off
 * and on commands and turns a status into zone models. It also receives three callbacks that open
 * the code keypad or the security-filtered notification list. The expandable on/off part is shared
 * by the cell and detail views, which differ only in the detail flag passed to render. The detail
 * view adds a zone list that is rebuilt each time a StatusGlobalAlarmControl arrives for this
 * device, with every zone given its own enable and disable actions.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.alarm;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.AlarmZoneListAdapter;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.ui.smartphone.security.CodeKeyboardActivity;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmControlViewBuilder extends DeviceViewBuilder {


    private GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;
    /**
     * Kept so each zone row can be built with the same arguments this builder received.
     */
    private final ViewBuilderArgs args;

    public GlobalAlarmControlViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.args = args;
        // The helper receives, in order, a keypad callback with startCommand false, one with
        // startCommand true, and one that opens NotificationListActivity with "FilterSecurity" set
        // to true.
        globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(dataObject, directParents,
                itemsService, commandService, statusService, resourceService, statusListener, imageWorker, resources,
                notificationsWorker, connectionService, resourceIdByNameResolver, resourceWorker,
                new Runnable() {
                    @Override
                    public void run() {
                        intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("DataObject", dataObject);
                                intent.putExtra("startCommand", false);
                            }
                        });
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("DataObject", dataObject);
                                intent.putExtra("startCommand", true);
                            }
                        });
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        intentHelper.goToActivity(NotificationListActivity.class, new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("FilterSecurity", true);
                            }
                        });
                    }
                }
        );
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareCellPartForCellView(View convertView) {
        // The cell view passes false as the second flag and the detail override passes true. The
        // third flag is false in both.
        return globalAlarmControlViewBuilderHelper.
                prepareCellPart(convertView, false, false);
    }

    @Override
    protected View prepareCellPartForDetailView(ViewStub convertView) {
        return globalAlarmControlViewBuilderHelper.
                prepareCellPart(convertView, true, false);
    }

    @Override
    protected View prepareExpandablePartForCellView(View convertView) {
        return prepareExpandablePart(convertView, false);
    }

    @Override
    protected View prepareExpandablePartForDetailView(ViewStub convertView) {
        return prepareExpandablePart(convertView, true);
    }

    /**
     * Shared by the cell and detail views. The stub branch inflates the alarm expandable layout
     * and the global alarm button area once and tags the holder. Later calls read the holder back,
     * and both paths rerender the buttons with the caller's detail flag.
     */
    private View prepareExpandablePart(View convertView, boolean isForDetailPart) {
        ExpandablePartViewHolder expandablePartViewHolder;
        if (convertView instanceof ViewStub) {
            ((ViewStub) convertView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
            convertView = ((ViewStub) convertView).inflate();

            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.onOffPart = GlobalAlarmButtonCommandViewBuilder.inflate((ViewStub) convertView.findViewById(R.id.button_part));
            convertView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) convertView.getTag();
        }
        prepareOnOffPart(expandablePartViewHolder, isForDetailPart);

        return convertView;
    }

    private void prepareOnOffPart(ExpandablePartViewHolder expandablePartViewHolder, boolean isForDetailPart) {
        View view = expandablePartViewHolder.onOffPart;
        // Built fresh per call and given the helper as well. Off is added before on, and
        // isForDetailPart is forwarded to render.
        GlobalAlarmButtonCommandViewBuilder commandViewBuilder = new GlobalAlarmButtonCommandViewBuilder(globalAlarmControlViewBuilderHelper,
                resources, statusService,
                resourceService, statusListener, dataObject);
        commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
        commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOnCommand());
        commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject), isForDetailPart);
    }

    @Override
    protected View prepareStatePartForCellView(View convertView) {
        return globalAlarmControlViewBuilderHelper.prepareStatePartForCellView(convertView);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub convertView) {
        // The layout must be set before inflate, since the stub inflates whatever resource it
        // holds at that moment.
        convertView.setLayoutResource(R.layout.common_devices_viewmodel_impl_global_alarm_control_detailpart_viewmodel);
        // Let the detail part fill its parent's height
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        // ViewStub hands its own layout params to the view it inflates. Setting MATCH_PARENT here,
        // before inflate, is what makes the inflated detail part take that height.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        convertView.setLayoutParams(lp);
        View view = convertView.inflate();

        // The adapter is also the list's item click listener, so row taps are handled by it.
        final AlarmZoneListAdapter adapter = new AlarmZoneListAdapter(inflater);
        ListView listView = (ListView) view.findViewById(R.id.zonelistView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // bind to status
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {
            // There is no view holder here (type Void), so recycling and the default status need
            // no work. The list stays as it is until a status arrives.
            @Override
            protected void handleHolderRecycling(Void holder) {
            }

            @Override
            protected void handleStatus(Void holder, StatusGlobalAlarmControl status) {
                // Each status rebuilds the whole zone list and replaces the adapter's model,
                // rather than updating rows one by one.
                List<ModelViewBuilder> data = createZoneViewBuilders(status);
                adapter.setModel(data);
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
            }
        };
        // Binding registers the handler for the identifier parsed from this device.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
        return view;
    }

    /**
     * Takes the zone models from the helper, attaches enable and disable actions to each, and
     * wraps each in a GlobalAlarmZoneViewBuilder. If the helper returns no models, the result is
     * an empty list.
     */
    private ArrayList<ModelViewBuilder> createZoneViewBuilders(StatusGlobalAlarmControl status) {
        ArrayList<ModelViewBuilder> answer = new ArrayList<>();

        ArrayList<GlobalAlarmZoneModel> datas = globalAlarmControlViewBuilderHelper.createZoneViewBuilders(status);

        // Attach the enable/disable commands of each zone
        for (GlobalAlarmZoneModel data : datas) {
            // Copied into a final local so each anonymous Runnable keeps its own zone position.
            final int pos = data.position;
            data.disableCommand = new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the device uses a security code, the command is deferred to the
                        // keypad. The keypad receives the device, the direction and the zone
                        // position as "groupPosition". Otherwise the command is sent directly.
                        if (itemsService.useSecurityCode(dataObject)) {
                            intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                                @Override
                                public void putExtra(Intent intent) {
                                    intent.putExtra("DataObject", (Parcelable) dataObject);
                                    intent.putExtra("startCommand", false);
                                    intent.putExtra("groupPosition", pos);
                                }
                            });
                        } else {
                            // Only the argument slot matching pos gets a value, and the other
                            // three are null. For pos 2 the four zone values are null, null,
                            // false, null. A position outside 0 to 3 leaves all four null.
                            CommandGlobalAlarmControl.setAlarmGroupTarget(commandService,
                                    BaseIdentifier.parse(dataObject),
                                    "",
                                    pos == 0 ? false : null,
                                    pos == 1 ? false : null,
                                    pos == 2 ? false : null,
                                    pos == 3 ? false : null
                            );
                        }
                    } catch (NotConnectedException e) {
                        // A lost connection is only logged, so the tap has no visible effect.
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            };
            data.enableCommand = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (itemsService.useSecurityCode(dataObject)) {
                            intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                                @Override
                                public void putExtra(Intent intent) {
                                    intent.putExtra("DataObject", (Parcelable) dataObject);
                                    intent.putExtra("startCommand", true);
                                    intent.putExtra("groupPosition", pos);
                                }
                            });
                        } else {
                            // Same slot rule as disable, with true: pos 0 sends true, null, null,
                            // null.
                            CommandGlobalAlarmControl.setAlarmGroupTarget(commandService,
                                    BaseIdentifier.parse(dataObject),
                                    "",
                                    pos == 0 ? true : null,
                                    pos == 1 ? true : null,
                                    pos == 2 ? true : null,
                                    pos == 3 ? true : null
                            );
                        }
                    } catch (NotConnectedException e) {
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            };
            // Each row builder gets the parent device, its zone model with the actions attached,
            // and the stored args.
            answer.add(new GlobalAlarmZoneViewBuilder(this.dataObject, data, args));
        }
        return answer;
    }

    /**
     * Tag of the inflated expandable layout. onOffPart is the global alarm button area reused when
     * the cell is recycled.
     */
    public static class ExpandablePartViewHolder {
        View onOffPart;
        GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder notificationPartViewHolder =
                new GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder();
    }
}
