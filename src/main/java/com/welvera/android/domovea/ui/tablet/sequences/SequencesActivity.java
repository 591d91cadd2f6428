/*
 * Tablet screen listing the sequences. On first creation it loads them from ItemsService, ordered
 * by DeviceOrderType.SEQUENCE, and adds them as a device list fragment. On every manager-ready
 * call it rebuilds the action bar's left button. That button exists only when time programs are
 * defined, and it leads to the automation screen.
 */
package com.welvera.android.domovea.ui.tablet.sequences;

import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.tablet.automation.AutomationActivity;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.List;

public class SequencesActivity extends MenuActivity {

    /**
     * Null when no button is shown; the action bar reads it back through getActionBarLeftButton.
     */
    private ButtonData actionBarLeftButton;

    @Override
    protected void selectMenuItem() {
        menuBar.setSequenceSelected();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.tablet_sequences_sequencesactivity;
    }

    @Override
    public ButtonData getActionBarLeftButton() {
        return actionBarLeftButton;
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        // The list is only added on first creation: a recreated activity gets it back from the
        // framework. The action bar button is built on every creation.
        if (savedInstanceState == null) {
            final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

            final List<DataObject> sequences = itemsService.getListByType(DeviceOrderType.SEQUENCE, ItemTypeEnum.SEQUENCE);

            final DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(sequences, false, null);

            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, deviceListFragment, "deviceList").show(deviceListFragment).commit();
        }

        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        //time program button
        actionBarLeftButton = null;
        // The field is cleared just above, so when there are no longer any time programs the
        // earlier button is dropped rather than kept.
        if (timeProgramService.hasTimePrograms()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(SequencesActivity.this, AutomationActivity.class);
                    // With CLEAR_TOP, an AutomationActivity already in the task has the activities
                    // above it closed; finish then removes this screen as well.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            };
            actionBarLeftButton = new ButtonData(listener, getString(R.string.automation_key), false);
        }
        // The refresh comes after the field is set, so the action bar picks up the new button or
        // its absence.
        getActionBarHelper().refreshActionBarLeftButton();
    }
}
