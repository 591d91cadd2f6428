/*
 * Feeds a list view with week models, each row showing a colour swatch, a name and a description.
 * A row is inflated once and its views are cached in a ViewHolder kept as the row's tag; a
 * recycled row reuses that holder and is only refilled. Each bind also replaces the row's click
 * listener, so a tap always opens AutomationChangeWeekFragment for the model that row shows now.
 */
package com.welvera.android.domovea.ui.tablet.automation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * Legend of the calendar on tablets: each week model with its colour, name and description. A
 * click on one opens the dialog that applies it to a range of days, from today.
 */
public class WeekModelAdapter extends DomoveaAdapter {

	/**
	 * Held as given and read by position on every call, so it must not change without the list
	 * being told.
	 */
	private final List<WeekModel> weekModelList;
	private final FragmentManager fragmentManager;

	public WeekModelAdapter(Context context, List<WeekModel> weekModelList, FragmentManager fragmentManager) {
		super(context);
		this.weekModelList = weekModelList;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return weekModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return weekModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return weekModelList.get(position).id;
	}

	public static class ViewHolder {
		public GradientDrawable color;
		public TextView name;
		public TextView description;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is built and tagged with its holder, while a recycled row only gives back the
		// holder it was tagged with.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tablet_automation_weekmodel_list_item, null);
			holder = new ViewHolder();
			// The background is mutated because drawables inflated from the same resource share
			// state, so without this setting one row's colour would recolour every swatch.
			holder.color = (GradientDrawable) convertView.findViewById(R.id.color_view).getBackground().mutate();
			holder.name = (TextView) convertView.findViewById(R.id.text_view);
			holder.description = (TextView) convertView.findViewById(R.id.description_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WeekModel weekModel = weekModelList.get(position);
		holder.color.setColor(weekModel.weekColor);
		holder.name.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));
		holder.description.setText(weekModel.description);
		// The listener is replaced on every bind; otherwise a recycled row would keep opening the
		// model it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start day is read when the row is tapped, not when it was bound.
				AutomationChangeWeekFragment.newInstance(weekModel.id, Calendar.getInstance())
						.show(fragmentManager, "AutomationChangeWeekFragment");
			}
		});
		return convertView;
	}
}
