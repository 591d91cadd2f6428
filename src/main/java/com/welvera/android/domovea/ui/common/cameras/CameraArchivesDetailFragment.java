/*
 * Reads the archive list and the start page in onCreate, preferring the saved state's list so that
 * removals survive a restart, and builds the pager once the manager is ready. The pager's current
 * page drives the date and position texts and also decides which archive the delete button
 * removes. A removal runs in RemoveArchiveTask. On success, archiveRemoved takes the archive out
 * of the shared list and either refreshes the pager or finishes the activity when nothing is left.
 */
package com.welvera.android.domovea.ui.common.cameras;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Archives of a camera one at a time, in a pager opened on the archive at "Position" (counted
 * from 1) of "ArchiveList". The archive shown can be removed from the server; the screen closes
 * when no archive is left.
 */
public class CameraArchivesDetailFragment extends ArchiveListenerDomoveaFragment {

	private Camera camera;
	/**
	 * Shared by the pager adapter, the texts and the delete button; removals shrink it in place.
	 */
	private ArrayList<Archive> archiveList;
	/**
	 * Zero-based page opened first.
	 */
	private int startPosition;

	private ViewPager pager;
	private TextView archiveDate;
	private TextView archivePosition;
	private Button deleteButton;
	private ArchivePagerAdapter pagerAdapter;

	public static CameraArchivesDetailFragment newInstance(Camera camera, List<Archive> archiveList, int position) {
		CameraArchivesDetailFragment fragment = new CameraArchivesDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("Camera", camera);
		args.putSerializable("ArchiveList", new ArrayList<Archive>(archiveList));
		args.putInt("Position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args == null || !args.containsKey("ArchiveList")) {
			throw new IllegalStateException("CameraArchivesDetailFragment needs an ArchiveList");
		}
		// The saved list wins when present, so archives removed before a restart stay gone. The
		// camera is always read from the arguments.
		Bundle state = savedInstanceState != null && savedInstanceState.containsKey("ArchiveList") ? savedInstanceState : args;
		camera = args.getParcelable("Camera");
		// The list is copied, so removals never touch the bundle's object. For the start page,
		// Position 1 opens the first archive, 0 gives 0, and 7 with three archives gives 2. An
		// empty list also gives 0.
		archiveList = new ArrayList<Archive>((List<Archive>) state.getSerializable("ArchiveList"));
		// "Position" counts from 1; out of range values are brought back in.
		startPosition = Math.max(0, Math.min(state.getInt("Position", 1) - 1, archiveList.size() - 1));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Position is saved counted from 1, as onCreate reads it. Without a pager no Position is
		// saved, and the restore then opens the first archive through the default of 1.
		outState.putSerializable("ArchiveList", archiveList);
		if (pager != null) {
			outState.putInt("Position", pager.getCurrentItem() + 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_cameras_cameraarchivesdetailfragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = (ViewPager) view.findViewById(R.id.archive_pager);
		archiveDate = (TextView) view.findViewById(R.id.archive_date);
		archivePosition = (TextView) view.findViewById(R.id.archive_position);
		deleteButton = (Button) view.findViewById(R.id.delete_button);
		((TextView) view.findViewById(R.id.camera_name)).setText(camera != null ? camera.objectName : "");
	}

	@Override
	protected void onManagerReady() {
		final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		pagerAdapter = new ArchivePagerAdapter();
		pager.setAdapter(pagerAdapter);
		// The page is set before the change listener is added, so the first texts come from the
		// explicit showInfo call below.
		pager.setCurrentItem(startPosition);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		showInfo(pager.getCurrentItem());

		// Shown when no camera was passed, or when RightsUtils.hasSnapshotRight allows it for the
		// camera.
		deleteButton.setVisibility(camera == null || RightsUtils.hasSnapshotRight(camera) ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the archive on the current page at the moment of the click. The empty
				// check keeps get away from an empty list.
				if (!archiveList.isEmpty()) {
					new RemoveArchiveTask(resourceService, archiveList.get(pager.getCurrentItem())).execute();
				}
			}
		});
	}

	/**
	 * An empty list clears both texts. Otherwise the position is zero-based, so the second of five
	 * archives shows 2 and 5.
	 */
	private void showInfo(int position) {
		if (archiveList.isEmpty()) {
			archiveDate.setText("");
			archivePosition.setText("");
			return;
		}
		Archive archive = archiveList.get(position);
		archiveDate.setText(archive.archiveDate != null ? DateFormat.format("dd/MM/yy - kk:mm:ss", archive.archiveDate) : "");
		archivePosition.setText(getString(R.string.camera_archive_position_key, position + 1, archiveList.size()));
	}

	private void archiveRemoved(Archive archive) {
		// An archive that equals nothing in the list is ignored.
		int index = archiveList.indexOf(archive);
		if (index < 0) {
			return;
		}
		archiveList.remove(index);
		// Removing the last archive finishes the host activity rather than leaving an empty pager.
		if (archiveList.isEmpty()) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
			return;
		}
		// With POSITION_NONE every page is dropped and rebuilt, so the texts are then read again
		// for whatever page is current.
		pagerAdapter.notifyDataSetChanged();
		showInfo(pager.getCurrentItem());
	}

	private class ArchivePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return archiveList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The tag holds the page's archive. The image is loaded by the inherited
			// archivesWorker, sized to the screen's width and height in pixels.
			imageView.setTag(archiveList.get(position));
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			archivesWorker.loadArchive(new ArchivesWorkerImpl.ArchiveAndTarget(archiveList.get(position), metrics.widthPixels,
					metrics.heightPixels), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages of removed archives go away; the others are rebuilt at their new place.
			return POSITION_NONE;
		}
	}

	private class RemoveArchiveTask extends BasicAsyncTask<Void, Void, Void> {

		private final ResourceService resourceService;
		private final Archive archive;

		RemoveArchiveTask(ResourceService resourceService, Archive archive) {
			this.resourceService = resourceService;
			this.archive = archive;
			asyncTaskCleaner.bind(this);
		}

		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			resourceService.removeArchive(archive);
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			archiveRemoved(archive);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// On failure the list and the pager stay as they were; only an error dialog is shown,
			// and only while attached.
			if (getActivity() != null) {
				showErrorDialog(getActivity());
			}
		}
	}
}
