/*
 * Wraps one camera tile for the tablet grid: it inflates the tile layout, finds the camera view,
 * the name label and a bottom control bar, and links the bar's buttons to a camera with
 * linkCamera. A tap on the tile shows or hides the bar with a slide animation, and a shown bar
 * hides itself after HIDE_BAR_DELAY_MS through one shared Runnable posted on this view. A pinch
 * that spreads the fingers clicks the fullscreen button, so linkCamera must run before either
 * gesture does anything.
 */
package com.welvera.android.domovea.ui.tablet.cameras;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.camera.CommandIPCamera;
import com.welvera.android.domovea.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.List;

/**
 * Layout class for the camera control view.
 */
public class CameraBasicControlView extends LinearLayout {

    /**
     * Fed every touch from onTouchEvent; it only watches for a spreading pinch that opens the
     * fullscreen screen.
     */
    private ScaleGestureDetector gestureDetector;
    private CameraView cameraView;
    private TextView cameraName;
    /**
     * Slid in and out by showControlBar and hideControlBar; its visibility is what the tap handler
     * tests.
     */
    private View controlBar;
    private Button snapshotButton;
    private Button archiveButton;
    private Button fullscreenButton;

    /**
     * 5000 ms, counted from the latest showControlBar or snapshot click, before the bar hides
     * itself.
     */
    private static final int HIDE_BAR_DELAY_MS = 5000;

    /**
     * One shared instance, so removeCallbacks in stopBarTimer can cancel exactly the hide that
     * postDelayed queued.
     */
    private Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideControlBar();
        }
    };

    /**
     * Creates the view from code.
     */
    public CameraBasicControlView(Context context) {
        super(context);
        this.initView(context, null);
    }

    /**
     * Creates the view. This is used by the LayoutInflator.
     */
    public CameraBasicControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context, attributeSet);
    }

    /**
     * Creates the view. This is used by the LayoutInflator.
     */
    public CameraBasicControlView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.initView(context, attributeSet);
    }

    /**
     * Link the camera control view buttons and name to the specified {@link Camera}.
     */
    public void linkCamera(final Camera camera, final List<Camera> cameraList, final CommandService commandService) {
        // A snapshot restarts the hide timer, so the bar stays up for another full delay after
        // each shot.
        snapshotButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                startBarTimer();
                CommandIPCamera.takeSnapshot(commandService, BaseIdentifier.parse(camera));
            }
        }));
        archiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CameraArchivesActivity.class);
                // The camera rides in the "Camera" extra, the same key CameraDetailActivity reads.
                intent.putExtra("Camera", camera);
                getContext().startActivity(intent);
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CameraDetailActivity.class);
                intent.putExtra("Camera", camera);
                // The whole list goes along as "CameraList", so the detail screen can page through
                // every camera, not only this one.
                intent.putExtra("CameraList", ListHelper.toArrayList(cameraList));
                getContext().startActivity(intent);
            }
        });

        cameraName.setText(camera.objectName);
    }

    /**
     * Initialize the view.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        // Load the inflated layout
        View controlView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                                R.layout.tablet_camera_basic_control, null);
        // The layout is inflated without a parent and then added, so it becomes this
        // LinearLayout's only child.
        this.addView(controlView);

        // Retrieve main views
        this.cameraView = (CameraView) this.findViewById(R.id.camera_view);
        // These lookups search the child added just above; before addView they would find nothing.
        this.cameraName = (TextView) this.findViewById(R.id.camera_name);
        this.controlBar = this.findViewById(R.id.control_bar);

        // Retrieve bottom control button layout
        snapshotButton = (Button) controlView.findViewById(R.id.snapshot_button);
        archiveButton = (Button) controlView.findViewById(R.id.gotoarchives_button);
        fullscreenButton = (Button) controlView.findViewById(R.id.gotofullscreen_button);

        // Hiding also cancels any pending hide; showing starts a fresh 5 s countdown.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlBar.getVisibility() == VISIBLE) {
                    hideControlBar();
                    stopBarTimer();
                } else {
                    showControlBar();
                    startBarTimer();
                }
            }
        });

        this.setGravity(Gravity.CENTER_HORIZONTAL);

        gestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    // Reset at each pinch start so one gesture opens fullscreen at most once, even
                    // though onScale fires many times. Example: factors 1.04 then 1.10 in one
                    // pinch give one click, not two.
                    private boolean fullscreenOpened;

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        fullscreenOpened = false;
                        return super.onScaleBegin(detector);
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // getScaleFactor compares against the previous event, so a value above 1
                        // means the fingers are moving apart; pinching in never opens fullscreen.
                        if (!fullscreenOpened && detector.getScaleFactor() > 1) {
                            fullscreenOpened = true;
                            CameraBasicControlView.this.fullscreenButton.performClick();
                        }
                        return super.onScale(detector);
                    }
                });
    }

    /**
     * Returns the internal CameraView used to draw the camera.
     */
    public CameraView getCameraView() { return this.cameraView; }

    private void showControlBar() {
        this.controlBar.setVisibility(VISIBLE);

        // The bar starts one own height below its place (Y from 1.0 to 0.0 of itself) and slides
        // up in 250 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(250);
        this.controlBar.startAnimation(animation);
    }

    private void hideControlBar() {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(250);
        this.controlBar.startAnimation(animation);
        this.controlBar.setVisibility(GONE);
    }

    private void startBarTimer() {
        // Cancelling first keeps at most one hide queued, so repeated calls push the hide to 5 s
        // after the latest call.
        stopBarTimer();
        this.postDelayed(hideBarRunnable, HIDE_BAR_DELAY_MS);
    }

    private void stopBarTimer() { this.removeCallbacks(hideBarRunnable); }

    /**
     * Only archive and snapshot are disabled; fullscreen and the pinch gesture keep working.
     */
    public void disableButtons() {
        this.archiveButton.setEnabled(false);
        this.snapshotButton.setEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only observes; the result from super is returned, so the click listener
        // still gets taps that toggle the bar.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Shows or hides the archive button.
     */
    public void setArchiveButtonVisible(boolean visible) {
        // CameraGridFragment calls this with the result of its archive check, both at start and
        // when archives are added or deleted.
        if (visible) {
            archiveButton.setVisibility(VISIBLE);
        } else {
            archiveButton.setVisibility(GONE);
        }
    }
}
