/*
 * Builds the settings menu once the manager is ready and hands it to the SettingsFragment declared
 * in the layout. Each entry is a label paired with a Runnable that opens a sub-screen or the
 * configurator address. Which entries appear depends on the profile settings, the configurator
 * address and whether settings are shown. The isSettingsProtected flag, read when the menu is
 * built, decides later, at click time, whether the configurator, auto-connect and profile entries
 * first ask for the protection code.
 */
package com.welvera.android.domovea.ui.smartphone.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.ui.common.settings.SettingsAdapter;
import com.welvera.android.domovea.ui.common.settings.SettingsFragment;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends DomoveaSmartphoneActionBarActivity {

    /**
     * Set in onManagerReady and read later by the click Runnables and by changePage. It stays
     * false when the service throws NotConnectedException before this flag is read.
     */
    private boolean isSettingsProtected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_settings_settingsactivity);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        List<SettingsAdapter.SettingsViewModel> settingsViewModelList = new ArrayList<SettingsAdapter.SettingsViewModel>();
        // These defaults survive a NotConnectedException. In that case the menu shows default
        // group, temperature, search options, auto connect, the configurator (if an address
        // exists) and about, with no code protection.
        boolean isProfileEnabled = false;
        boolean doesShowSettings = true;
        try {
            isProfileEnabled = settingsService.isProfileEnabled();
            if (isProfileEnabled) {
                // The shortcut flag is only consulted when profiles are enabled; without profiles
                // every entry is shown.
                doesShowSettings = settingsService.showSettingsShortcut();
            }
            // If either earlier call throws, this line is skipped and isSettingsProtected keeps
            // its current value.
            isSettingsProtected = settingsService.isProtectSettingsEnabled();
        } catch (NotConnectedException e) {
            // Keep the default values
        }

        // With profiles enabled, only the profile entry can replace the group, temperature and
        // search entries. For example, with profiles on and the shortcut hidden, the menu shows
        // just auto connect and about, because the configurator entry also requires
        // doesShowSettings.
        if (isProfileEnabled) {
            if (doesShowSettings && settingsService.isProfileChangeEnabled()) {
                settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.profile_key), new Runnable() {
                    @Override
                    public void run() {
                        changePage(ProfileChooseActivity.class);
                    }
                }));
            }
        } else {
            settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.default_group_key), new Runnable() {
                @Override
                public void run() {
                    changePage(DefaultGroupActivity.class);
                }
            }));
            settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.temperature_default_indicator_key),
                    new Runnable() {
                        @Override
                        public void run() {
                            changePage(DefaultTemperatureActivity.class);
                        }
                    }));
            settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.search_options_key), new Runnable() {
                @Override
                public void run() {
                    changePage(SearchOptionsActivity.class);
                }
            }));
        }

        // Auto connect is listed in every case, but changePage may put it behind the protection
        // code.
        settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.auto_connexion_key), new Runnable() {
            @Override
            public void run() {
                changePage(AutoConnectActivity.class);
            }
        }));

        // Made final so the click Runnable can capture it; a null address leaves the configurator
        // entry out.
        final String configuratorAddress = connectionService.getConfiguratorAddress();
        if (configuratorAddress != null && doesShowSettings) {
            settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.settings_modify_configuration_key),
                    new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read when the entry is clicked, not when the menu is
                            // built.
                            if (isSettingsProtected) {
                                final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
                                protectionFragment.setController(new ProtectionCodeFragment.Controller() {
                                    @Override
                                    public void onPopupShown() {
                                        // Do nothing
                                    }

                                    @Override
                                    public void onPopupClosed() {
                                        // Do nothing
                                    }

                                    @Override
                                    public void onCorrectCodeTyped() {
                                        // The popup is dismissed before the configurator opens, so
                                        // it is not still showing when the user comes back.
                                        protectionFragment.dismiss();
                                        openConfigurator(Uri.parse(configuratorAddress));
                                    }
                                });
                                protectionFragment.show(getSupportFragmentManager(), "CodeFragment");
                            } else {
                                openConfigurator(Uri.parse(configuratorAddress));
                            }
                        }
                    }));
        }

        settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.about_uppercase_key), new Runnable() {
            @Override
            public void run() {
                // About goes straight to its activity and bypasses changePage, so it never asks
                // for the code.
                intentHelper.goToActivity(AboutActivity.class);
            }
        }));

        // The fragment comes from the layout by id, so it exists once setContentView has run in
        // onCreate; the list built above is handed to it in a single call.
        final SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(
                R.id.settings_fragment);
        settingsFragment.setSettingsViewModelList(settingsViewModelList);
    }

    /**
     * Open the configurator address with a view intent
     */
    private void openConfigurator(Uri configuratorAddress) {
        // An ACTION_VIEW intent carrying the parsed address lets the system pick an app that can
        // display it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, configuratorAddress);
        startActivity(browserIntent);
    }

    /**
     * Only the auto-connect and profile pages can require the code, and only when protection is
     * on. For example, with protection on, DefaultGroupActivity opens at once, while
     * AutoConnectActivity first shows the code popup and opens only after the correct code is
     * typed.
     */
    private void changePage(final Class<? extends Activity> activityClass) {
        if (isSettingsProtected && (activityClass.equals(AutoConnectActivity.class) || // Connexion
                activityClass.equals(ProfileChooseActivity.class))) { // Profiles
            final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
            protectionFragment.setController(new ProtectionCodeFragment.Controller() {
                @Override
                public void onPopupShown() {
                    // Do nothing
                }

                @Override
                public void onPopupClosed() {
                    // Do nothing
                }

                @Override
                public void onCorrectCodeTyped() {
                    // Dismissing first keeps the code popup from reappearing when the user
                    // navigates back here.
                    protectionFragment.dismiss();
                    intentHelper.goToActivity(activityClass);
                }
            });
            protectionFragment.show(getSupportFragmentManager(), "CodeFragment");
        } else {
            intentHelper.goToActivity(activityClass);
        }
    }
}
