/*
 * Shows candidate favorites grouped under category header rows, and turns a tap on an item row
 * into adding that favorite. Header rows and item rows share one layout. prepareCellView shows
 * either the category name or the device block, depending on isCategory. A tap slides the item row
 * out. When the slide ends, the item is removed from the list along with its header if that header
 * is left empty. The model's command then runs on a new thread and the list is refreshed.
 */
package com.welvera.android.domovea.ui.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddByCategoryFavoritesAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener {
    /**
     * Header models and item models in display order. Header models carry a category but no data
     * object or command.
     */
    protected final List<ModifyFavoriteModel> dataObjectList = new ArrayList<ModifyFavoriteModel>();
    private final IconUtils iconUtils;

    public AddByCategoryFavoritesAdapter(Context context, IconUtils iconUtils) {
        super(context);

        this.iconUtils = iconUtils;
    }

    public void setModel(List<ModifyFavoriteModel> model) {
        dataObjectList.clear();
        dataObjectList.addAll(model);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift as rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder cellHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.common_favorites_category_cell, null);
            cellHolder = new CellHolder();
            cellHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            cellHolder.deviceLayout = convertView.findViewById(R.id.device_layout);
            cellHolder.actionImage = (ImageView) convertView.findViewById(R.id.action_image);
            cellHolder.deviceImage = (ImageView) convertView.findViewById(R.id.device_image);
            cellHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            cellHolder.deviceDescription = (TextView) convertView.findViewById(R.id.device_description);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        prepareCellView(cellHolder, position);
        return convertView;
    }

    /**
     * A recycled row may have been the other kind, so each branch sets the visibility of every
     * part it uses.
     */
    protected void prepareCellView(final CellHolder cellHolder, int position) {
        ModifyFavoriteModel model = dataObjectList.get(position);
        if (model.isCategory) {
            cellHolder.categoryName.setVisibility(View.VISIBLE);
            cellHolder.deviceLayout.setVisibility(View.GONE);
            cellHolder.actionImage.setVisibility(View.GONE);
            cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);
            cellHolder.categoryName.setText(model.category.getNameResourceId());
        } else {
            // Skips the asynchronous icon load when the layout has no device image view.
            if (cellHolder.deviceImage != null) {
                iconUtils.asyncloadDataObjectIcon(model.dataObject, cellHolder.deviceImage);
            }
            cellHolder.categoryName.setVisibility(View.GONE);
            cellHolder.deviceLayout.setVisibility(View.VISIBLE);
            cellHolder.actionImage.setVisibility(View.VISIBLE);
            cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);
            cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);
            cellHolder.deviceName.setText(model.dataObject.objectName);
            // A blank or whitespace-only description hides the line instead of leaving an empty
            // row.
            String description = model.getDescription();
            if(description == null || "".equals(description.trim())) {
            	cellHolder.deviceDescription.setVisibility(View.GONE);
            } else {
            	cellHolder.deviceDescription.setVisibility(View.VISIBLE);
            	cellHolder.deviceDescription.setText(description);
            }
        }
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
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ModifyFavoriteModel model = dataObjectList.get(position);
        // Taps on header rows do nothing.
        if(!model.isCategory) {
            // Removal waits for the animation to end, so the row is not dropped while it is still
            // sliding.
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				// The row's index is looked up again here, as the list may have changed while
				// the animation ran. A row that is already gone is skipped.
				@Override
				public void onAnimationEnd(Animation animation) {
                    int current = dataObjectList.indexOf(model);
                    if (current < 0) {
                        return;
                    }
                    // drop the category header when its last item is removed
                    if (dataObjectList.get(current - 1).isCategory && (dataObjectList.size() == current + 1 || dataObjectList.get(current + 1).isCategory)) {
                        dataObjectList.remove(current - 1);
                    }
                    // Removes by value rather than by current, because deleting the header has
                    // shifted the item down one place. Example: in [Lights, Lamp, Shutters,
                    // Blind], tapping Lamp at index 1 first removes Lights, since index 2 is a
                    // header, leaving [Shutters, Blind].
                    dataObjectList.remove(model);
                    // The command runs off the UI thread. The row is already gone from the list
                    // whether or not the add succeeds.
                    new Thread(model.command).start();
                    notifyDataSetChanged();
				}
            });
            view.startAnimation(animation);
        }
    }

    public static class CellHolder {
        TextView categoryName;
        View deviceLayout;
        ImageView actionImage;
        ImageView deviceImage;
        TextView deviceName;
        TextView deviceDescription;
    }
}
