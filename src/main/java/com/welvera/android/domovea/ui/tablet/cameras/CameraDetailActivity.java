/*
 * Shows one camera at a time in a ViewPager of CameraDetailFragments, built from the "Camera" and
 * optional "CameraList" extras once the manager is ready. Only the selected page plays: each page
 * change cancels a pending start, pauses the last camera through its StartCameraRunnable, and
 * posts a new start 500 ms later on the shared Handler. The very first camera is started by the
 * adapter when its fragment is created, as long as no start has happened yet. Each fragment gets
 * the archives action and, only when there is more than one camera, an action that goes back to
 * CameraActivity.
 */
package com.welvera.android.domovea.ui.tablet.cameras;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.ui.common.cameras.CameraDetailFragment;
import com.welvera.android.domovea.ui.common.cameras.tools.GotoArchivesAction;
import com.welvera.android.domovea.ui.common.support.tools.DomoveaFragmentStatePagerAdapter;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraDetailActivity extends MenuActivity {

    /**
     * Made on the thread that builds the activity, so delayed starts run on the UI thread.
     */
    private Handler handler = new Handler();
    private GotoArchivesAction gotoArchiveAction;
    private Runnable gotoCameraAction;
    private ViewPager pager;
    private CameraDetailPagerAdapter adapter;
    /**
     * The most recent start request; stays null until the first page is shown or selected, and
     * lets the next selection pause this camera.
     */
    private StartCameraRunnable lastStartCameraRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is asked for before super.onCreate, since the pager is already in the
        // layout right after it and Android refuses features once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        pager = (ViewPager) findViewById(R.id.camera_detail_viewpager);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        Camera camera = getIntent().getExtras().getParcelable("Camera");
        List<Camera> cameraList;
        // Without "CameraList" every camera from ItemsService is paged, each cast to Camera.
        if (getIntent().getExtras().containsKey("CameraList")) {
            cameraList = getIntent().getExtras().getParcelableArrayList("CameraList");
        } else {
            cameraList = new ArrayList<Camera>();
            for (DataObject obj : itemsService.getCameraList()) {
                cameraList.add((Camera) obj);
            }
        }
        // Set before the adapter, since the pager may create its first pages at once.
        gotoArchiveAction = new GotoArchivesAction(this,
                resourceService, itemsService, CameraArchivesActivity.class, isTablet());

        // Goes back to CameraActivity with CLEAR_TOP, clearing the activities above it, and then
        // finishes this one.
        gotoCameraAction =  new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(CameraDetailActivity.this, CameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CameraDetailActivity.this.startActivity(intent);
                CameraDetailActivity.this.finish();
            }
        };

        adapter = new CameraDetailPagerAdapter(getSupportFragmentManager(), cameraList);
        pager.setAdapter(adapter);
        // indexOf relies on Camera equality; a camera missing from the list gives -1, which
        // ViewPager clamps to the first page.
        pager.setCurrentItem(cameraList.indexOf(camera));

        // Added after setCurrentItem so the first positioning does not schedule a start; the
        // adapter's postFragmentIntanciate starts that camera.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                activateSelectedCamera(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Restored fragments are not built through getItem, so the actions are attached again here
        // and the current camera is started by hand.
        if (savedInstanceState != null) {
            List<Fragment> fragments = adapter.getFragments();
            for (Fragment fragment : fragments) {
                // Same rule as getItem: a single camera gets no go-back action.
                if (cameraList.size() > 1) {
                    ((CameraDetailFragment) fragment).setGotoCameraAction(gotoCameraAction);
                }
                ((CameraDetailFragment) fragment).setGotoArchiveAction(gotoArchiveAction);
            }

            activateSelectedCamera(pager.getCurrentItem());
        }
    }

    @Override
    protected void selectMenuItem() {
        menuBar.setCameraSelected();
    }

    /**
     * Returns the layout resource of this activity.
     */
    @Override
    protected int getFragmentLayoutResource()
    {
        return R.layout.tablet_cameras_cameradetailactivity;
    }

    /**
     * Example: swiping fast from page 0 to 1 to 2 removes the pending start for 1, pauses camera
     * 1, and starts camera 2 only 500 ms after the last swipe.
     */
    private void activateSelectedCamera(int position) {
        if (lastStartCameraRunnable != null) {
            handler.removeCallbacks(lastStartCameraRunnable);
            lastStartCameraRunnable.stop();
        }
        handler.postDelayed(lastStartCameraRunnable = new StartCameraRunnable(position), 500);
    }

    private class StartCameraRunnable implements Runnable {

        private int position;

        public StartCameraRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // A page whose fragment is not held by the adapter is skipped for both resume and
            // pause.
            if (adapter.getFragments().get(position) != null) {
                ((CameraDetailFragment) adapter.getFragments().get(position)).resumeCamera();
            }
        }

        public void stop() {
            if (adapter.getFragments().get(position) != null) {
                ((CameraDetailFragment) adapter.getFragments().get(position)).pauseCamera();
            }
        }
    }

    private class CameraDetailPagerAdapter extends DomoveaFragmentStatePagerAdapter {

        private List<Camera> cameraList;

        public CameraDetailPagerAdapter(FragmentManager supportFragmentManager, List<Camera> cameraList) {
            super(supportFragmentManager);
            this.cameraList = cameraList;
        }

        @Override
        public Fragment getItem(int position) {
            CameraDetailFragment fragment = CameraDetailFragment.newInstance(cameraList.get(position));
            fragment.setGotoArchiveAction(gotoArchiveAction);
            // With one camera the fragment gets no go-back action.
            if (cameraList.size() > 1) {
                fragment.setGotoCameraAction(gotoCameraAction);
            }
            return fragment;
        }

        @Override
        public void postFragmentIntanciate(Fragment fragment, int position) {
            // Only the first fragment created for the current page starts at once; later starts
            // all go through activateSelectedCamera.
            if (lastStartCameraRunnable == null && position == pager.getCurrentItem()) {
                lastStartCameraRunnable = new StartCameraRunnable(position);
                lastStartCameraRunnable.run();
            }
        }

        @Override
        public int getCount() {
            return cameraList.size();
        }
    }
}
