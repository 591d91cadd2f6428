/*
 * Builds a vertical panel with a title and two drop-down lists offering the same choices: a
 * leading null entry shown as "none", then every Device the items service returns for the measure
 * history type, except the shown device matched by id. setMeasureDataObject must come before init,
 * since init reads the shown device to leave it out, and init must come before initSelection,
 * which searches the list init fills. Selections are read and written as measure ids taken from
 * each device's metadata under the history type's metadata id.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of up to two devices, with the same measure as the shown device, whose measures are
 * drawn beside it. A device is given by its measure id; "none" is null.
 */
public class MeasureSettingsCompareView extends LinearLayout {

	/**
	 * Both lists get adapters over the same devices list, built in init.
	 */
	private final DropDownList<Device> device1List;
	private final DropDownList<Device> device2List;
	private RelativeLayout rootLayout;
	/**
	 * The device whose chart is shown; init leaves it out of the choices, so it must be set first.
	 */
	private Device measureDevice;
	private MeasureHistoryType measureHistoryType;
	/**
	 * Position 0 is always null, the "none" row; init clears and refills it on each call.
	 */
	private final List<Device> devices = new ArrayList<Device>();

	public MeasureSettingsCompareView(Context context) {
		this(context, null);
	}

	public MeasureSettingsCompareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(R.string.measure_DisplayMode_Comparison);
		addView(title);
		device1List = new DropDownList<Device>(context);
		device2List = new DropDownList<Device>(context);
		addView(device1List, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(device2List, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Layout over which lists may be shown. */
	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	public void setMeasureDataObject(Device device) {
		this.measureDevice = device;
	}

	/**
	 * Fills both lists with "none" and the other devices having this measure.
	 */
	public void init(ItemsService itemsService, MeasureHistoryType measureHistoryType) {
		this.measureHistoryType = measureHistoryType;
		devices.clear();
		// The null entry comes first, so "none" is the first row even when no other device
		// qualifies.
		devices.add(null);
		if (itemsService != null && measureHistoryType != null) {
			List<DataObject> list = itemsService.getMeasureList(measureHistoryType);
			if (list != null) {
				for (DataObject dataObject : list) {
					// Only Device instances pass; with no shown device set, every device of the
					// list is kept.
					if (dataObject instanceof Device && (measureDevice == null || !dataObject.id.equals(measureDevice.id))) {
						devices.add((Device) dataObject);
					}
				}
			}
		}
		device1List.setDropdownAdapter(new DeviceAdapter(getContext(), devices));
		device2List.setDropdownAdapter(new DeviceAdapter(getContext(), devices));
	}

	/** Selects the configuration's comparison devices. */
	public void initSelection(MeasureConfiguration configuration) {
		// An id that is null or not found gives null, the same value as the "none" entry.
		device1List.setSelectedItem(findDevice(configuration.comparisonDevice1));
		device2List.setSelectedItem(findDevice(configuration.comparisonDevice2));
	}

	public Integer getComparisonDevice1() {
		return getMeasureId(device1List.getSelectedItem());
	}

	public Integer getComparisonDevice2() {
		return getMeasureId(device2List.getSelectedItem());
	}

	private Device findDevice(Integer measureId) {
		if (measureId != null) {
			for (Device device : devices) {
				// getMeasureId(null) is null, so the "none" entry never matches; the first device
				// whose metadata holds "12" or " 12 " wins for id 12.
				if (measureId.equals(getMeasureId(device))) {
					return device;
				}
			}
		}
		return null;
	}

	private Integer getMeasureId(Device device) {
		// Without a history type there is no metadata key, so every device reads as null.
		if (device == null || measureHistoryType == null) {
			return null;
		}
		String value = device.metadata.get(measureHistoryType.metadata.id);
		try {
			// Trimming accepts surrounding spaces, e.g. " 42 " gives 42; "4x" throws and gives
			// null.
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		device1List.setEnabled(enabled);
		device2List.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}

	/** A disabled view keeps the touches from its lists. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true while disabled makes this view take the touch stream, so the lists get no
		// taps.
		return !isEnabled() || super.onInterceptTouchEvent(ev);
	}

	/** Rows: device name, or "none". */
	private static class DeviceAdapter extends DomoveaDropdownAdapter<Device> {

		DeviceAdapter(Context context, List<Device> devices) {
			super(context, devices);
		}

		@Override
		protected void fillCellView(int position, View view) {
			TextView text = (TextView) view.findViewById(R.id.text);
			Device device = uiModel.get(position);
			// A null row is the "none" entry added first by init.
			text.setText(device == null ? ctx.getString(R.string.measure_reference_period_combobox_custom_none) : device.objectName);
		}
	}
}
