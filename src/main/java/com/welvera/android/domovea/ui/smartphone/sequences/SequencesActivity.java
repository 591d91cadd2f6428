/*
 * Shows the list of sequence devices and a commands button that lays a menu fragment over that
 * list. onManagerReady wires the button and, on the first creation only, adds the list fragment
 * under the tag "deviceList". Opening the menu disables the action bar, and SequencesMenuFragment
 * re-enables it when it closes.
 */
package com.welvera.android.domovea.ui.smartphone.sequences;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class SequencesActivity extends DomoveaSmartphoneActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_sequences_sequencesactivity);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        // Find and setup the SequenceMenuFragment
        ImageButton commandButton = (ImageButton) findViewById(R.id.commands_button);
        // Each click adds a new, untagged menu fragment to the same frame as the list, so it
        // covers the list until the menu removes itself.
        commandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SequencesMenuFragment newFragment = SequencesMenuFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, newFragment).show(newFragment)
                        .commit();
                disableActionBar();
            }
        });

        // Create the sequence list fragment
        if (savedInstanceState == null) {
            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            // The list holds only items of type SEQUENCE, in the order stored for sequences.
            DeviceListFragment fragment = DeviceListFragment.newInstance(itemsService.getListByType(DeviceOrderType.SEQUENCE,
                    ItemTypeEnum.SEQUENCE), false, null);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").show(fragment)
                    .commit();
        }
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return getGoToMenuImageButton();
    }

}
