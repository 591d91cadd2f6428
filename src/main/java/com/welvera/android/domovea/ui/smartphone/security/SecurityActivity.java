/*
 * Shows the security devices as a list that puts the alarm devices in a fixed order, and can open
 * a detail popup for the default global alarm control. The list is built once, in onManagerReady,
 * on the first creation only. The popup opens there when the launching intent asks for it, or
 * later through showNotification. The popup is shown under the tag "showNotification" and is given
 * closeShowNotificationFragment, which finds it again by that same tag to dismiss it.
 */
package com.welvera.android.domovea.ui.smartphone.security;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.ui.tablet.devices.DeviceDetailFragment;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityActivity extends DomoveaSmartphoneActionBarActivity {

    /**
     * Devices of different types sort by weight, highest first, because the comparison is negated.
     * For example, GLOBAL_ALARM_CONTROL (4) comes before ALARM_SENSOR (1). Devices of the same
     * weight sort by name with the default-locale Collator.
     */
    private static Comparator<DataObject> securityDeviceComparator = new Comparator<DataObject>() {

        // The comparator is static, so this one Collator instance is shared by every sort that any
        // instance of the activity runs.
        private Collator c = Collator.getInstance();

        @Override
        public int compare(DataObject lhs, DataObject rhs) {
            // Types that differ but share a weight, such as two unlisted types that both weigh 0,
            // are ordered by name too.
            int result = -getTypeWeight(lhs).compareTo(getTypeWeight(rhs));
            return result != 0 ? result : c.compare(lhs.objectName, rhs.objectName);
        }

        private Integer getTypeWeight(DataObject dataObject) {
            Integer weight;
            switch (ItemTypeEnum.getById(dataObject.objectType)) {
            case GLOBAL_ALARM_CONTROL:
                weight = 4;
                break;
            case ALARM_ZONE:
                weight = 3;
                break;
            case ALARM_CONTROL:
                weight = 2;
                break;
            case ALARM_SENSOR:
                weight = 1;
                break;
            default:
                // Any type not listed above weighs 0, so it sorts after every alarm type.
                weight = 0;
            }
            return weight;
        }

    };

    /**
     * This is passed to the detail popup as its close action. It looks the popup up by tag each
     * time it runs, and the null check makes it do nothing if the popup is already gone.
     */
    private final Runnable closeShowNotificationFragment = new Runnable() {
        @Override
        public void run() {
            DeviceDetailFragment fragment = (DeviceDetailFragment) getSupportFragmentManager().findFragmentByTag(
                    "showNotification");
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_security_securityactivity);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        // On a recreation the fragment manager restores the "deviceList" fragment by itself, so
        // adding it again would put a second list over the first. The notification check is also
        // skipped on a recreation.
        if (savedInstanceState == null) {
            // Get the alarms list
            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            List<DataObject> dataObjectList = itemsService.getSecurityDeviceList();
            // Collections.sort reorders the list returned by the service in place, and the
            // fragment then receives that same sorted list.
            Collections.sort(dataObjectList, securityDeviceComparator);
            // Add the alarms list to the DeviceListFragment
            DeviceListFragment fragment = DeviceListFragment.newInstance(dataObjectList, true, null);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").show(fragment)
                    .commit();
            // Check if we have to show the notifications
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // getBoolean returns false when the key is absent, so an extras bundle without
                // this key shows no popup.
                boolean showNotification = b.getBoolean("showNotification");
                if (showNotification) {
                    showNotificationDetailIfNeeded();
                }
            }
        }
    }

    /**
     * Show the notifications view if possible
     */
    private void showNotificationDetailIfNeeded() {
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
        // When the service has no default global alarm control, no popup is shown and there is no
        // feedback.
        if (globalAlarmControl != null) {
            DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(globalAlarmControl);
            fragment.setCloseDetailRunnable(closeShowNotificationFragment);
            fragment.show(getSupportFragmentManager(), "showNotification");
        }
    }

    /**
     * Show the notifications view if the manager is ready
     */
    public void showNotification() {
        // If the manager is not ready the request is dropped and not queued, so a caller that
        // calls too early sees nothing.
        if (isManagerReady()) {
            showNotificationDetailIfNeeded();
        }
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return getGoToMenuImageButton();
    }
}
