/*
 * Shows the energy synthesis for one Group that arrives as an intent extra, and serves the
 * callbacks of the energy display-mode menu. onCreate requires the Group and sets the layout.
 * onManagerReady runs after that and reads the optional energy type. It then builds the synthesis
 * fragment, fetches the group's energy devices from ItemsService, installs the fragment at once
 * and sets the title. The menu callbacks pass the display-mode toggle to that fragment, open
 * DevicesActivity for details, or show or hide the action bar shadow view.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class EnergyActivity extends DomoveaSmartphoneActionBarActivity implements OnEnergyDisplayModeSelection {



    /**
     * Intent extra keys. GROUP_KEY is required (onCreate throws without it), while
     * ENERGYTYPE_INTENT_KEY is optional.
     */
    public static final String GROUP_KEY = "groupkey";
    public static final String ENERGYTYPE_INTENT_KEY = "energytypeintentkey";

    private static final String TAG = EnergyActivity.class.getSimpleName();

    private Group group;
    private List<Device> energyDevices;

	/**
	 * Used when the intent carries no ENERGYTYPE_INTENT_KEY extra.
	 */
	private MultiEnergySynthesis.EnergyTypeEnum selectedEnergyType = MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC;
    /**
     * Created in onManagerReady. displayModeButtonSelected calls into it, so that callback depends
     * on onManagerReady having run first.
     */
    private EnergySynthesisContentFragment regroupementFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();

        // Fails fast: without extras or without the group key, the activity stops in onCreate with
        // an IllegalStateException.
        if (b == null || !b.containsKey(GROUP_KEY)) {

            throw new IllegalStateException("EnergyActivity need a Group");

        } else {

            group = b.getParcelable(GROUP_KEY);

        }

        setContentView(R.layout.smartphone_energy_energyactivity);


    }


    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        Bundle b = getIntent().getExtras();

        // Overrides the ELECTRIC default only when the caller supplied an energy type. The value
        // is read as a Parcelable and assigned to the enum field.
        if (b != null && b.containsKey(ENERGYTYPE_INTENT_KEY)) {
            selectedEnergyType = b.getParcelable(ENERGYTYPE_INTENT_KEY);
        }

        regroupementFragment = EnergySynthesisContentFragment.newInstance(selectedEnergyType, group);

        ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        // Kept for onDetailsButtonClicked, which does nothing while this list is null.
        energyDevices = group != null ? itemsService.getEnergyDeviceListForGroup(group) : null;

        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.energy_main_layout, regroupementFragment);

        transaction.commit();

        // Runs the replace right away, so the fragment is attached before this method returns
        // instead of on a later main-thread pass.
        manager.executePendingTransactions();

        if (group != null) {

            setTitle(group.objectName);

        }

    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return getGoToMenuImageButton();
    }

    /**
     * Showing the shadow overlay stands for disabling the action bar. enableActionBar hides it
     * again.
     */
    @Override
    public void disableActionBar() {
        findViewById(R.id.actionbar_shadow_part).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetailsButtonClicked() {
        if (energyDevices != null) {
            // Sends the energy devices, a localized title and the group to DevicesActivity as
            // extras under "DataObjectList", "title" and "CommandGroup".
            intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
                @Override
                public void putExtra(Intent intent) {
                    // putParcelableArrayListExtra takes an ArrayList, so the List is copied into
                    // one. This compiles only because Device is a Parcelable.
                    intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<Parcelable>(energyDevices));
                    intent.putExtra("title", getResources().getString(R.string.energy_key));
                    intent.putExtra("CommandGroup", group);
                }
            });
        }
    }

    @Override
    public void displayModeButtonSelected() {
        regroupementFragment.toggleDisplayMode();
    }

    @Override
    public void enableActionBar() {
        findViewById(R.id.actionbar_shadow_part).setVisibility(View.GONE);
    }
}
