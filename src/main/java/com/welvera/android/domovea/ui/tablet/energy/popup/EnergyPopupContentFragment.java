/*
 * Builds one fragment from arguments that carry the display choice, the energy type and two
 * syntheses, one for usages and one for gatherings. onCreate reads them back, and a saved display
 * choice wins over the argument. onCreateView binds the header, footer, empty text and list
 * adapter, then a single refresh renders the chosen display. Each switch click flips the choice,
 * renders again and reports the change to the parent fragment, or else to the activity. The views
 * and the adapter exist only after onCreateView, so refresh must not run before it.
 */
package com.welvera.android.domovea.ui.tablet.energy.popup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.smartphone.energy.EnergyCellsUtil;
import com.welvera.android.domovea.ui.smartphone.energy.MultiEnergyAdapter;
import com.welvera.android.domovea.ui.tablet.energy.IEnergySynthesisDelegate;

/**
 * Content of the tablet energy synthesis for one energy: the global consumption and cost of the
 * group, the list of the usages or of the gatherings, the gatherings' total, and a button that
 * switches between usages and gatherings (told to the hosting IEnergySynthesisDelegate).
 */
public class EnergyPopupContentFragment extends Fragment {

	/**
	 * These keys serve both the arguments and the saved state, so a saved choice is read under the
	 * same name as the initial one.
	 */
	private static final String IS_USAGE_KEY = "isUsage";
	private static final String ENERGY_TYPE_KEY = "energyType";
	private static final String USAGES_KEY = "usages";
	private static final String GATHERINGS_KEY = "gatherings";

	/**
	 * True shows usages and false shows gatherings; the switch button and the empty-data fallback
	 * change it, and it is saved across recreation.
	 */
	private boolean isUsage;
	private MultiEnergySynthesis.EnergyTypeEnum energyType;
	private GatheringEnergySynthesis usages;
	private GatheringEnergySynthesis gatherings;

	private MultiEnergyAdapter adapter;
	private MultiEnergyAdapter.EnergyCellHolder headerHolder;
	private MultiEnergyAdapter.EnergyCellHolder footerHolder;
	private View footerLayout;
	private Button switchButton;
	private TextView emptyText;

	/**
	 * The syntheses and the enum travel as Parcelables in the arguments, so the system can
	 * recreate the fragment from them alone; null syntheses are accepted and later count as no
	 * data.
	 */
	public static EnergyPopupContentFragment newInstance(boolean isUsage, MultiEnergySynthesis.EnergyTypeEnum energyType,
			GatheringEnergySynthesis usages, GatheringEnergySynthesis gatherings) {
		EnergyPopupContentFragment fragment = new EnergyPopupContentFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_USAGE_KEY, isUsage);
		args.putParcelable(ENERGY_TYPE_KEY, energyType);
		args.putParcelable(USAGES_KEY, usages);
		args.putParcelable(GATHERINGS_KEY, gatherings);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing argument defaults to the usage display.
		isUsage = args.getBoolean(IS_USAGE_KEY, true);
		energyType = args.getParcelable(ENERGY_TYPE_KEY);
		usages = args.getParcelable(USAGES_KEY);
		gatherings = args.getParcelable(GATHERINGS_KEY);
		// After recreation the user's last choice replaces the argument, while the data always
		// come from the arguments.
		if (savedInstanceState != null) {
			isUsage = savedInstanceState.getBoolean(IS_USAGE_KEY, isUsage);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_USAGE_KEY, isUsage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tablet_energy_popup_content_fragment, container, false);

		headerHolder = new MultiEnergyAdapter.EnergyCellHolder();
		EnergyCellsUtil.setCellHolder(headerHolder, v.findViewById(R.id.energy_content_header));
		footerLayout = v.findViewById(R.id.energy_content_footer);
		footerHolder = new MultiEnergyAdapter.EnergyCellHolder();
		EnergyCellsUtil.setCellHolder(footerHolder, footerLayout);
		emptyText = (TextView) v.findViewById(R.id.energy_content_empty);

		ListView list = (ListView) v.findViewById(R.id.energy_content_list);
		adapter = new MultiEnergyAdapter(getActivity(), getResources(), list);

		switchButton = (Button) v.findViewById(R.id.energy_content_switch);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The choice is flipped before refresh so that the list, footer and button follow
				// it; the delegate is told afterwards, always with position 0.
				isUsage = !isUsage;
				refresh();
				IEnergySynthesisDelegate delegate = getDelegate();
				if (delegate != null) {
					delegate.setUsageDisplay(0, isUsage);
				}
			}
		});

		// a display without data falls back to the other one
		if (isUsage && !hasData(usages) && hasData(gatherings)) {
			// For example, usages with an empty data list and gatherings with two entries turn a
			// usage choice into the gathering display; with both empty the choice stays and
			// refresh shows the empty text. This fallback is not reported to the delegate.
			isUsage = false;
		} else if (!isUsage && !hasData(gatherings) && hasData(usages)) {
			isUsage = true;
		}
		refresh();
		return v;
	}

	public boolean isUsageDisplayed() {
		return isUsage;
	}

	/**
	 * The parent fragment is preferred over the activity; with neither implementing the interface
	 * the result is null, and a switch stays local.
	 */
	private IEnergySynthesisDelegate getDelegate() {
		if (getParentFragment() instanceof IEnergySynthesisDelegate) {
			return (IEnergySynthesisDelegate) getParentFragment();
		}
		if (getActivity() instanceof IEnergySynthesisDelegate) {
			return (IEnergySynthesisDelegate) getActivity();
		}
		return null;
	}

	/**
	 * A null synthesis, null data and an empty data list all count as no data.
	 */
	private static boolean hasData(GatheringEnergySynthesis synthesis) {
		return synthesis != null && synthesis.getData() != null && !synthesis.getData().isEmpty();
	}

	/**
	 * The mode and energy type are set before the synthesis, and notifyDataSetChanged runs before
	 * the header, footer and empty text read the adapter's global synthesis and count.
	 */
	private void refresh() {
		GatheringEnergySynthesis shown = isUsage ? usages : gatherings;
		adapter.setDisplayMode(isUsage ? MultiEnergyAdapter.USAGE_DISPLAY_MODE : MultiEnergyAdapter.REGROUPEMENT_DISPLAY_MODE);
		if (energyType != null) {
			adapter.switchEnergyDisplayed(energyType);
		}
		adapter.setCurrentGatheringEnergySynthesis(shown);
		adapter.notifyDataSetChanged();

		headerHolder.setEnergySynthesis(adapter.getGlobalEnergySynthesis());
		// The total footer shows only in the gathering display, with a total and at least two
		// rows: one row hides it and two rows show it.
		if (!isUsage && shown != null && shown.getTotal() != null && adapter.getCount() > 1) {
			footerLayout.setVisibility(View.VISIBLE);
			footerHolder.setEnergySynthesis(shown.getTotal());
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

		// The button names the other display and is disabled when that display has no data, so the
		// user cannot switch to an empty list.
		switchButton.setText(isUsage ? R.string.energy_show_gatherings : R.string.energy_show_usages);
		switchButton.setEnabled(hasData(isUsage ? gatherings : usages));
	}
}
