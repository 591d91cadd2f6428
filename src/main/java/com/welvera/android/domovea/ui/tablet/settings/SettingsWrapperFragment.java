/*
 * Tablet settings popup that builds a list of setting entries and swaps child fragments inside one
 * frame. onManagerReady asks the settings and connection services which entries apply, wraps each
 * as a label with a Runnable, and shows the main list. Running an entry replaces the list with a
 * detail fragment, shows the back button and sets the title; the back button rebuilds the list.
 * Profile choice, auto-connect and the configurator link first ask for the protection code when
 * settings protection is on. Cancelling the popup notifies the controller that the dashboard
 * activity supplies.
 */
package com.welvera.android.domovea.ui.tablet.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.settings.AboutFragment;
import com.welvera.android.domovea.ui.common.settings.AutoConnectFragment;
import com.welvera.android.domovea.ui.common.settings.DefaultGroupFragment;
import com.welvera.android.domovea.ui.common.settings.DefaultTemperatureFragment;
import com.welvera.android.domovea.ui.common.settings.ProfileChooseFragment;
import com.welvera.android.domovea.ui.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.ui.common.settings.SettingsAdapter;
import com.welvera.android.domovea.ui.common.settings.SettingsFragment;
import com.welvera.android.domovea.ui.common.support.fragment.DomoveaFragment;
import com.welvera.android.domovea.ui.tablet.dashboard.DashboardActivity;
import com.welvera.android.domovea.ui.tablet.support.fragment.DomoveaTabletActionBarPopupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to manage settings lifecycle on tablet.
 */
public class SettingsWrapperFragment extends DomoveaTabletActionBarPopupFragment<SettingsWrapperController, DashboardActivity> {

    /**
     * Built in onManagerReady and given to each new SettingsFragment, so the entries change only
     * when the manager becomes ready again.
     */
    private List<SettingsAdapter.SettingsViewModel> settingsViewModelList;
    /**
     * Read when an entry runs, not when it is built, so the flag's value at click time decides
     * whether the code is asked for.
     */
    private boolean isSettingsProtected;
    private ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();

    private Button backButton;
    private TextView title;

    public static SettingsWrapperFragment newInstance() {
        return new SettingsWrapperFragment();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button and title are looked up here. showMainFragment and doChangeFragment use
        // them, so onManagerReady has to run after this.
        backButton = (Button) getView().findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainFragment();
            }
        });

        title = (TextView) getView().findViewById(R.id.title);
    }

    @Override
    protected void onManagerReady() {
        final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        settingsViewModelList = new ArrayList<>();

        // These defaults hold when the service throws. Without a connection, the profile entry is
        // left out, the default group and temperature entries are shown, and the configurator
        // entry is allowed.
        boolean isProfileEnabled = false;
        boolean isSettingsShortcut = true;

        try {
            isProfileEnabled = settingsService.isProfileEnabled();
            if (isProfileEnabled) {
                isSettingsShortcut = settingsService.showSettingsShortcut();
            }

            // If an earlier call throws, this line is skipped and the flag keeps its earlier
            // value, which is false on a fresh fragment.
            isSettingsProtected = settingsService.isProtectSettingsEnabled();
        } catch (NotConnectedException e) {
            // The service is not returning properly if the connection is lost.
        }

        if (isProfileEnabled) {
            // With profiles on, the profile entry needs both the settings shortcut and profile
            // change enabled. The default group and temperature entries appear only when profiles
            // are off.
            if (isSettingsShortcut && settingsService.isProfileChangeEnabled()) {
                settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.profile_key), new Runnable() {
                    @Override
                    public void run() {
                        changeFragment(new ProfileChooseFragment(), R.string.profile_key);
                    }
                }));
            }
        } else {
            settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.default_group_key), new Runnable() {
                @Override
                public void run() {
                    changeFragment(new DefaultGroupFragment(), R.string.settings_groups_key);
                }
            }));
            settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.temperature_default_indicator_key), new Runnable() {
                @Override
                public void run() {
                    changeFragment(new DefaultTemperatureFragment(), R.string.settings_temperature_key);
                }
            }));
        }

        settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.auto_connexion_key), new Runnable() {
            @Override
            public void run() {
                changeFragment(new AutoConnectFragment(), R.string.label_connection);
            }
        }));

        // The configurator entry appears only when the connection service has an address and the
        // settings shortcut is allowed.
        String configuratorAddress = connectionService.getConfiguratorAddress();
        if (configuratorAddress != null) {
            if (isSettingsShortcut) {
                final String configuratorAddressForRun = configuratorAddress;
                settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.settings_modify_configuration_key), new Runnable() {
                    @Override
                    public void run() {
                        // The protection check for the configurator is made here rather than in
                        // changeFragment, because this entry opens an external view instead of a
                        // child fragment.
                        if (isSettingsProtected) {
                            final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
                            protectionFragment.setController(new ProtectionCodeFragment.Controller() {
                                @Override
                                public void onCorrectCodeTyped() {
                                    // The code popup is dismissed before the address is opened;
                                    // only a correct code leads on to the configurator.
                                    protectionFragment.dismiss();
                                    openConfigurator(Uri.parse(configuratorAddressForRun));
                                }

                                @Override
                                public void onPopupShown() {

                                }

                                @Override
                                public void onPopupClosed() {

                                }
                            });
                            protectionFragment.show(getChildFragmentManager(), "CodeFragment");
                        } else {
                            openConfigurator(Uri.parse(configuratorAddressForRun));
                        }
                    }
                }));
            }
        }

		// About is always the last entry, and no code is asked for it.
		settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.about_uppercase_key), new Runnable() {
			@Override
			public void run() {
				changeFragment(new AboutFragment(), R.string.about_key);
			}
		}));

        // Showing the main list here means a new manager-ready call also returns the popup to the
        // top level.
        showMainFragment();
    }

    private void showMainFragment() {
        backButton.setVisibility(View.GONE);
        title.setText(R.string.settings_key);
        // A new SettingsFragment is made each time, and replace drops whatever detail fragment was
        // in the frame.
        final SettingsFragment settingsFragment = SettingsFragment.newInstance();
        settingsFragment.setSettingsViewModelList(settingsViewModelList);
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, settingsFragment);
        fragmentTransaction.commit();
    }

    private void changeFragment(final DomoveaFragment fragment, final int titleResource) {
        // Only profile choice and auto-connect are gated. Default group, default temperature and
        // about open directly even when settings are protected.
        if (isSettingsProtected && (fragment instanceof ProfileChooseFragment || fragment instanceof AutoConnectFragment)) {
            final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
            protectionFragment.setController(new ProtectionCodeFragment.Controller() {
                @Override
                public void onCorrectCodeTyped() {
                    protectionFragment.dismiss();
                    // The detail opens only after a correct code, using the fragment and title
                    // captured from the entry unchanged.
                    doChangeFragment(fragment, titleResource);
                }

                @Override
                public void onPopupShown() {

                }

                @Override
                public void onPopupClosed() {

                }
            });
            protectionFragment.show(getChildFragmentManager(), "CodeFragment");
        } else {
            doChangeFragment(fragment, titleResource);
        }
    }

    /**
     * ACTION_VIEW with the parsed address lets the system pick an app that handles that address.
     */
    private void openConfigurator(Uri configuratorAddressForRun) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, configuratorAddressForRun);
        startActivity(browserIntent);
    }

    private void doChangeFragment(final DomoveaFragment fragment, final int titleResource) {
        backButton.setVisibility(View.VISIBLE);
        title.setText(titleResource);
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Custom enter and exit animations are set only when going to a detail; showMainFragment
        // replaces without them.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.common_settings_settingswrapperfragment);
        return viewStub.inflate();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The controller is told before the base class handles the cancel.
        controller.onPopupClosed();
        super.onCancel(dialog);
    }

    @Override
    public void initController(DashboardActivity activity) {
        // The controller comes from the hosting dashboard activity rather than being created by
        // this fragment.
        this.controller = activity.getSettingsController();
    }
}
