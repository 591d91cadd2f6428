/*
 * A menu fragment with three buttons: toggle the energy display mode, show details, or cancel.
 * newInstance stores the current display mode and a flag that hides the toggle button in the
 * arguments, and onCreate refuses to run without them. onAttach requires the host activity to
 * implement OnEnergyDisplayModeSelection. Each button calls that delegate and then closes the
 * menu, which removes the fragment and calls enableActionBar. The display mode also survives
 * instance-state saves, while the hide flag is always taken from the arguments again.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

public class EnergyDisplayModeMenuFragment extends BindedDomoveaFragment {

    private static final String LOG_TAG = EnergyDisplayModeMenuFragment.class.getSimpleName();

    /**
     * The same mode key is used both in the arguments bundle and in the saved instance state.
     */
    private final static String USAGE_REGROUPEMENT_KEY = "isUsageDisplayed";
    private final static String HIDE_DISPLAYMODE_KEY= "hideDisplayModeButton";

    private Button displayModeButton;
    private Button detailsButton;
    private Button cancelButton;

    private Activity activity;
    private OnEnergyDisplayModeSelection delegate;
    /**
     * Picks the toggle button label: 0 gives the uses text and 1 gives the gatherings text. Any
     * other value leaves the text from the layout.
     */
    private int currentDisplayMode;
	private boolean hideDisplayModeButton = false;


    public EnergyDisplayModeMenuFragment() {
        // Fragments need a public no-argument constructor
    }

    /**
     * The int is stored as the display mode, and the boolean decides whether the toggle button is
     * shown at all.
     */
    public static EnergyDisplayModeMenuFragment newInstance( int isUsageDisplay, boolean hideDisplayModeButton) {

        EnergyDisplayModeMenuFragment energyMenuFragment = new EnergyDisplayModeMenuFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt(USAGE_REGROUPEMENT_KEY, isUsageDisplay);
	    fragmentArgs.putBoolean(HIDE_DISPLAYMODE_KEY, hideDisplayModeButton);

        energyMenuFragment.setArguments(fragmentArgs);

        return energyMenuFragment;
    }


    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);

        activity = _activity;

        try {

            // A host that does not implement the interface fails here at attach time, with a
            // ClassCastException that names the activity.
            delegate = (OnEnergyDisplayModeSelection) _activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(_activity.toString() + " must implement OnEnergyDiplayModeSelected");

        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that closeEnergyMenu does nothing once the fragment is detached.
        delegate = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("arguments must be provided");
        } else {
            // getInt gives 0 when the key is absent, which leads to the uses label.
            currentDisplayMode = args.getInt(USAGE_REGROUPEMENT_KEY);
	        hideDisplayModeButton = args.getBoolean(HIDE_DISPLAYMODE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_energy_multienergymenufragment, null);

        displayModeButton = (Button) view.findViewById(R.id.energy_display_mode_button);
        detailsButton = (Button) view.findViewById(R.id.energy_detail_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);


        // A saved mode takes priority over the one from the arguments. The hide flag is not saved,
        // so it keeps the value from the arguments.
        if (savedInstanceState != null) {
            restoreFragmentSettings(savedInstanceState);
        }

        // Runs after the restore step, so the label matches the restored mode.
        initButtonState();

        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are bound here because the buttons were only found in onCreateView, which
        // runs before this callback.
        bindActions();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFragmentSettings(outState);
    }


    @Override
    protected void onManagerReady() {
    }


    /**
     * Every action, cancel included, ends by closing the menu. The delegate is called first, so it
     * acts while the menu is still attached.
     */
    private void bindActions() {

        displayModeButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delegate.displayModeButtonSelected();
                closeEnergyMenu();
            }});

        detailsButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delegate.onDetailsButtonClicked();
                closeEnergyMenu();
            }} );

        cancelButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeEnergyMenu();
            }} );

    }


    private void closeEnergyMenu() {

        if ( delegate != null ) {

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            transaction.remove(this);


            // Tells the host to hide its action bar shadow in the same step that removes the menu.
            delegate.enableActionBar();

            transaction.commit();

            // Applies the removal right away, so the fragment is gone when the click handler
            // returns.
            getActivity().getSupportFragmentManager().executePendingTransactions();


        }

    }


    /**
     * Only the display mode is written, under the same key that restoreFragmentSettings reads.
     */
    private void saveFragmentSettings(Bundle currentInstanceState) {

        if ( currentInstanceState == null ) {
            throw new IllegalStateException("saved state is null. IT MUSN'T");
        } else {
            currentInstanceState.putInt(USAGE_REGROUPEMENT_KEY, currentDisplayMode);
        }

    }


    private void restoreFragmentSettings(Bundle savedInstanceState) {
        currentDisplayMode = savedInstanceState.getInt(USAGE_REGROUPEMENT_KEY);
    }


    private void initButtonState() {

	    if ( hideDisplayModeButton ) {
		    displayModeButton.setVisibility(View.GONE);
	    } else {

		    // For example, a mode of 1 from newInstance or from saved state shows the gatherings
		    // label. The visible label is the one a tap will toggle from.
		    switch (currentDisplayMode) {

			    case 0:
				    displayModeButton.setText(getResources().getText(R.string.energy_uses));
				    break;
			    case 1:
				    displayModeButton.setText(getResources().getText(R.string.energy_gatherings));
				    break;
		    }

	    }

    }
}
