/*
 * Drives the energy tab screen. onCreate fixes the initially selected energy, with saved state
 * taking priority over the intent extra, and wires the three tabs and the period drop-down.
 * onManagerReady resolves the group and its remembered zoom mode and starts loading; changing the
 * period also starts a load. The load builds a MultiEnergySynthesis in the background for a period
 * anchored at server time and stores it in HistoryService. showSynthesis then replaces the shared
 * usages and gatherings maps, fills the tabs, and chooses an energy. selectEnergy reads those same
 * maps to mark the tab and swap the content fragment.
 */
package com.welvera.android.domovea.ui.tablet.energy;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis.EnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.ui.common.multienergy.view.EnergyPeriodAdapter;
import com.welvera.android.domovea.ui.common.multienergy.view.EnergySynthesisPeriodView;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;
import com.welvera.android.domovea.ui.tablet.energy.popup.EnergyPopupContentFragment;
import com.welvera.android.domovea.ui.tablet.energy.tab.ButtonTabview;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Tablet energy screen: the multi-energy synthesis of the default group (the whole house when
 * none is set) for a period. One tab per energy shows its global cost, consumption and trend;
 * the selected energy's usages or gatherings fill the content. Moving the period reloads the
 * figures. The "energytypeintentkey" extra selects the first energy shown.
 */
public class EnergyTabActivity extends MenuActivity implements IEnergySynthesisDelegate, DropDownList.Listener<MeasureZoomMode> {

	private static final String TAG = EnergyTabActivity.class.getSimpleName();

	/**
	 * One key is used both for the intent extra and for the saved instance state.
	 */
	public static final String ENERGYTYPE_INTENT_KEY = "energytypeintentkey";
	/**
	 * Combined with the current house id, so each house keeps its own usage-or-gathering display
	 * choice.
	 */
	private static final String IS_USAGE_PREF_KEY = "energy_tab_prefsisUsageDisplayMode";

	/**
	 * Remains null when the manager is not connected; in that case period changes are ignored and
	 * nothing loads.
	 */
	private Group group;
	private EnergyTypeEnum selectedEnergyType = EnergyTypeEnum.ELECTRIC;
	/**
	 * Both maps start empty, so clicking a tab before the first load only marks that tab and
	 * removes any content.
	 */
	private HashMap<EnergyTypeEnum, GatheringEnergySynthesis> usages = new HashMap<EnergyTypeEnum, GatheringEnergySynthesis>();
	private HashMap<EnergyTypeEnum, GatheringEnergySynthesis> gatherings = new HashMap<EnergyTypeEnum, GatheringEnergySynthesis>();

	/**
	 * Every EnergyTypeEnum value needs an entry here, because several loops call methods on
	 * tabs.get(value) for each enum value.
	 */
	private final HashMap<EnergyTypeEnum, ButtonTabview> tabs = new HashMap<EnergyTypeEnum, ButtonTabview>();
	private EnergySynthesisPeriodView periodSelector;
	private TextView noDataText;
	private final RetryableLoadTask loadTask = new RetryableLoadTask();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey(ENERGYTYPE_INTENT_KEY)) {
			Parcelable energyType = b.getParcelable(ENERGYTYPE_INTENT_KEY);
			// A parcelable of any other type is ignored, and the default ELECTRIC selection stays.
			if (energyType instanceof EnergyTypeEnum) {
				selectedEnergyType = (EnergyTypeEnum) energyType;
			}
		}
		// This runs after the extra is read, so on recreation the saved selection wins over the
		// original extra.
		if (savedInstanceState != null && savedInstanceState.getParcelable(ENERGYTYPE_INTENT_KEY) != null) {
			selectedEnergyType = savedInstanceState.getParcelable(ENERGYTYPE_INTENT_KEY);
		}

		tabs.put(EnergyTypeEnum.ELECTRIC, (ButtonTabview) findViewById(R.id.energy_tab_electric));
		tabs.put(EnergyTypeEnum.WATER, (ButtonTabview) findViewById(R.id.energy_tab_water));
		tabs.put(EnergyTypeEnum.GAS, (ButtonTabview) findViewById(R.id.energy_tab_gas));
		for (final EnergyTypeEnum energyType : EnergyTypeEnum.values()) {
			ButtonTabview tab = tabs.get(energyType);
			// Tabs start without figures; showSynthesis fills them once a load finishes.
			tab.setEnergySynthesis(null, energyType);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click reuses the maps from the last load; it does not reload anything.
					selectEnergy(energyType);
				}
			});
		}
		noDataText = (TextView) findViewById(R.id.energy_no_data);

		periodSelector = (EnergySynthesisPeriodView) findViewById(R.id.period_selector);
		periodSelector.setDropdownAdapter(new EnergyPeriodAdapter(this, MeasureZoomMode.getListInDisplayOrder(true)));
		// Selecting a period calls back onSelectionChange below.
		periodSelector.setListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the selected energy after recreation.
		outState.putParcelable(ENERGYTYPE_INTENT_KEY, selectedEnergyType);
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_energy_energytabactivity;
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setEnergySelected();
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		try {
			Integer defaultGroupId = manager.getBusinessService(SettingsService.class).getDefaultGroupId();
			// When no default group is set, no lookup is made and the root group is used.
			DataObject dataObject = defaultGroupId != null ? itemsService.getDataObjectById(defaultGroupId) : null;
			// A default id that points at a non-group item, or at nothing, also falls back to the
			// root group.
			group = dataObject instanceof Group ? (Group) dataObject : itemsService.getRootGroup();
		} catch (NotConnectedException e) {
			Log.w(TAG, "Not connected", e);
		}
		// This covers the not-connected case caught just above: the screen stays without figures.
		if (group == null) {
			return;
		}
		setTitle(group.objectName);
		// The zoom mode is remembered per group id, so each group reopens on its own last period.
		MeasureZoomMode zoomMode = ZoomModeUtils.getMeasureZoomMode(this, group.id);
		periodSelector.setSelectedItem(zoomMode);
		load(zoomMode);
	}

	@Override
	public void onDestroy() {
		// Cleans up the load task before the activity is torn down.
		loadTask.clean();
		super.onDestroy();
	}

	@Override
	public void onSelectionChange(MeasureZoomMode zoomMode) {
		if (group == null) {
			return;
		}
		// The new period is saved for this group before reloading, so it becomes the remembered
		// choice.
		ZoomModeUtils.setMeasureZoomMode(this, group.id, zoomMode);
		load(zoomMode);
	}

	private void load(MeasureZoomMode zoomMode) {
		// The period is built from the server's clock rather than the device's.
		Calendar now = manager.getBusinessService(ServerTimeService.class).getCurrentServerTime();
		loadTask.execute(new Period(now, zoomMode));
	}

	@Override
	public void setUsageDisplay(int position, boolean isUsage) {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house != null) {
			EnergyTabPrefHolder.setDisplayMode(IS_USAGE_PREF_KEY, house.id, isUsage);
		}
	}

	private boolean isUsageDisplay() {
		Server house = ServicesContext.getInstance().currentHouse;
		// With no current house, or no stored choice, usage display is assumed.
		return house == null || EnergyTabPrefHolder.getDisplayMode(IS_USAGE_PREF_KEY, house.id, true);
	}

	/** Shows the loaded synthesis: the tabs' figures, then the selected energy's content. */
	private void showSynthesis(MultiEnergySynthesis synthesis) {
		// Both maps are replaced wholesale on each load, so entries from the previous period never
		// remain.
		usages = synthesis.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap();
		gatherings = synthesis.getRegroupEnergyTypeEnumGatheringEnergySynthesisHashMap();
		EnergyTypeEnum firstWithData = null;
		for (EnergyTypeEnum energyType : EnergyTypeEnum.values()) {
			// A tab's figures come from the usage synthesis when there is one, otherwise from the
			// gathering synthesis. firstWithData follows enum declaration order.
			GatheringEnergySynthesis gathering = usages.get(energyType) != null ? usages.get(energyType) : gatherings.get(energyType);
			tabs.get(energyType).setEnergySynthesis(gathering != null ? gathering.getGlobal() : null, energyType);
			if (gathering != null && firstWithData == null) {
				firstWithData = energyType;
			}
		}
		// The current selection is kept if it has data. Otherwise it moves to the first energy
		// that does. Example: GAS is selected with no data, and WATER is the first energy with
		// data, so the selection becomes WATER. If no energy has data, the selection is left
		// unchanged.
		if (usages.get(selectedEnergyType) == null && gatherings.get(selectedEnergyType) == null && firstWithData != null) {
			selectedEnergyType = firstWithData;
		}
		// The no-data text appears only when none of the energies has any data.
		noDataText.setVisibility(firstWithData == null ? View.VISIBLE : View.GONE);
		// Called even when there is no data, so a stale content fragment from an earlier period
		// gets removed.
		selectEnergy(selectedEnergyType);
	}

	private void selectEnergy(EnergyTypeEnum energyType) {
		selectedEnergyType = energyType;
		for (EnergyTypeEnum type : EnergyTypeEnum.values()) {
			// Exactly one tab ends up marked as selected.
			tabs.get(type).setTabSelected(type == energyType);
		}
		Fragment old = getSupportFragmentManager().findFragmentById(R.id.energy_content_tab);
		// With no data for this energy, any old content is removed and no new fragment is created.
		if (usages.get(energyType) == null && gatherings.get(energyType) == null) {
			if (old != null) {
				getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
			}
			return;
		}
		Fragment fragment = EnergyPopupContentFragment.newInstance(isUsageDisplay(), energyType, usages.get(energyType),
				gatherings.get(energyType));
		// commitAllowingStateLoss avoids the exception a normal commit throws when the state has
		// already been saved. This matters because this path can run after an asynchronous load
		// completes.
		getSupportFragmentManager().beginTransaction().replace(R.id.energy_content_tab, fragment).commitAllowingStateLoss();
	}

	private class LoadTask extends ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {

		/**
		 * Lets the synthesis loading code check whether this AsyncTask has been cancelled and stop
		 * early.
		 */
		private final EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {
			@Override
			public boolean isLoadingCancelled() {
				return isCancelled();
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(EnergyTabActivity.this, true, false);
		}

		@Override
		protected MultiEnergySynthesis doInBackgroundManaged(Period... params) throws Throwable {
			// Starts from an empty instance that is filled in place by the call below.
			MultiEnergySynthesis synthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
			try {
				synthesis.loadEnergySynthesisData(group, params[0], manager.getBusinessService(EnergyService.class),
						manager.getBusinessService(ItemsService.class), manager.getBusinessService(HistoryService.class),
						manager.getBusinessService(ServerTimeService.class), canceller);
			} catch (NotConnectedException e) {
				Log.e(TAG, "Not connected while loading the energy synthesis");
				// Rethrown so the failure reaches doPostExecuteWithError and the error dialog.
				throw e;
			}
			// The finished synthesis is stored in HistoryService before it is shown.
			manager.getBusinessService(HistoryService.class).setLastEnergySynthesis(synthesis);
			return synthesis;
		}

		@Override
		protected void doPostExecuteWithResult(MultiEnergySynthesis result) {
			super.doPostExecuteWithResult(result);
			showSynthesis(result);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			// A cancelled load is only logged, not reported to the user as an error.
			if (ex instanceof EnergyLoadingCancelledException) {
				Log.d(TAG, "Loading canceled");
			} else {
				super.doPostExecuteWithError(ex);
				showErrorDialog(EnergyTabActivity.this, R.string.error_key);
			}
		}
	}

	private class RetryableLoadTask extends RetryableAsyncTask<Period, LoadTask> {
		@Override
		protected LoadTask instanciateTask(Period... params) {
			// A new LoadTask is created for every run, because an Android AsyncTask instance can
			// only be executed once.
			return new LoadTask();
		}
	}
}
