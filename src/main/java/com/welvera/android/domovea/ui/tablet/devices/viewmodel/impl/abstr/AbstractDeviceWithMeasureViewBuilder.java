/*
 * Builds a paged detail view for a device with measures. Page one is used as inflated; page two
 * exists only when getMeasureType returns non-null and inflates a measure layout whose chart the
 * subclass fills; page three hands its settings stub to the subclass. Each page is wrapped in a
 * LazyLoadableView, so its first display inflates it and later displays run its refresh hook.
 * showPage swaps pages by fading the old one out and the new one in. A Handler repeats
 * timeMeasureUpdaterDidLaunch every 15 minutes from prepareDetailView until the dialog closes or
 * the fragment stops, and resumes it on fragment start.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.DetailDialogCloseListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.FragmentLifeCycleListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.support.animation.AnimationFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDeviceWithMeasureViewBuilder extends DeviceViewBuilder implements
        DetailDialogCloseListener, FragmentLifeCycleListener {

    /**
     * 1000 * 60 * 15 = 900000 ms between two runs of timeMeasureUpdaterDidLaunch.
     */
    private static final long REFRESH_TIME_DELAY_MS = 1000 * 60 * 15; // 15 min

    protected static final int FADE_ANIMATION_DURATION_MS = 0;

    protected static final int NB_PAGE_MAX = 2;
    /**
     * Pages are keyed by their container id (R.id.pager_detail_view_1 to 3) and filled only in
     * prepareDetailView, so showPage called before that finds no page and animates nothing.
     */
    protected Map<Integer, LazyLoadableView> pages;

    /**
     * currentPageId starts as page one in prepareDetailView; lastPageId is the page shown before
     * the latest showPage call and is null until the first call.
     */
    protected Integer currentPageId;
    protected Integer lastPageId;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the builder, and
     * every tick runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Self-rescheduling tick: it calls the subclass hook first and then posts itself again 15
     * minutes later, so one run keeps the cycle going until removeCallbacks drops the pending
     * post.
     */
    private Runnable timeUpdater = new Runnable() {

        @Override
        public void run() {
            timeMeasureUpdaterDidLaunch();
            handler.postDelayed(timeUpdater, REFRESH_TIME_DELAY_MS);
        }
    };

    /**
     * Wraps a page container with an optional one-shot loader and an optional refresh task;
     * getView decides which of the two to run.
     */
    protected static class LazyLoadableView {

        private View view;
        private Runnable lazyLoader;
        private boolean isLoaded;
        private Runnable refreshTask;

        /**
         * Eager page: it is marked loaded and has no refresh task, so getView only returns the
         * view.
         */
        public LazyLoadableView(View view) {
            this.view = view;
            this.lazyLoader = null;
            isLoaded = true;
        }

        /**
         * Lazy page: the loader is required, while refreshTask may be null.
         */
        public LazyLoadableView(View view, Runnable lazyLoader, Runnable refreshTask) {
            if (lazyLoader == null) {
                throw new IllegalStateException("lazyLoader can't be null");
            }
            this.view = view;
            this.lazyLoader = lazyLoader;
            isLoaded = false;
            this.refreshTask = refreshTask;
        }

        /**
         * The first call runs lazyLoader and marks the page loaded; each later call runs
         * refreshTask if there is one. For page two, the first call inflates the measure stub and
         * the second calls refreshMeasureView. The returned view is always the container given to
         * the constructor, not the inflated content.
         */
        public View getView() {
            if (!isLoaded) {
                lazyLoader.run();
                isLoaded = true;
            } else {
                if (refreshTask != null) {
                    refreshTask.run();
                }
            }
            return view;
        }

    }

    public AbstractDeviceWithMeasureViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        pages = new HashMap<Integer, LazyLoadableView>(NB_PAGE_MAX);
    }

    /**
     * A null measure type leaves page two out of pages.
     */
    protected abstract MeasureHistoryType getMeasureType();

    /**
     * Called on the Handler's thread, once right away from prepareDetailView and then every 15
     * minutes.
     */
    protected abstract void timeMeasureUpdaterDidLaunch();

    /**
     * Receives the chartPart stub of the inflated measure page; called once, when page two is
     * first shown.
     */
    protected abstract View prepareChartMeasurePart(ViewStub chartPart);

    /**
     * Runs each time page two is fetched again after its first load.
     */
    protected abstract void refreshMeasureView();

    /**
     * Called once, when page three is first shown, with the settingsPart stub.
     */
    protected abstract View prepareSettingsView(ViewStub measurePart);

    protected abstract void refreshSettingsView();

    /**
     * Records the switch, then handles only the target page and the previous page: the target
     * fades in unless it is already VISIBLE, and the previous page fades out unless it is already
     * GONE. Example: on page 1, showPage(page 3) sets lastPageId to 1, loads page 3 on its first
     * visit, fades page 1 out and fades page 3 in. Passing the current page makes lastPageId equal
     * pageId, so nothing fades out.
     */
    public void showPage(Integer pageId) {
        lastPageId = currentPageId;
        currentPageId = pageId;

        View fadeInView = null;
        View fadeOutView = null;
        for (Integer keyPage : pages.keySet()) {
            // Page contain the pageId
            if (keyPage.equals(pageId)) {
                // getView here also triggers the lazy load or the refresh of the target page.
                View view = pages.get(keyPage).getView();

                // The view is not visible
                if (view.getVisibility() != View.VISIBLE) {
                    if (fadeInView != null) {
                        Log.e(TAG, "FadeInView already set");
                    } else {
                        fadeInView = view;
                    }
                }
            } else {
                if (keyPage.equals(lastPageId)) {
                    // Fetching the page being left also runs its refresh task, because getView
                    // refreshes on every access after loading.
                    View view = pages.get(keyPage).getView();
                    if (view.getVisibility() != View.GONE) {
                        if (fadeOutView != null) {
                            Log.e(TAG, "FadeOutView already set");
                        } else {
                            fadeOutView = view;
                        }
                    }
                }
            }
        }

        // Do animation
        if (fadeOutView != null) {
            // The view is set to GONE only when the animation ends, so it stays drawn while it
            // fades.
            Animation fade = AnimationFactory.fadeOutAnimation(FADE_ANIMATION_DURATION_MS, fadeOutView);
            final View finalFadeOutView = fadeOutView;
            fade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finalFadeOutView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fadeOutView.startAnimation(fade);
        }
        if (fadeInView != null) {
            Animation fade = AnimationFactory.fadeInAnimation(FADE_ANIMATION_DURATION_MS, fadeInView);
            final View finalFadeInView = fadeInView;
            fade.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // VISIBLE is set when the animation starts so the view is drawn while it fades
                    // in.
                    finalFadeInView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fadeInView.startAnimation(fade);
        }
    }

    /**
     * Going back swaps the two ids, so two calls in a row return to the first page: from page 3
     * with last page 1, it shows page 1 and sets the last page to 3.
     */
    public void showPreviousPage() {
        if (lastPageId != null) {
            showPage(lastPageId);
        }
    }

    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, Runnable closeDetail) {

        // Super inflates the layout from getDetailViewLayoutRessourceId and, because
        // hasSpecificDetailPart returns true here, skips the generated detail part.
        final View detailView = super.prepareDetailView(inflater, viewStub, closeDetail);

        // Runs the first tick synchronously, before the pages are registered, and schedules the
        // next one.
        startTimeUpdater();

        // Page one is the starting page; lastPageId is not reset here.
        currentPageId = R.id.pager_detail_view_1;

        // 1
        pages.put(R.id.pager_detail_view_1,
                new LazyLoadableView(detailView.findViewById(R.id.pager_detail_view_1)));

        // 2

        if (getMeasureType() != null) {
            pages.put(R.id.pager_detail_view_2,
                    new LazyLoadableView(detailView.findViewById(R.id.pager_detail_view_2), new Runnable() {

                        @Override
                        public void run() {
                            // The measurePart stub is looked up in the whole detail view; the
                            // isLoaded flag ensures it is inflated only once.
                            prepareMeasureView((ViewStub) detailView.findViewById(R.id.measurePart));
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            refreshMeasureView();
                        }
                    }));
        }

        // 3
        pages.put(R.id.pager_detail_view_3,
                new LazyLoadableView(detailView.findViewById(R.id.pager_detail_view_3), new Runnable() {

                    @Override
                    public void run() {
                        prepareSettingsView((ViewStub) detailView.findViewById(R.id.settingsPart));
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        refreshSettingsView();
                    }
                }));

        return detailView;
    }

    @Override
    protected int getDetailViewLayoutRessourceId() {
        return R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasureview;
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        return true;
    }

    /**
     * Inflates the measure page into the stub, repeats the device name and cached description on
     * it, and passes its chartPart stub to the subclass.
     */
    private View prepareMeasureView(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasureview_measurepage);
        View view = viewStub.inflate();

        TextView deviceDetailName = (TextView) view.findViewById(R.id.deviceDetailName);
        TextView deviceDetailDescription = (TextView) view.findViewById(R.id.deviceDetailDescription);

        deviceDetailName.setText(dataObject.objectName);
        deviceDetailDescription.setText(getDescription());

        ViewStub chartPart = (ViewStub) view.findViewById(R.id.chartPart);
        prepareChartMeasurePart(chartPart);

        return view;
    }

    /**
     * Calls the runnable directly instead of posting it, so the first tick happens inside the
     * calling method.
     */
    private void startTimeUpdater() {
        timeUpdater.run();
    }

    /**
     * Removes every pending post of timeUpdater, which stops the cycle until onFragmentStart posts
     * it again.
     */
    private void stopTimeUpdater() {
        if (handler != null) {
            handler.removeCallbacks(timeUpdater);
        }
    }

    @Override
    public void onDetailDialogClose() {
        stopTimeUpdater();
    }

    @Override
    public void onFragmentStop() {
        stopTimeUpdater();
    }

    @Override
    public void onFragmentStart() {
        // Resumes with a full 15-minute delay rather than an immediate tick.
        handler.postDelayed(timeUpdater, REFRESH_TIME_DELAY_MS);
    }
}
