/*
 * Builds deferred navigation actions for the dashboard. Each returned Runnable sorts the caller's
 * device list in place when it runs, then passes it to an abstract goto hook, which a subclass
 * implements to open the matching screen. The light and shutter actions read every device's status
 * synchronously through the StatusService from the manager at run time, not when the Runnable is
 * created. The sort order therefore reflects device state at the moment the action fires. Because
 * the list is sorted in place, the caller's list is reordered as a side effect.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.app.Activity;
import android.content.Context;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDashboardActionHelper {
    
    /**
     * Holds the activity passed to the constructor, seen through its Context type.
     */
    protected Context ctx;
    protected IntentHelper intentHelper;
    private final Manager manager;
    
    public AbstractDashboardActionHelper(Activity activity, Manager manager) {
        this.ctx = activity;
        this.manager = manager;
        // The helper is built with the activity's current title, so a later change to the title is
        // not picked up here.
        this.intentHelper = new IntentHelper(activity, activity.getTitle());
    }

    
    /**
     * On run, lights are ordered powered-on first, then by DataObject.standardComparator. A light
     * whose status is missing or null counts as off.
     */
    public Runnable goToLightsAction(final List<DataObject> lights, final Group group) {
        return new Runnable() {
            @Override
            public void run() {
                StatusService statusService = manager.getBusinessService(StatusService.class);
                final Map<DataObject, StatusLight> statuses = new HashMap<DataObject, StatusLight>();
                for(DataObject obj : lights){
                    // Each status is cast to StatusLight, and a null result is stored as-is. The
                    // comparator checks for null before it reads powerState.
                    statuses.put(obj, (StatusLight) statusService.getSyncDeviceStatus(BaseIdentifier.parse(obj)));
                }
                
                Collections.sort(lights, new Comparator<DataObject>() {

                    @Override
                    public int compare(DataObject lhs, DataObject rhs) {
                        Boolean ls = statuses.containsKey(lhs) && statuses.get(lhs) != null && statuses.get(lhs).powerState;
                        Boolean rs = statuses.containsKey(rhs) && statuses.get(rhs) != null && statuses.get(rhs).powerState;
                        // The comparison is reversed so that true sorts before false. For example,
                        // if lhs is on and rhs is off, false.compareTo(true) gives -1 and lhs
                        // comes first.
                        int answer = rs.compareTo(ls);
                        if (answer == 0) {
                            // Devices in the same power state fall back to the standard order, so
                            // the result is stable and deterministic for equal states.
                            answer = DataObject.standardComparator.compare(lhs, rhs);
                        }
                        return answer;
                    }
                });
                gotoLightActivity(lights, group);
            }
        };
    }

    /**
     * On run, shutters are ordered by ascending ShutterStateEnum id, then by the standard
     * comparator. A missing or null status is treated as UNKNOWN, so such shutters sort wherever
     * UNKNOWN's id places them.
     */
    public Runnable goToShuttersAction(final List<DataObject> shutters, final Group group) {
        return new Runnable() {
            @Override
            public void run() {
                StatusService statusService = manager.getBusinessService(StatusService.class);
                final Map<DataObject, StatusShutter> statuses = new HashMap<DataObject, StatusShutter>();
                for(DataObject obj : shutters){
                    statuses.put(obj, (StatusShutter) statusService.getSyncDeviceStatus(BaseIdentifier.parse(obj)));
                }
                
                Collections.sort(shutters, new Comparator<DataObject>() {
                    @Override
                    public int compare(DataObject lhs, DataObject rhs) {
                        ShutterStateEnum ls = statuses.containsKey(lhs) && statuses.get(lhs) != null ? statuses.get(lhs).currentState : ShutterStateEnum.UNKNOWN;
                        ShutterStateEnum sse = statuses.containsKey(rhs) && statuses.get(rhs) != null ? statuses.get(rhs).currentState : ShutterStateEnum.UNKNOWN;
                        // The ids are boxed so they can be compared with Integer.compareTo. A
                        // lower state id comes first.
                        int answer = Integer.valueOf(ls.id).compareTo(Integer.valueOf(sse.id));
                        if (answer == 0) {
                            answer = DataObject.standardComparator.compare(lhs, rhs);
                        }
                        return answer;
                    }
                });
                gotoShutterActivity(shutters, group);
            }
        };
    }

    /**
     * Thermostats need no status lookup. They are ordered only by DataObject.orderDataObjectList
     * before the hook is called.
     */
    public Runnable goToThermostatsAction(final List<DataObject> thermostats) {
        return new Runnable() {
            @Override
            public void run() {
                DataObject.orderDataObjectList(thermostats);
                gotoThermostatsActivity(thermostats);
            }
        };
    }

    /**
     * Receives the thermostat list after it has been ordered. The same list is shared with the
     * caller.
     */
    protected abstract void gotoThermostatsActivity(List<DataObject> thermostats);

    protected abstract void gotoShutterActivity(List<DataObject> shutters, Group group);

    protected abstract void gotoLightActivity(List<DataObject> lights, Group group);

    /**
     * Energy devices are sorted only by the standard comparator. The anonymous comparator just
     * delegates to it.
     */
    public Runnable goToEnergyDevicesAction(final List<DataObject> energyDevices) {
        return new Runnable() {
            @Override
            public void run() {
                Collections.sort(energyDevices, new Comparator<DataObject>() {

                    @Override
                    public int compare(DataObject lhs, DataObject rhs) {
                        return DataObject.standardComparator.compare(lhs, rhs);
                    }
                });
                gotoEnergyDevicesActivity(energyDevices);
            }
        };
    }

    protected abstract void gotoEnergyDevicesActivity(List<DataObject> energyDevices);

}
