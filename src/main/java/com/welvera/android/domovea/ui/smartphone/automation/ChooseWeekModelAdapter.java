/*
 * Adapts a list of week models to rows that show a color swatch and a localized name. It also
 * serves as the list's click listener, passing the clicked model to the ChooseWeekModelAction it
 * was built with.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

public class ChooseWeekModelAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {
	
	private static final String TAG = ChooseWeekModelAdapter.class.getSimpleName();
	
	private final List<WeekModel> weekModelList;
	private final ChooseWeekModelAction chooseWeekModelAction;
	
	public ChooseWeekModelAdapter(Context context, List<WeekModel> weekModelList, ChooseWeekModelAction chooseWeekModelAction) {
		super(context);
		this.weekModelList = weekModelList;
		this.chooseWeekModelAction = chooseWeekModelAction;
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
		// The position serves as the id, so ids are stable only while the list order stays fixed.
		return position;
	}
	
	public class ViewHolder{
		public GradientDrawable color;
		public TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		ViewHolder viewHolder;
		if (item == null) {
			// Rows are inflated only when no recycled view is given; the ViewHolder tag spares
			// repeated findViewById calls.
			item = inflater.inflate(R.layout.smartphone_automation_chooseweekmodel_list_item, null);
			viewHolder = new ViewHolder();
			// mutate() gives this row its own drawable state, so setting its color does not
			// recolor other views that share the same background resource.
			viewHolder.color = (GradientDrawable)item.findViewById(R.id.color_view).getBackground().mutate();
			viewHolder.text = (TextView)item.findViewById(R.id.text_view);
			item.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) item.getTag();
		}
		
		WeekModel weekModel = (WeekModel) getItem(position);
		viewHolder.color.setColor(weekModel.weekColor);
		viewHolder.text.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));
		
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// With no action set, a click only logs a warning.
		if (chooseWeekModelAction != null) {
			WeekModel weekModel = (WeekModel) getItem(position);
			chooseWeekModelAction.run(weekModel);
        } else {
        	Log.w(TAG, "chooseWeekModelAction not defined");
        }		
	}
}
