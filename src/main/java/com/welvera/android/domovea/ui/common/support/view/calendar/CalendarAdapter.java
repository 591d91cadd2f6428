/*
 * Maps each flat grid position onto the model's rows of seven day cells and binds the cell view to
 * that CalendarDayModel. getCount and getItem both read model.cellModel, and setModel swaps the
 * whole month and notifies observers, which is how a CalendarView registered on this adapter
 * refreshes its header. Cell views are recycled through a CellViewHolder tag, so getView sets or
 * resets every property it touches on each call.
 */
package com.welvera.android.domovea.ui.common.support.view.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.Calendar;

/**
 * The cells of a CalendarModel, row after row: each shows its day number on its background with
 * a mark in the colour of its week model. When selectedDateActivated is set, the picked day is
 * highlighted.
 */
public class CalendarAdapter extends DomoveaAdapter {

	public static final int COLUMNS = 7;

	private final boolean selectedDateActivated;
	private CalendarModel model;

	public CalendarAdapter(Context ctx, boolean selectedDateActivated) {
		super(ctx);
		this.selectedDateActivated = selectedDateActivated;
	}

	public CalendarModel getModel() {
		return model;
	}

	public void setModel(CalendarModel model) {
		this.model = model;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (model == null || model.cellModel == null) {
			return 0;
		}
		// Rows times seven: the 6-row month gives 42 cells. Every row is assumed to hold COLUMNS
		// cells.
		return model.cellModel.length * COLUMNS;
	}

	@Override
	public CalendarDayModel getItem(int position) {
		// Row is position / 7 and column position % 7, so position 9 is row 1, column 2. Relies on
		// position being below getCount, which also means a model is set.
		return model.cellModel[position / COLUMNS][position % COLUMNS];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class CellViewHolder {
		public TextView dayText;
		public View weekColorView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_support_view_calendar_cell, null);
			holder = new CellViewHolder();
			holder.dayText = (TextView) convertView.findViewById(R.id.calendar_day_text);
			holder.weekColorView = convertView.findViewById(R.id.calendar_week_color);
			convertView.setTag(holder);
		} else {
			holder = (CellViewHolder) convertView.getTag();
		}
		CalendarDayModel dayModel = getItem(position);
		Calendar day = Calendar.getInstance();
		day.setTime(dayModel.date);
		holder.dayText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		// The else branch clears the background, so a recycled view does not keep the previous
		// day's background.
		if (dayModel.backgroundResourceId != 0) {
			convertView.setBackgroundResource(dayModel.backgroundResourceId);
		} else {
			convertView.setBackgroundResource(0);
		}
		// A colour of 0 means no week mark; INVISIBLE keeps the mark's space in the cell layout.
		if (dayModel.color != 0) {
			GradientDrawable mark = new GradientDrawable();
			mark.setShape(GradientDrawable.RECTANGLE);
			mark.setColor(dayModel.color);
			holder.weekColorView.setBackgroundDrawable(mark);
			holder.weekColorView.setVisibility(View.VISIBLE);
		} else {
			holder.weekColorView.setVisibility(View.INVISIBLE);
		}
		// The picked day is highlighted only when the adapter was built with
		// selectedDateActivated.
		boolean selected = selectedDateActivated && dayModel.isSelected;
		// activated, not selected: in touch mode the grid clears its cells' selected state
		convertView.setActivated(selected);
		holder.dayText.setTextColor(ctx.getResources().getColor(selected ? R.color.calendar_day_selected_text
				: R.color.calendar_day_text));
		// Reset on every bind: a null listener also makes the cell not clickable, so a recycled
		// view drops the earlier cell's click.
		convertView.setOnClickListener(dayModel.cellOnClickListener);
		convertView.setClickable(dayModel.cellOnClickListener != null);
		return convertView;
	}
}
