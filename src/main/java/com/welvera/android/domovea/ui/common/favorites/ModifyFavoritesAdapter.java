package com.welvera.android.domovea.ui.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;

/**
 * Adapter to modify favorites
 */
public class ModifyFavoritesAdapter extends AbstractFavoritesAdapter {

    /**
     * Value of deleteModePosition when no row shows its delete button; -1 is never a valid adapter
     * position.
     */
    public static final int NO_DELETE_MODE = -1;
    /**
     * Kept as a tag on the action image so a rebound cell knows whether its icon was left rotated;
     * the tag travels with the recycled view, not with the row.
     */
    private enum RotationState { HORIZONTAL, VERTICAL };

    /**
     * Position of the single row currently in delete mode; at most one row is in delete mode at a
     * time.
     */
    private int deleteModePosition = NO_DELETE_MODE;
    private ListView listView = null;

    public ModifyFavoritesAdapter(Context ctx, IconUtils iconUtils, ListView listView) {
        super(ctx, iconUtils);
        this.listView = listView;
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
    protected void prepareCellView(final CellHolder cellHolder, final int position) {
        final ModifyFavoriteModel modifyFavoriteModel = dataObjectList.get(position);

        // set layout visibility
        cellHolder.addItem.setVisibility(View.GONE);
        cellHolder.deviceLayout.setVisibility(View.VISIBLE);

        // set action image
        cellHolder.actionImage.setImageResource(R.drawable.buttons_b_remove);
        // add listener
        cellHolder.actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCellSwipe(position);
            }
        });
        // manage rotation
        final RotationState rotationState = (RotationState) cellHolder.actionImage.getTag(R.id.image_rotation_state);
        if ( rotationState == null || RotationState.HORIZONTAL.equals(rotationState) ) {
            if (position == deleteModePosition) {
                showDeleteActionIcon(cellHolder, false);
            }
        } else if (RotationState.VERTICAL.equals(rotationState)) {
            if (position != deleteModePosition) {
                hideDeleteActionIcon(cellHolder, false);
            }
        }

        // manage delete button layout
        cellHolder.deleteButton.setVisibility(position == deleteModePosition ? View.VISIBLE : View.GONE);
        cellHolder.slideImage.setVisibility(position != deleteModePosition ? View.VISIBLE : View.GONE);
        // add listener
        cellHolder.deleteButton.setOnClickListener(new BackgroundOnClickListener(modifyFavoriteModel.command, R.anim.slide_out_right, 2));

        // set slide icon (to move item)
        cellHolder.slideImage.setImageResource(R.drawable.buttons_b_sort);

        // set data object values
        iconUtils.asyncloadDataObjectIcon(modifyFavoriteModel.dataObject, cellHolder.deviceImage);
        cellHolder.deviceName.setText(modifyFavoriteModel.dataObject.objectName);
        cellHolder.deviceDescription.setText(modifyFavoriteModel.getDescription());

        // set bottom divider, if last item
        if (position == (getCount() - 1)) {
            cellHolder.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // A tap on any row closes the open delete button rather than selecting the row.
        handleCellSwipe(NO_DELETE_MODE);
    }

    private void showDeleteButton(final CellHolder cellHolder) {
        Animation swipeDelete = AnimationUtils.loadAnimation(cellHolder.deleteButton.getContext(), R.anim.slide_in_right);

        // show delete icon
        showDeleteActionIcon(cellHolder, true);

        cellHolder.deleteButton.startAnimation(swipeDelete);
        // Made visible right after the slide-in starts, so the button is drawn while it animates;
        // the sort handle disappears at once.
        cellHolder.deleteButton.setVisibility(View.VISIBLE);
        cellHolder.slideImage.setVisibility(View.GONE);
    }

    private void hideDeleteButton(final CellHolder cellHolder) {
        Animation swipeDelete = AnimationUtils.loadAnimation(cellHolder.deleteButton.getContext(), R.anim.slide_out_right);
        swipeDelete.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is swapped only when the slide-out ends; swapping earlier would hide
                // the button before it could animate away.
                cellHolder.slideImage.setVisibility(View.VISIBLE);
                cellHolder.deleteButton.setVisibility(View.GONE);
            }
        });

        // hide delete icon
        hideDeleteActionIcon(cellHolder, true);

        cellHolder.deleteButton.startAnimation(swipeDelete);
    }

    private void showDeleteActionIcon(final CellHolder cellHolder, boolean withAnimation) {
        Animation swipeRemove = AnimationUtils.loadAnimation(cellHolder.actionImage.getContext(), R.anim.rotate_quarter_on_left);

        // set listener to set rotation state at end of animation
        swipeRemove.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state tag is written only when the rotation ends, so a cell rebound
                // mid-animation still reads its previous state.
                cellHolder.actionImage.setTag(R.id.image_rotation_state, RotationState.VERTICAL);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // set animation duration to 0 to disable animation, if no anim necessary
        if (!withAnimation) {
            // A duration of 0 makes the rotation jump straight to its end, used when rebinding a
            // recycled cell.
            swipeRemove.setDuration(0);
        }

        cellHolder.actionImage.startAnimation(swipeRemove);
    }

    private void hideDeleteActionIcon(final CellHolder cellHolder, boolean withAnimation) {
        Animation swipeRemoveBack = AnimationUtils.loadAnimation(cellHolder.actionImage.getContext(), R.anim.rotate_quarter_on_left_back);

        // set listener to set rotation state at end of animation
        swipeRemoveBack.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cellHolder.actionImage.setTag(R.id.image_rotation_state, RotationState.HORIZONTAL);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // set animation duration to 0 to disable animation, if no anim necessary
        if (!withAnimation) {
            swipeRemoveBack.setDuration(0);
        }

        cellHolder.actionImage.startAnimation(swipeRemoveBack);
    }

    /**
     * Check if on of the item is in delete mode
     *
     * @return true if one item is in delete mode, false otherwise
     */
    public boolean isInDeleteMode() {
        return deleteModePosition != NO_DELETE_MODE;
    }

    /**
     * Handle cell swipe action : manage cell in delete mode
     *
     * @param position position of the item in delete mode (use {@link ModifyFavoritesAdapter#NO_DELETE_MODE} to remove it)
     */
    public void handleCellSwipe(int position) {
        // First close the row that is open, if the request targets another row or no row.
        if (deleteModePosition != NO_DELETE_MODE && deleteModePosition != position) {
            // hide delete button and action icon
            RelativeLayout view = (RelativeLayout) listView.getChildAt(deleteModePosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            // Null when the row is scrolled off screen; the state is still reset, and
            // prepareCellView restores the look when the row is rebound.
            if (view != null) {
                // getView tags the holder on the row view itself.
                CellHolder cellHolder = (CellHolder) view.getTag();
                hideDeleteButton(cellHolder);
            }

            // reset delete model positon
            deleteModePosition = NO_DELETE_MODE;
        }

        // Any different row was closed above, so this branch opens the requested row.
        if (position != NO_DELETE_MODE && deleteModePosition != position) {
            // show delete button and action icon
            RelativeLayout view = (RelativeLayout) listView.getChildAt(position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            if (view != null) {
                CellHolder cellHolder = (CellHolder) view.getTag();
                showDeleteButton(cellHolder);
            }

            // set delete position model
            deleteModePosition = position;
        } else if (position != NO_DELETE_MODE && deleteModePosition == position) {
            // if delete button is already displayed for this position, hide it
            RelativeLayout view = (RelativeLayout) listView.getChildAt(deleteModePosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            if (view != null) {
                CellHolder cellHolder = (CellHolder) view.getTag();
                hideDeleteButton(cellHolder);
            }

            // reset delete model positon
            deleteModePosition = NO_DELETE_MODE;
        }
    }

}
