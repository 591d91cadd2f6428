/*
 * Shows candidate favorites as rows with an add icon, and fills each row from its model's data
 * object, icon and description. Clicking a row slides it out to the right. When that animation
 * ends, the model is dropped from the inherited dataObjectList, its command runs on a new thread
 * and the list redraws. getItemId simply returns the position.
 */
package com.welvera.android.domovea.ui.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;

/**
 * Adapter to add favorites
 */
public class AddFavoritesAdapter extends AbstractFavoritesAdapter {

    public AddFavoritesAdapter(Context ctx, IconUtils iconUtils) {
        super(ctx, iconUtils);
    }

    /**
     * getCount, getItem and getItemId all read the inherited dataObjectList directly, so they
     * reflect a removal the moment the list changes, before the views are refreshed.
     */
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
    protected void prepareCellView(CellHolder cellHolder, final int position) {
        // set layout visibility
        cellHolder.addItem.setVisibility(View.GONE);
        cellHolder.deviceLayout.setVisibility(View.VISIBLE);

        // set action image
        cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);
        cellHolder.slideImage.setVisibility(View.GONE);

        // set data object values
        final ModifyFavoriteModel modifyFavoriteModel = dataObjectList.get(position);
        iconUtils.asyncloadDataObjectIcon(modifyFavoriteModel.dataObject, cellHolder.deviceImage);
        cellHolder.deviceName.setText(modifyFavoriteModel.dataObject.objectName);
        cellHolder.deviceDescription.setText(modifyFavoriteModel.getDescription());

        // set dividers
        if (position == 0) {
            // Because of the else-if, a one-row list gets only the top divider: position 0 matches
            // the first branch, so the last-row check is never reached.
            cellHolder.topDivider.setVisibility(View.VISIBLE);
        } else if (position == (getCount() - 1)) {
            cellHolder.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        final ModifyFavoriteModel clickedModel = dataObjectList.get(position);
        Animation swipeReveal = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_right);
        swipeReveal.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The model is removed only once the slide-out animation has ended, so the row
                // stays visible while it slides; the model is the one captured when the row was
                // clicked, and nothing is done if it has already been removed.
                if (!dataObjectList.remove(clickedModel)) {
                    return;
                }
                ModifyFavoriteModel modifyFavoriteModel = clickedModel;
                // The command runs off the UI thread and notifyDataSetChanged is called right
                // after starting it, so the row disappears without waiting for the command to
                // finish.
                new Thread(modifyFavoriteModel.command).start();
                notifyDataSetChanged();
            }
        });
        view.startAnimation(swipeReveal);
    }

}
