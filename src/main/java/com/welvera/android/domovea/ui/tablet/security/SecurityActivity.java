/*
 * Tablet screen that lists the security devices. On first creation it fetches them from
 * ItemsService and sorts them with a static comparator: alarm types come first by weight, other
 * devices after them, and names decide within each weight. It then adds a device list fragment,
 * and an intent extra can open a notification detail. When the activity is recreated, the restored
 * list is left as is and only a restored notification detail gets its close runnable again.
 */
package com.welvera.android.domovea.ui.tablet.security;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.tablet.devices.DeviceDetailFragment;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityActivity extends MenuActivity {

    /**
     * Shared by all instances. The collator is taken for the default locale when the class is
     * loaded, so name order follows that locale's collation rules rather than plain character
     * codes.
     */
    private static Comparator<DataObject> securityDeviceComparator = new Comparator<DataObject>() {
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(final DataObject lhs, final DataObject rhs) {
            // The minus sign makes the order descending. For example, ALARM_ZONE (3) against
            // ALARM_SENSOR (1) gives -(1), so the zone comes first. Devices of equal weight,
            // including different types that both weigh 0, are ordered by name.
            int result = -getTypeWeight(lhs).compareTo(getTypeWeight(rhs)); // reverse comparaison, from "greater" to "smaller"
            if (result == 0) {
                result = collator.compare(lhs.objectName, rhs.objectName);
            }
            return result;
        }

        // Maps the four alarm types to weights from 4 down to 1. Every other type weighs 0 and so
        // sorts after all alarm devices.
        private Integer getTypeWeight(DataObject dataObject) {
            switch (ItemTypeEnum.getById(dataObject.objectType)) {
                case GLOBAL_ALARM_CONTROL:
                    return 4;
                case ALARM_ZONE:
                    return 3;
                case ALARM_CONTROL:
                    return 2;
                case ALARM_SENSOR:
                    return 1;
                default:
                    return 0;
            }
        }
    };

    @Override
    protected void selectMenuItem() {
        menuBar.setSecuritySelected();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.tablet_security_securityactivity;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.security_key);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        if (savedInstanceState == null) {

            final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

            final List<DataObject> securityDevices = itemsService.getSecurityDeviceList();
            // Sorts the very list object the service returned, before it is handed to the
            // fragment.
            Collections.sort(securityDevices, securityDeviceComparator);
            DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(securityDevices, false, null);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, deviceListFragment, "deviceList").show(deviceListFragment).commit();
            final Bundle b = getIntent().getExtras();
            if (b != null) {
                // getBoolean yields false when the key is missing, so the detail opens only when
                // the extra is present and true.
                boolean showNotification = b.getBoolean("showNotification");
                if (showNotification) {
                    showNotificationDetailIfNeeded();
                }
            }
        } else {
            // A detail fragment restored under this tag is given the activity's close runnable
            // again; when no detail was open, nothing is done.
            DeviceDetailFragment deviceDetailFragment = (DeviceDetailFragment) getSupportFragmentManager().findFragmentByTag("showNotification");
            if (deviceDetailFragment != null) {
                deviceDetailFragment.setCloseDetailRunnable(closeShowNotificationFragment);
            }
        }
    }
}
