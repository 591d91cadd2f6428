/*
 * Splits the house's camera list into fixed-size pages, each shown by a CameraGridFragment inside
 * a ViewPager, and makes sure only the selected page's cameras run. The field currentPage is
 * shared by the activity and its pager adapter: it stays -1 until a page has started. While it is
 * -1, postFragmentIntanciate starts the first page the pager shows. After that, every page change
 * goes through selectPage, which starts the new page and resets every other instantiated page.
 * After a state restore, selectPage is called directly, because the fragments that come back are
 * not created through the adapter.
 */
package com.welvera.android.domovea.ui.tablet.cameras;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.support.tools.DomoveaFragmentStatePagerAdapter;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The house's cameras as grids of live views, one page per {@link #CAMERAS_BY_PAGE} cameras (a
 * house with 2 or 3 cameras gets the grid made for them). Only the page shown plays.
 */
public class CameraActivity extends MenuActivity {

	/**
	 * Page size, taken from the enum's value for the general grid.
	 */
	private static final int CAMERAS_BY_PAGE = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_OTHERS_CAMERAS.getValue();

	private ViewPager pager;
	private CameraGridPagerAdapter adapter;
	/**
	 * -1 means no page has started yet; the adapter checks this to start only the first page it
	 * shows.
	 */
	private int currentPage = -1;

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_cameras_cameraactivity;
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setCameraSelected();
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		pager = (ViewPager) findViewById(R.id.camera_grid_viewpager);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		List<DataObject> cameras = itemsService.getCameraList();

		List<List<DataObject>> pages = new ArrayList<List<DataObject>>();
		// With a page size of 4 and 10 cameras, i takes 0, 4 and 8, giving pages of 4, 4 and 2
		// cameras. With no camera there is no page and the empty view shows.
		for (int i = 0; i < cameras.size(); i += CAMERAS_BY_PAGE) {
			// Each slice is copied because subList is a view backed by the camera list.
			pages.add(new ArrayList<DataObject>(cameras.subList(i, Math.min(i + CAMERAS_BY_PAGE, cameras.size()))));
		}
		findViewById(R.id.empty_view).setVisibility(cameras.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);

		adapter = new CameraGridPagerAdapter(getSupportFragmentManager(), cameras, pages);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
		// Restored pages were not started through postFragmentIntanciate.
		if (savedInstanceState != null) {
			selectPage(pager.getCurrentItem());
		}
	}

	/**
	 * Starts the cameras of the page shown and stops those of the other pages.
	 */
	private void selectPage(int position) {
		// Setting this here also keeps postFragmentIntanciate from starting any page later on.
		currentPage = position;
		List<Fragment> fragments = adapter.getFragments();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			// Positions with no instantiated fragment are skipped.
			if (fragment != null) {
				if (i == position) {
					((CameraGridFragment) fragment).startCameras();
				} else {
					((CameraGridFragment) fragment).resetCameras();
				}
			}
		}
	}

	private class CameraGridPagerAdapter extends DomoveaFragmentStatePagerAdapter {

		private final List<DataObject> cameras;
		private final List<List<DataObject>> pages;

		CameraGridPagerAdapter(FragmentManager fragmentManager, List<DataObject> cameras, List<List<DataObject>> pages) {
			super(fragmentManager);
			this.cameras = cameras;
			this.pages = pages;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment gets the whole list and its total size as well as its own page.
			return CameraGridFragment.newInstance(cameras, pages.get(position), cameras.size());
		}

		@Override
		public void postFragmentIntanciate(Fragment fragment, int position) {
			// The first page shown starts at once; later pages start when selected.
			if (currentPage < 0 && position == pager.getCurrentItem()) {
				currentPage = position;
				((CameraGridFragment) fragment).startCameras();
			}
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}
}
