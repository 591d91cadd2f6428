/*
 * Shows a ViewPager of CameraDetailFragment pages, one per camera, built in onManagerReady from
 * the extras or the items service. Only one page plays. lastStartCameraRunnable, shared by the
 * page listener, the adapter and onDestroy, holds the page last started or scheduled. A selection
 * pauses that page and schedules the new one 500 ms later on handler, while the first page shown
 * starts at once. Pages get the archive action, and with more than one camera also the action back
 * to the camera list.
 */
package com.welvera.android.domovea.ui.smartphone.cameras;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.ui.common.cameras.CameraDetailFragment;
import com.welvera.android.domovea.ui.common.cameras.tools.GotoArchivesAction;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.tools.DomoveaFragmentStatePagerAdapter;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of the camera given as "Camera", in a pager over "CameraList" (every camera when
 * absent). Only the page shown plays; the others are paused.
 */
public class CameraDetailActivity extends DomoveaSmartphoneActionBarActivity {

	private final Handler handler = new Handler();
	private GotoArchivesAction gotoArchiveAction;
	private Runnable gotoCameraAction;
	private ViewPager pager;
	private CameraDetailPagerAdapter adapter;
	private StartCameraRunnable lastStartCameraRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_cameras_cameradetailactivity);
		// The adapter is set only in onManagerReady, where the services are reached.
		pager = (ViewPager) findViewById(R.id.camera_detail_viewpager);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.containsKey("Camera")) {
			throw new IllegalStateException("CameraDetailActivity needs an Intent with a Camera");
		}
		Camera camera = extras.getParcelable("Camera");
		List<Camera> cameraList;
		if (extras.containsKey("CameraList")) {
			cameraList = extras.getParcelableArrayList("CameraList");
		} else {
			cameraList = new ArrayList<Camera>();
			for (DataObject obj : itemsService.getCameraList()) {
				// Each object of the items service's camera list is cast to Camera; an object of
				// any other class would throw ClassCastException.
				cameraList.add((Camera) obj);
			}
		}
		// A camera missing from the list is shown alone.
		if (cameraList.indexOf(camera) < 0) {
			// List.indexOf compares with equals, so a Camera equal to a list entry counts as
			// present. After this block, indexOf(camera) is at least 0.
			cameraList = new ArrayList<Camera>();
			cameraList.add(camera);
		}

		gotoArchiveAction = new GotoArchivesAction(this, resourceService, itemsService, CameraArchivesActivity.class, isTablet());
		gotoCameraAction = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(CameraDetailActivity.this, CameraActivity.class);
				// With CLEAR_TOP, a CameraActivity already in the task is brought forward and the
				// activities above it are closed. finish() also closes this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};

		adapter = new CameraDetailPagerAdapter(getSupportFragmentManager(), cameraList);
		pager.setAdapter(adapter);
		pager.setCurrentItem(cameraList.indexOf(camera));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				activateSelectedCamera(position);
			}
		});

		// Restored pages did not go through getItem: give them their actions and start the page shown.
		if (savedInstanceState != null) {
			// Each restored fragment is cast to CameraDetailFragment and gets the same actions
			// that getItem gives new pages.
			for (Fragment fragment : adapter.getFragments()) {
				if (cameraList.size() > 1) {
					((CameraDetailFragment) fragment).setGotoCameraAction(gotoCameraAction);
				}
				((CameraDetailFragment) fragment).setGotoArchiveAction(gotoArchiveAction);
			}
			// The restored page starts through the same 500 ms delay as a swipe.
			activateSelectedCamera(pager.getCurrentItem());
		}
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.cameras_key);
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}

	@Override
	public void onDestroy() {
		if (lastStartCameraRunnable != null) {
			// Drops a pending start so it cannot run on the adapter after destruction. A page that
			// is already playing is not paused here.
			handler.removeCallbacks(lastStartCameraRunnable);
		}
		super.onDestroy();
	}

	/**
	 * Pauses the page left and starts the page selected after 500 ms, so quick swipes only start
	 * the page the user stops on.
	 */
	private void activateSelectedCamera(int position) {
		if (lastStartCameraRunnable != null) {
			handler.removeCallbacks(lastStartCameraRunnable);
			lastStartCameraRunnable.stop();
		}
		// Example: swiping from 0 to 1 to 2 within 500 ms removes page 1's start before it runs
		// and pauses page 1. Only page 2 starts, 500 ms after the last swipe.
		handler.postDelayed(lastStartCameraRunnable = new StartCameraRunnable(position), 500);
	}

	private class StartCameraRunnable implements Runnable {

		private final int position;

		StartCameraRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			Fragment fragment = adapter.getFragments().get(position);
			// A position without a fragment is skipped, since resume and pause both need one.
			if (fragment != null) {
				((CameraDetailFragment) fragment).resumeCamera();
			}
		}

		void stop() {
			Fragment fragment = adapter.getFragments().get(position);
			if (fragment != null) {
				((CameraDetailFragment) fragment).pauseCamera();
			}
		}
	}

	private class CameraDetailPagerAdapter extends DomoveaFragmentStatePagerAdapter {

		private final List<Camera> cameraList;

		CameraDetailPagerAdapter(FragmentManager fragmentManager, List<Camera> cameraList) {
			super(fragmentManager);
			this.cameraList = cameraList;
		}

		@Override
		public Fragment getItem(int position) {
			CameraDetailFragment fragment = CameraDetailFragment.newInstance(cameraList.get(position));
			fragment.setGotoArchiveAction(gotoArchiveAction);
			if (cameraList.size() > 1) {
				fragment.setGotoCameraAction(gotoCameraAction);
			}
			return fragment;
		}

		@Override
		public void postFragmentIntanciate(Fragment fragment, int position) {
			// The first page shown starts at once.
			if (lastStartCameraRunnable == null && position == pager.getCurrentItem()) {
				// Null means nothing was started or scheduled yet, so only the current page on
				// first creation starts without the 500 ms delay. This runnable also becomes the
				// one that the next selection stops.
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
