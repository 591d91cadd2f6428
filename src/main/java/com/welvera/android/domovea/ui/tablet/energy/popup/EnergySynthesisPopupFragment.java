/*
 * Shows, in a full-screen transparent dialog, the energy synthesis of one group and refreshes it
 * on a timer. newInstance stores the group and the starting energy type as arguments, and
 * onCreateView reads them back while wiring the zoom chart and the energy drop-down to this
 * fragment. Once the manager is ready, a Timer posts to the UI thread every ten minutes. Each post
 * builds a Period from the group's stored zoom mode and runs a fresh LoadEnergySynthesisAsyncTask.
 * The result fills the shared per-type maps and lists, picks the drop-down item and calls
 * onSelectionChange, which swaps the child content fragment.
 */
package com.welvera.android.domovea.ui.tablet.energy.popup;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.measure.view.MeasureChartZoomView;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis.EnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;
import com.welvera.android.domovea.ui.tablet.energy.EnergyTabPrefHolder;
import com.welvera.android.domovea.ui.tablet.energy.IEnergySynthesisDelegate;
import com.welvera.android.domovea.ui.tablet.energy.popup.dropdown.EnergyDropDownAdapter;
import com.welvera.android.domovea.ui.tablet.energy.popup.dropdown.EnergyDropDownAdapter.DisplayMode;
import com.welvera.android.domovea.ui.tablet.energy.popup.dropdown.EnergyPopupDropDown;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The dialog popup also acts as the listener for the chart zoom, the synthesis delegate and the
 * drop-down, so all three route their callbacks into the same loading and selection state.
 */
public class EnergySynthesisPopupFragment extends DialogDomoveaFragment implements
	MeasureChartZoomView.Listener, IEnergySynthesisDelegate, DropDownList.Listener<GatheringEnergySynthesis> {

    private static final String ENERGYTYPE_ARG_KEY = "selectedEnergyType";

    private static final String GROUP_ARG_KEY = "groupParcelable";
    
    /**
     * Child fragment currently shown in energy_content_tab, kept so the next
     * displaySynthesisFragment can remove it before adding its replacement.
     */
    private Fragment oldFragment;

    private FrameLayout energyContentTab;

    private static final String TAG = EnergySynthesisPopupFragment.class.getSimpleName();

    private Group currentGroup;

    private List<GatheringEnergySynthesis> usageEnergySynthesisData;

    private ArrayList<MultiEnergySynthesis.EnergyTypeEnum> energyTypeData;

    private EnergyDropDownAdapter energyAdapter;

    /**
     * Stays null until the first load finishes; onSelectionChange uses that null to return early
     * before any data exists.
     */
    private HashMap<MultiEnergySynthesis.EnergyTypeEnum, GatheringEnergySynthesis> usageHashByEnergyType;

    private HashMap<MultiEnergySynthesis.EnergyTypeEnum, GatheringEnergySynthesis> regroupHashByEnergyType;

    private List<GatheringEnergySynthesis> regroupementEnergySynthesisData;

    private TextView groupNameTextView;

    private EnergyPopupDropDown energyDropDown;
    
    /**
     * Both arguments go in as parcelables under the keys onCreateView reads back, so a recreated
     * fragment still finds its group and starting energy type.
     */
    public static EnergySynthesisPopupFragment newInstance(Group group, MultiEnergySynthesis.EnergyTypeEnum selectedEnergyTypeEnum) {
	EnergySynthesisPopupFragment ret = new EnergySynthesisPopupFragment();
	Bundle args = new Bundle();
	args.putParcelable(GROUP_ARG_KEY, group);
	args.putParcelable(ENERGYTYPE_ARG_KEY, selectedEnergyTypeEnum);
	ret.setArguments(args);

	return ret;
    }

    private MeasureChartZoomView chartZoomView;

    // Handling the loading
    private RetryableLoadEnergyAsyncTask loadEnergyAsyncTask = new RetryableLoadEnergyAsyncTask();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
	View v = inflater.inflate(R.layout.tablet_energy_popup_fragment, null);

	RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.relative_main_layout);
	chartZoomView = (MeasureChartZoomView) v.findViewById(R.id.popup_measure_zoom);
	chartZoomView.setListener(this);
	chartZoomView.setRootLayout(relativeLayout);

	groupNameTextView = (TextView) v.findViewById(R.id.group_name);

	energyDropDown = (EnergyPopupDropDown) v.findViewById(R.id.energy_drop_down);

	energyContentTab = (FrameLayout) v.findViewById(R.id.energy_content_tab);

	// Placeholder items are built before the adapter is created, so the drop-down has one empty
	// entry per energy type until real data arrives.
	fillSynthesisData();

	energyAdapter = new EnergyDropDownAdapter(getActivity().getBaseContext(), usageEnergySynthesisData,
		EnergyDropDownAdapter.DisplayMode.USAGE);
	energyDropDown.setDropdownAdapter(energyAdapter);
	energyDropDown.setListener(this);

	Bundle bundle = getArguments();
	// Without arguments there is no group, and every later use of currentGroup.id would fail, so
	// this is refused at once.
	if (bundle == null) {
	    throw new IllegalStateException("Unknow state without bundle");
	}
	currentGroup = (Group) bundle.getParcelable(GROUP_ARG_KEY);

	// Initial energy type; after each load, doPostExecuteWithResult uses it to choose which
	// drop-down item to select.
	energyTypeEnum = (EnergyTypeEnum) bundle.getParcelable(ENERGYTYPE_ARG_KEY);

	groupNameTextView.setText(currentGroup.objectName);

	return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	final View v = view.findViewById(R.id.background_view);
	// findViewById on a view also matches the view itself, so the listener is set on the
	// background view found just above.
	v.findViewById(R.id.background_view).setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		// Only a click on the background view itself dismisses the popup.
		if (view == v) {
		    EnergySynthesisPopupFragment.this.dismiss();
		}
	    }
	});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	// The dialog starts with an empty root; the transparent background and MATCH_PARENT layout
	// give a full-screen popup whose own layout draws the visible frame.
	RelativeLayout root = new RelativeLayout(getActivity());

	Dialog dialog = new Dialog(getActivity());
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(root);
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	return dialog;
    }

    @Override
    public void onPause() {
	// Loading and the periodic refresh both stop while paused; onResume restarts the timer through
	// onManagerReady.
	loadEnergyAsyncTask.clean();
	refreshDataTimer.cancel();
	refreshDataTimer.purge();
	super.onPause();
    }

    @Override
    public void onResume() {
	// The readiness flag is read before super.onResume, and onManagerReady is called again only if
	// the manager was already ready at that point.
	final boolean paused = isManagerReady();
	super.onResume();
	// The refresh cancelled in onPause is scheduled again on a new timer.
	if (paused) {
	    onManagerReady();
	}
    }

    @Override
    protected void onManagerReady() {
	// In order to run the loading AsyncTask on the UI-Thread
	final Handler h = new Handler();
	// The TimerTask runs on the Timer's background thread, so it only posts to the Handler created
	// here on the UI thread, where the view and the AsyncTask are touched.
	TimerTask tt = new TimerTask() {

	    @Override
	    public void run() {
		h.post(new Runnable() {

		    @Override
		    public void run() {
			// We first have to retrieve the currently selected mode
			Period period = new Period(Calendar.getInstance(), ZoomModeUtils.getMeasureZoomMode(ctx,
				currentGroup.id));
			// then, we update the chartZoomView graphical
			// representation
			chartZoomView.changeMode(period);
			// next, we can execute the task with the correct params
			loadEnergyAsyncTask.execute(period);
		    }
		});

	    }
	};

	// the task is scheduled and will be executed every refreshDelay milliseconds
	refreshDataTimer.cancel();
	refreshDataTimer = new Timer();
	refreshDataTimer.schedule(tt, 0, refreshDelay);
    }

    private Timer refreshDataTimer = new Timer();
    /**
     * 10 * 60 * 1000 = 600000 ms, a refresh every ten minutes.
     */
    private final int refreshDelay = 10 * 60 * 1000;

    @Override
    public void onZoomChanged(MeasureZoomMode zoomMode) {
	// The new zoom mode is saved for this group first, so the Period below and the periodic
	// refresh both read the same stored mode.
	ZoomModeUtils.setMeasureZoomMode(ctx, currentGroup.id, zoomMode);
	Period period = new Period(Calendar.getInstance(), ZoomModeUtils.getMeasureZoomMode(ctx, currentGroup.id));
	// then, we update the chartZoomView graphical representation
	chartZoomView.changeMode(period);
	// next, we can execute the task with the correct params
	loadEnergyAsyncTask.execute(period);

    }

    /**
     * A new inner task is made for every execute, because a single AsyncTask instance can only be
     * run once.
     */
    private class RetryableLoadEnergyAsyncTask extends RetryableAsyncTask<Period, LoadEnergySynthesisAsyncTask> {

	@Override
	protected LoadEnergySynthesisAsyncTask instanciateTask(Period... params) {
	    return new LoadEnergySynthesisAsyncTask();
	}
    }

    private void fillSynthesisData() {
	usageEnergySynthesisData = new ArrayList<GatheringEnergySynthesis>();
	regroupementEnergySynthesisData = new ArrayList<GatheringEnergySynthesis>();
	energyTypeData = new ArrayList<MultiEnergySynthesis.EnergyTypeEnum>();

	GatheringEnergyTypeEnum usageGathering = GatheringEnergyTypeEnum.USAGES;
	GatheringEnergyTypeEnum regroupementGathering = GatheringEnergyTypeEnum.REGOUP;
	// One empty usage item and one empty regroup item per EnergyTypeEnum value, all in enum order,
	// so the lists have the same size and index order as energyTypeData.
	for (EnergyTypeEnum energyTypeEnum : EnergyTypeEnum.values()) {
	    GatheringEnergySynthesis _usageGathering = MultiEnergySynthesis.getEmptyInstance(usageGathering)
			.getGatheringEnergySynthesisByEnergyType(energyTypeEnum);
	    GatheringEnergySynthesis _regroupementGathering = MultiEnergySynthesis.getEmptyInstance(
		    regroupementGathering).getGatheringEnergySynthesisByEnergyType(energyTypeEnum);
	    usageEnergySynthesisData.add(_usageGathering);
	    regroupementEnergySynthesisData.add(_regroupementGathering);
	    energyTypeData.add(energyTypeEnum);
	}
    }

    protected class LoadEnergySynthesisAsyncTask extends ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {

	/**
	 * Ties the loading code's cancel checks to this AsyncTask's own cancelled state, so cancelling
	 * the task makes loadEnergySynthesisData stop.
	 */
	private EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {
	    @Override
	    public boolean isLoadingCancelled() {
		return isCancelled();
	    }
	};

	@Override
	protected void doPostExecuteWithError(Throwable throwable) {
	    // A cancelled load is expected, for example after clean() in onPause, so it is only logged
	    // and the generic error handling is skipped.
	    if (throwable instanceof EnergyLoadingCancelledException) {
		Log.d(TAG, "Loading canceled");
	    } else {
		super.doPostExecuteWithError(throwable);
	    }
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    handleLoadingDialog(getActivity(), true, false);
	    makeLoadingInvisible();
	}

	@Override
	protected MultiEnergySynthesis doInBackgroundManaged(Period... params) throws Throwable {
	    Period selectedPeriod = params[0];
	    ItemsService itemsService = manager.getBusinessService(ItemsService.class);
	    EnergyService energyService = manager.getBusinessService(EnergyService.class);
	    HistoryService historyService = manager.getBusinessService(HistoryService.class);
	    ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);
	    // The empty instance is returned even when loading fails, so the post-execute step always
	    // receives an object.
	    MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis
		    .getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
	    try {
		multiEnergySynthesis.loadEnergySynthesisData(currentGroup, selectedPeriod, energyService,
			itemsService, historyService, serverTimeService, canceller);
	    } catch (NotConnectedException nce) {
		// A lost connection is only logged; the partly filled or empty synthesis still goes on to
		// doPostExecuteWithResult.
		Log.e(TAG, "Not Connected Exception on LoadEnergySynthesisAsyncTask doInBackground");
	    }
	    return multiEnergySynthesis;
	}

	@Override
	protected void doPostExecuteWithResult(MultiEnergySynthesis multiEnergySynthesis) {
	    super.doPostExecuteWithResult(multiEnergySynthesis);
	    // The shared lists are cleared in place rather than replaced, because energyAdapter was
	    // built on usageEnergySynthesisData.
	    usageEnergySynthesisData.clear();
	    regroupementEnergySynthesisData.clear();
	    energyTypeData.clear();

	    usageHashByEnergyType = multiEnergySynthesis.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap();
	    regroupHashByEnergyType = multiEnergySynthesis.getRegroupEnergyTypeEnumGatheringEnergySynthesisHashMap();

	    int usageEnergyTypeSize = usageHashByEnergyType.size();
	    int regroupEnergyTypeSize = regroupHashByEnergyType.size();

	    // The energy type list comes from whichever map has more keys; on a tie the regroup map is
	    // used.
	    if (usageEnergyTypeSize > regroupEnergyTypeSize) {

		for (EnergyTypeEnum energyTypeEnum : usageHashByEnergyType.keySet()) {
		    energyTypeData.add(energyTypeData.size(), energyTypeEnum);
		}
	    } else {
		for (EnergyTypeEnum energyTypeEnum : regroupHashByEnergyType.keySet()) {
		    energyTypeData.add(energyTypeData.size(), energyTypeEnum);
		}
	    }
	    // Sorting by localEnergyTypeId gives a stable display order, since HashMap key order is
	    // undefined.
	    Collections.sort(energyTypeData, new Comparator<MultiEnergySynthesis.EnergyTypeEnum>() {

		@Override
		public int compare(EnergyTypeEnum lhs, EnergyTypeEnum rhs) {
		    if (lhs.localEnergyTypeId < rhs.localEnergyTypeId) {
			return -1;
		    } else if (lhs.localEnergyTypeId > rhs.localEnergyTypeId) {
			return 1;
		    } else {
			return 0;
		    }
		}
	    });

	    HashMap<MultiEnergySynthesis.EnergyTypeEnum, EnergySynthesis> energyTypesGlobal = new HashMap<MultiEnergySynthesis.EnergyTypeEnum, EnergySynthesis>();
	    ArrayList<MultiEnergySynthesis.EnergyTypeEnum> energyTypes = new ArrayList<MultiEnergySynthesis.EnergyTypeEnum>();
	    // Walking the sorted types fills both synthesis lists in the same order; a type missing
	    // from one map is just skipped in that list, so the two lists may differ in length.
	    for (EnergyTypeEnum energyTypeEnum : energyTypeData) {
		energyTypes.add(energyTypeEnum);

		if (usageHashByEnergyType.containsKey(energyTypeEnum)) {
		    GatheringEnergySynthesis _usageGathering = usageHashByEnergyType.get(energyTypeEnum);
		    usageEnergySynthesisData.add(_usageGathering);
		    energyTypesGlobal.put(energyTypeEnum, _usageGathering.getGlobal());
		}
		if (regroupHashByEnergyType.containsKey(energyTypeEnum)) {
		    GatheringEnergySynthesis _regroupementGathering = regroupHashByEnergyType.get(energyTypeEnum);
		    regroupementEnergySynthesisData.add(_regroupementGathering);
		}
	    }

	    // The default is the first usage item. The loop then looks for the item whose unit matches
	    // the fragment's current energyTypeEnum: for example, with GAS selected and items in Wh
	    // then m³, the second item is chosen.
	    GatheringEnergySynthesis currentItem = usageEnergySynthesisData.get(0);
	    for (GatheringEnergySynthesis iterator : usageEnergySynthesisData) {
		if (iterator.getGlobal().getConsumption().getUnit() == UnitEnum.WATT_HOUR
			&& energyTypeEnum == EnergyTypeEnum.ELECTRIC) {
		    currentItem = iterator;
		    break;
		}
		if (iterator.getGlobal().getConsumption().getUnit() == UnitEnum.LITER
			&& energyTypeEnum == EnergyTypeEnum.WATER) {
		    currentItem = iterator;
		    break;
		}
		if (iterator.getGlobal().getConsumption().getUnit() == UnitEnum.GAS_CUBIC_METER
			&& energyTypeEnum == EnergyTypeEnum.GAS) {
		    currentItem = iterator;
		    break;
		}
	    }

	    // The model is refreshed before the selection is set, so the selected item belongs to the
	    // adapter's new list.
	    energyAdapter.setModel(usageEnergySynthesisData);
	    energyDropDown.setSelectedItem(currentItem);
	    // The chosen item goes through the same path as a user selection, so the content fragment
	    // is rebuilt after every load.
	    onSelectionChange(currentItem);

	}

    }

    /**
     * Current energy type, first taken from the arguments and then set by onSelectionChange from
     * the selected item's unit.
     */
    private EnergyTypeEnum energyTypeEnum;

    @Override
    public void setUsageDisplay(int position, boolean isUsage) {
	// A new adapter over the same list applies the display mode, and the choice is saved as the
	// house's preference.
	DisplayMode mode = isUsage ? DisplayMode.USAGE : DisplayMode.GATHERING;
	EnergyDropDownAdapter tmpAdapter = new EnergyDropDownAdapter(getActivity(), usageEnergySynthesisData, mode);
	energyDropDown.setDropdownAdapter(tmpAdapter);
	storeIsUsageDisplayMode(isUsage);
    }

    private boolean getIsUsageDisplayMode() {
	// Usage mode is the default when nothing is stored yet.
	return getStoredModeDisplayFor(isUsageDisplayKey, true);
    }

    private void storeIsUsageDisplayMode(boolean is) {
	setStoredModeDisplayFor(isUsageDisplayKey, is);
    }

    /**
     * String key for store the display mode (usage or gathering) between sessions. See
     * {@link #getIsUsageDisplayMode()} and {@link #storeIsUsageDisplayMode(boolean)}.
     */
    private static final String ENERGY_POPUP_PREFS = "energy_popup_prefs";
    /**
     * Concatenated with ENERGY_POPUP_PREFS to form the preference key, stored per house id.
     */
    private static final String isUsageDisplayKey = "isUsageDisplayMode";

    private boolean getStoredModeDisplayFor(String prefKey, boolean defaultValue) {
	Server currentHouse = ServicesContext.getInstance().currentHouse;
	// With no current house the result is true, whatever defaultValue is passed.
	boolean ret = true;
	if (currentHouse != null) {
	    ret = EnergyTabPrefHolder.getDisplayMode(ENERGY_POPUP_PREFS + prefKey, currentHouse.id, defaultValue);
	}
	return ret;
    }

    private void setStoredModeDisplayFor(String prefKey, boolean value) {
	Server currentHouse = ServicesContext.getInstance().currentHouse;
	// With no current house nothing is stored.
	if (currentHouse != null) {
	    EnergyTabPrefHolder.setDisplayMode(ENERGY_POPUP_PREFS + prefKey, currentHouse.id, value);
	}
    }

    @Override
    public void onSelectionChange(GatheringEnergySynthesis item) {
	boolean isUsage = true;
	// The energy type comes from the unit of the item's global consumption: watt-hour means
	// electric, liter means water, gas cubic meter means gas; any other unit throws.
	switch (item.getGlobal().getConsumption().getUnit()) {
	case WATT_HOUR:
	    energyTypeEnum = EnergyTypeEnum.ELECTRIC;
	    break;
	case LITER:
	    energyTypeEnum = EnergyTypeEnum.WATER;
	    break;
	case GAS_CUBIC_METER:
	    energyTypeEnum = EnergyTypeEnum.GAS;
	    break;
	default:
	    throw new IllegalStateException("unknow unit, no energytype matching");
	}
	// Before the first load only energyTypeEnum changes; no content fragment is shown yet.
	if (usageHashByEnergyType == null) {
	    return;
	}
	if (item != null) {
	    isUsage = getIsUsageDisplayMode();
	    // The stored usage preference holds only when this type has usage data; otherwise
	    // gathering mode is used.
	    if (isUsage && (usageHashByEnergyType.get(energyTypeEnum).getData() == null || usageHashByEnergyType.get(energyTypeEnum).getData().isEmpty())) {
		// data is not available for this energy type, we forbid the switch to usage mode
		isUsage = false;
	    }
	}
	// Since setUsageDisplay also saves the flag, a forced switch to gathering mode is stored as
	// the preference too.
	setUsageDisplay(0, isUsage);
	GatheringEnergySynthesis usageGatheringEnergySynthesis = getCurrentUsages();
	GatheringEnergySynthesis regroupGatheringEnergySynthesis = getCurrentGatherings();

	DisplayMode mode = isUsage ? DisplayMode.USAGE : DisplayMode.GATHERING;
	EnergyDropDownAdapter tmpAdapter = new EnergyDropDownAdapter(getActivity(), usageEnergySynthesisData, mode);
	energyDropDown.setDropdownAdapter(tmpAdapter);

	// The content fragment receives the mode, the type and both syntheses for that type; either
	// synthesis may be null when its map lacks the type.
	displaySynthesisFragment(EnergyPopupContentFragment.newInstance(isUsage, energyTypeEnum,
		usageGatheringEnergySynthesis, regroupGatheringEnergySynthesis));
    }

    private void displaySynthesisFragment(Fragment fragment) {
	// Remove and add go in one transaction, so the content area never holds two synthesis
	// fragments at once.
	FragmentTransaction tran = getChildFragmentManager().beginTransaction();
	if (oldFragment != null) {
	    tran.remove(oldFragment);
	}
	tran.add(R.id.energy_content_tab, fragment);
	tran.commit();

	oldFragment = fragment;
    }

    private GatheringEnergySynthesis getCurrentUsages() {
	GatheringEnergySynthesis gatheringEnergySynthesis = null;
	// The result is null when the map is empty and also when it has no entry for the current type.
	if (usageHashByEnergyType.size() > 0) {
	    gatheringEnergySynthesis = usageHashByEnergyType.get(energyTypeEnum);
	}
	return gatheringEnergySynthesis;
    }

    private GatheringEnergySynthesis getCurrentGatherings() {
	GatheringEnergySynthesis gatheringEnergySynthesis = null;
	// Same rule for the regroup map: null when it is empty or has no entry for the current type.
	if (regroupHashByEnergyType.size() > 0) {
	    gatheringEnergySynthesis = regroupHashByEnergyType.get(energyTypeEnum);
	}
	return gatheringEnergySynthesis;
    }
}
