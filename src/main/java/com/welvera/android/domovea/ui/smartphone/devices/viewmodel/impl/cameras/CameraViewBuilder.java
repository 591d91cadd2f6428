/*
 * Builds the list cell for a camera and keeps its selected and swiped flags. prepareCellView
 * inflates a cell on first use or reuses a recycled one through the CameraViewHolder in its tag,
 * starts the state animation and asks the CameraWorker for a screenshot sized from dimension
 * resources. It then binds name and description, wires the optional swipe action and shows
 * dividers by position. The selection and swipe methods change the two flags and, when given a
 * view, its background or swipe button; prepareCellView reapplies both flags, so a change made
 * while the cell is offscreen shows at the next bind. Selecting a cell opens the camera detail
 * through runToDetail, while prepareDetailView always throws.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.cameras;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

import java.util.List;

public class CameraViewBuilder implements ModelViewBuilder {

    final static String TAG = CameraViewBuilder.class.getSimpleName();

    private final Camera dataObject;
    private final SwipeAction runSwipeAction;
    private final Runnable runToDetail;
    private final CameraWorker cameraWorker;
    private final Resources resources;
    /**
     * Passed to getDescription so the description line is built from these parent groups.
     */
    private final List<Group> directParents;

    /**
     * Drives the cell background: grey when selected, dark otherwise.
     */
    private boolean selected = false;
    /**
     * Reapplied without animation whenever the cell is bound.
     */
    private boolean cellSwiped = false;

    public CameraViewBuilder(Camera dataObject, ViewBuilderArgs viewBuilderArgs) {
        this.dataObject = dataObject;
        this.runToDetail = viewBuilderArgs.runToDetail;
        this.runSwipeAction = viewBuilderArgs.runSwipeAction;
        this.cameraWorker = viewBuilderArgs.cameraWorker;
        this.resources = viewBuilderArgs.resources;
        this.directParents = viewBuilderArgs.directParents;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.CAMERA_VIEWMODEL_TYPE;
    }

    @Override
    public View prepareCellView(final LayoutInflater layoutInflater, View cellView, boolean isFirst, boolean isLast) {
        CameraViewHolder holder;

        // A null cellView means no recycled cell is available, so the layout is inflated and its
        // child views cached in a new holder.
        if (cellView == null) {
            cellView = layoutInflater.inflate(R.layout.smartphone_devices_viewmodel_impl_camera_cell, null);
            holder = new CameraViewHolder();
            holder.cameraImage = (ImageView) cellView.findViewById(R.id.camera_image);
            holder.cameraState = (ImageView) cellView.findViewById(R.id.camera_state);
            holder.deviceName = (TextView) cellView.findViewById(R.id.device_name);
            holder.deviceDescription = (TextView) cellView.findViewById(R.id.device_description);
            holder.topDivider = cellView.findViewById(R.id.top_divider);
            holder.bottomDivider = cellView.findViewById(R.id.bottom_divider);
            holder.swipeButton = (Button) cellView.findViewById(R.id.button_swipe);
            cellView.setTag(holder);
        } else {
            holder = (CameraViewHolder) cellView.getTag();
        }

        // Starts the camera state animation
        holder.cameraState.setImageResource(R.drawable.animation_camera);
        // The cast relies on animation_camera being an AnimationDrawable; setting the resource
        // again on a recycled cell gives a fresh drawable to start.
        final AnimationDrawable animation = (AnimationDrawable) holder.cameraState.getDrawable();
        // The start is posted to the calling thread's message queue, so it runs after this bind
        // returns and the cell has been handed back to the list; the Handler needs that thread to
        // have a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });

        // Screenshot width and height come from the list dimension resources in pixels, so list
        // thumbnails share one size.
        cameraWorker.loadScreenshot(
            new CameraWorkerImpl.CameraAndTarget(dataObject,
                resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_width),
                resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_height)),
            holder.cameraImage);

        holder.deviceName.setText(dataObject.objectName);
        holder.deviceDescription.setText(dataObject.getDescription(directParents));

        // Without a swipe action the button label is cleared and no click listener is set.
        if (runSwipeAction == null) {
            holder.swipeButton.setText("");
        } else {
            holder.swipeButton.setText(runSwipeAction.buttonLabelId);
            // The action runs through BackgroundOnClickListener rather than being called directly
            // from the click.
            holder.swipeButton.setOnClickListener(new BackgroundOnClickListener(runSwipeAction.action));
        }

        setBackgroundForSelectedState(cellView);
        // Passing the field back keeps it unchanged, and animate false makes a recycled cell show
        // the saved swipe state at once.
        setSwipeButtonVisibility(cellView, cellSwiped, false);

        // Only the first cell shows a top divider and only the last a bottom one; a one-item list
        // shows both.
        if (isFirst) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        if (isLast) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        return cellView;
    }

    @Override
    public View prepareDetailView(LayoutInflater layoutInflater, ViewStub detailViewStub, Runnable runToList) {
        // Cameras are opened through runToDetail on selection instead, so any call here throws.
        throw new UnsupportedOperationException("cameras do not have a detail view");
    }

    @Override
    public void setSelected() {
        this.selected = true;
    }

    @Override
    public void setCellSwiped() {
        this.cellSwiped = true;
    }

    @Override
    public boolean handleVisibleToggleSelection(View selectedView, ListView listView) {
        // Selecting always succeeds, so the method always returns true after painting the
        // background and opening the detail.
        selected = true;
        setBackgroundForSelectedState(selectedView);
        runToDetail(); // Select the cell to display camera detail
        return selected;
    }

    @Override
    public void handleVisibleUnselection(View unselectedView, ListView listView) {
        selected = false;
        setBackgroundForSelectedState(unselectedView);
    }

    @Override
    public void handleInvisibleUnselection() {
        // No view is on screen, so only the flag changes and the next prepareCellView paints the
        // matching background.
        selected = false;
    }

    @Override
    public void setSwipeButtonVisibility(View cellView, boolean cellSwiped, boolean animate) {
        // The flag is stored even when cellView is null, so the next bind shows the requested
        // state.
        this.cellSwiped = cellSwiped;
        if (cellView != null) {
            final CameraViewHolder holder = (CameraViewHolder) cellView.getTag();
            if (cellSwiped) {
                if (animate) {
                    Animation swipeButtonAnim = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_in_right);
                    holder.swipeButton.startAnimation(swipeButtonAnim);
                }
                holder.swipeButton.setVisibility(View.VISIBLE);
            } else {
                // When hiding with animation, visibility becomes GONE only in onAnimationEnd so
                // the slide-out stays visible; without animation the button hides at once.
                if (animate) {
                    Animation swipeButtonAnim = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_out_right);
                    swipeButtonAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.swipeButton.setVisibility(View.GONE);
                        }
                    });
                    holder.swipeButton.startAnimation(swipeButtonAnim);
                } else {
                    holder.swipeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Called from the bind and both visible selection handlers so the background always follows
     * the selected flag.
     */
    private void setBackgroundForSelectedState(View view) {
        if (selected) {
            view.setBackgroundResource(R.color.greyBackground);
        } else {
            view.setBackgroundResource(R.color.darkBackground);
        }
    }

    private void runToDetail() {
        if (runToDetail != null) {
            runToDetail.run();
        } else {
            // A missing runToDetail only logs an error; the cell still stays marked selected.
            Log.e(TAG, "No runToDetail defined");
        }
    }

    /**
     * Stored in the cell view's tag so recycled cells reuse these lookups and
     * setSwipeButtonVisibility can reach the swipe button.
     */
    public static class CameraViewHolder {
        public ImageView cameraImage;
        public ImageView cameraState;
        public TextView deviceName;
        public TextView deviceDescription;
        public View topDivider;
        public View bottomDivider;
        public Button swipeButton;
    }
}
