/*
 * Renders a list of house-status choices and runs the chosen one's command when a row is tapped.
 * setModel replaces the held rows with the given list's items and refreshes the list. getView
 * fills recycled cells with the label, an icon loaded asynchronously through the row's IconUtils,
 * and a check mark for the selected row. A click starts the row's command on a new thread, then
 * posts the goBack runnable.
 */
package com.welvera.android.domovea.ui.common.status;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatusesAdapter extends DomoveaAdapter implements ListAdapter, OnItemClickListener{

	/**
	 * The adapter owns this list, and setModel copies items into it, so later changes to the
	 * caller's list are not seen.
	 */
	private final List<HouseStatusModel> dataObjectList = new ArrayList<HouseStatusModel>();
	private final Runnable goBack;
	
	public StatusesAdapter(Context ctx, Runnable goBack) {
		super(ctx);
		this.goBack = goBack;
	}
	
	public void setModel(List<HouseStatusModel> model){
		dataObjectList.clear();
		dataObjectList.addAll(model);

		StatusesAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataObjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A single cell layout serves every row, so the type is always 0 and the type count is 1.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder statusPartViewHolder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.smartphone_status_housestatus_cell, null);
			statusPartViewHolder = new CellHolder();
			statusPartViewHolder.nameView = (TextView)convertView.findViewById(R.id.house_status_name);
			statusPartViewHolder.imageView = (ImageView)convertView.findViewById(R.id.house_status_image);
			statusPartViewHolder.selectedView = (ImageView)convertView.findViewById(R.id.house_status_checked);
			convertView.setTag(statusPartViewHolder);
		}else{
			statusPartViewHolder = (CellHolder)convertView.getTag();
		}
		
		HouseStatusModel model = dataObjectList.get(position);
		
		statusPartViewHolder.nameView.setText(model.label);
		
		Integer imageId = model.defaultImageId;
		if(imageId==null){//No image, so text only
			statusPartViewHolder.imageView.setVisibility(View.GONE);
		}else{//There is an image
			// Visibility is set on every bind because cells are recycled and may still carry the
			// previous row's state.
			statusPartViewHolder.imageView.setVisibility(View.VISIBLE);
			model.iconUtils.asyncloadDataObjectIcon(model.iconPath, model.defaultImageId, statusPartViewHolder.imageView);
		}
		
		if(model.isSelected){
			statusPartViewHolder.selectedView.setVisibility(View.VISIBLE);
			statusPartViewHolder.selectedView.setImageResource(R.drawable.buttons_b_boxcheckpic);		
		}else{
			// The check mark is hidden explicitly so a cell recycled from a selected row does not
			// keep it.
			statusPartViewHolder.selectedView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public static class CellHolder{
		TextView nameView;
		ImageView imageView;
		ImageView selectedView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HouseStatusModel model = dataObjectList.get(position);
		Runnable command = model.command;

		//The command runs on a separate thread that is not joined, so it is not guaranteed to complete.
		new Thread(command).start();
		// goBack is posted rather than called, so it runs after this click callback returns, on
		// the looper of the thread handling the click.
		new Handler().post(goBack);
	}
}
