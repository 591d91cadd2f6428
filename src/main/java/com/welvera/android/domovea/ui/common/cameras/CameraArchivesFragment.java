/*
 * onManagerReady wires the adapter, the buttons and an archive listener, then starts the first
 * load. LoadArchivesTask either reads the full list or queries a date range, sorts the result and
 * hands it to the adapter. Its result also decides whether the edit button and the date bar show.
 * The period lives in beginDate and endDate: these come from the arguments or the saved state, are
 * filled with the last 24 hours by the task when missing, are changed by the date pickers and are
 * saved with the state. Every reload, whether after a date pick, a removal or a server notice for
 * this camera, runs through loadTask.
 */
package com.welvera.android.domovea.ui.common.cameras;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.resource.UIArchiveListener;
import com.welvera.android.domovea.ui.common.cameras.tools.ArchiveAction;
import com.welvera.android.domovea.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The archives of a camera in a grid, newest first. Without dates it shows every archive when the
 * server gives the full list (local connection), otherwise the archives between the "BeginDate" and
 * "EndDate" arguments (milliseconds; the last day by default), which the date bar changes when
 * "ShowFilter" is set (phones choose the dates on a screen of their own). A click opens the archive in the detail activity given as
 * "DetailActivityClass"; the edit mode selects archives and removes them from the server.
 */
public class CameraArchivesFragment extends ArchiveListenerDomoveaFragment implements SelectionChangedListener {

	/**
	 * Milliseconds in 24 hours, the length of the default period.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private Camera camera;
	private Class<? extends Activity> detailActivityClass;
	private boolean showFilter;
	private Calendar beginDate;
	private Calendar endDate;
	/**
	 * Set by LoadArchivesTask when it read the full list. It hides the date bar and makes the
	 * period text say all archives.
	 */
	private boolean fullList = false;

	private ArchivesAdapter adapter;
	private GridView grid;
	private TextView emptyView;
	private Button editButton;
	private Button selectAllButton;
	private Button deleteButton;
	private Button fromButton;
	private Button toButton;
	private boolean editMode = false;

	/**
	 * Each run builds a new LoadArchivesTask through instanciateTask, as an AsyncTask can be
	 * executed only once.
	 */
	private final RetryableAsyncTask<Void, LoadArchivesTask> loadTask = new RetryableAsyncTask<Void, LoadArchivesTask>() {
		@Override
		protected LoadArchivesTask instanciateTask(Void... params) {
			return new LoadArchivesTask();
		}
	};

	public static CameraArchivesFragment newInstance(Camera camera, Class<? extends Activity> detailActivityClass, boolean showFilter,
			Calendar beginDate, Calendar endDate) {
		CameraArchivesFragment fragment = new CameraArchivesFragment();
		Bundle args = new Bundle();
		args.putParcelable("Camera", camera);
		args.putSerializable("DetailActivityClass", detailActivityClass);
		args.putBoolean("ShowFilter", showFilter);
		// A missing date is left out of the bundle, so onCreate keeps it null.
		if (beginDate != null) {
			args.putLong("BeginDate", beginDate.getTimeInMillis());
		}
		if (endDate != null) {
			args.putLong("EndDate", endDate.getTimeInMillis());
		}
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args == null || !args.containsKey("Camera")) {
			throw new IllegalStateException("CameraArchivesFragment needs a Camera");
		}
		camera = args.getParcelable("Camera");
		detailActivityClass = (Class<? extends Activity>) args.getSerializable("DetailActivityClass");
		showFilter = args.getBoolean("ShowFilter");
		// A saved state replaces the arguments for the dates only. A saved state without dates
		// leaves both null even when the arguments had them.
		Bundle state = savedInstanceState != null ? savedInstanceState : args;
		if (state.containsKey("BeginDate")) {
			beginDate = Calendar.getInstance();
			beginDate.setTimeInMillis(state.getLong("BeginDate"));
		}
		if (state.containsKey("EndDate")) {
			endDate = Calendar.getInstance();
			endDate.setTimeInMillis(state.getLong("EndDate"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved dates include the 24-hour default filled in by the task, so a restore asks for
		// that same period instead of a new one.
		if (beginDate != null) {
			outState.putLong("BeginDate", beginDate.getTimeInMillis());
		}
		if (endDate != null) {
			outState.putLong("EndDate", endDate.getTimeInMillis());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_cameras_cameraarchivesfragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		grid = (GridView) view.findViewById(R.id.archives_grid);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		editButton = (Button) view.findViewById(R.id.edit_button);
		selectAllButton = (Button) view.findViewById(R.id.select_all_button);
		deleteButton = (Button) view.findViewById(R.id.delete_button);
		fromButton = (Button) view.findViewById(R.id.from_date_button);
		toButton = (Button) view.findViewById(R.id.to_date_button);
		((TextView) view.findViewById(R.id.camera_name)).setText(camera.objectName);
		grid.setEmptyView(emptyView);
	}

	@Override
	protected void onManagerReady() {
		final ResourceService resourceService = manager.getBusinessService(ResourceService.class);

		// Clicks reach showArchive, and selection changes reach this fragment's
		// onSelectionChanged.
		adapter = new ArchivesAdapter(ctx, archivesWorker, new ArchiveAction() {
			@Override
			public void run(List<Archive> archiveList, int position) {
				showArchive(archiveList, position);
			}
		}, this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(adapter);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditMode(!editMode);
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.selectAll();
				onSelectionChanged();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Archive> selected = adapter.getSelectedArchiveList();
				if (!selected.isEmpty()) {
					new RemoveArchivesTask(resourceService, selected).execute();
				}
			}
		});
		// Runs after the adapter exists because it sets the adapter's mode. It also hides the
		// select-all and delete buttons.
		setEditMode(false);

		// Any archive added or deleted for this camera's objectId reloads the grid.
		registerArchiveListener(resourceService, new UIArchiveListener() {
			@Override
			public void fireArchiveAdded(Archive archive) {
				reloadOnUiThread();
			}

			@Override
			public void fireArchiveDeleted(Archive archive) {
				reloadOnUiThread();
			}

			@Override
			public List<String> getCameraURNList() {
				return Collections.singletonList(camera.objectId);
			}
		});

		loadTask.execute();
	}

	@Override
	public void onDestroy() {
		loadTask.clean();
		super.onDestroy();
	}

	private void reloadOnUiThread() {
		// Notices are dropped while detached. The reload itself is posted to the main thread.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadTask.execute();
				}
			});
		}
	}

	private void setEditMode(boolean editMode) {
		this.editMode = editMode;
		adapter.setMode(editMode ? ArchivesAdapter.EDIT_MODE : ArchivesAdapter.SHOW_MODE);
		editButton.setText(editMode ? R.string.camera_archives_done_key : R.string.camera_archives_edit_key);
		selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Ends by refreshing the delete button's count for the new mode.
		onSelectionChanged();
	}

	@Override
	public void onSelectionChanged() {
		// The adapter is null until the manager is ready. Delete is enabled only with a selection,
		// and its text carries the count, for example 3.
		if (adapter != null) {
			int count = adapter.getSelectedArchiveList().size();
			deleteButton.setEnabled(count > 0);
			deleteButton.setText(getString(R.string.camera_archives_delete_count_key, count));
		}
	}

	/**
	 * Opens the detail screen on the clicked archive. "Position" counts from 1.
	 */
	private void showArchive(List<Archive> archiveList, int position) {
		// Without a detail activity class, clicks open nothing.
		if (detailActivityClass == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), detailActivityClass);
		intent.putExtra("Camera", camera);
		intent.putExtra("ArchiveList", ListHelper.toArrayList(archiveList));
		// A zero-based position of 0 is sent as 1.
		intent.putExtra("Position", position + 1);
		startActivity(intent);
	}

	private void bindFilter(final boolean visible) {
		View view = getView();
		if (view == null) {
			return;
		}
		view.findViewById(R.id.filter_part).setVisibility(visible ? View.VISIBLE : View.GONE);
		TextView period = (TextView) view.findViewById(R.id.period_text);
		// The text says all archives when the full list was read or either date is missing.
		// Otherwise it shows both dates in the user's short date format.
		if (fullList || beginDate == null || endDate == null) {
			period.setText(R.string.camera_archives_all_key);
		} else {
			period.setText(getString(R.string.camera_archives_period_key, formatDate(beginDate), formatDate(endDate)));
		}
		// The pickers are bound only when the bar shows. At that point the task has filled both
		// dates, which pickDate reads.
		if (!visible) {
			return;
		}
		fromButton.setText(formatDate(beginDate));
		toButton.setText(formatDate(endDate));
		fromButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(beginDate, true);
			}
		});
		toButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(endDate, false);
			}
		});
	}

	private void pickDate(Calendar current, final boolean begin) {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				Calendar date = Calendar.getInstance();
				// clear() zeroes every field, so a begin date is the chosen day at midnight.
				// DatePicker's month is zero-based, as Calendar's is.
				date.clear();
				date.set(year, month, day);
				if (begin) {
					beginDate = date;
				} else {
					// The end day is included.
					date.add(Calendar.DAY_OF_MONTH, 1);
					// An end day of 10 March becomes 10 March 23:59:59.999.
					date.add(Calendar.MILLISECOND, -1);
					endDate = date;
				}
				// Dates in the wrong order are swapped and widened to whole days: begin 12 March
				// with end 10 March becomes 10 March 00:00 to 12 March 23:59:59.999.
				if (beginDate.after(endDate)) {
					Calendar swap = beginDate;
					beginDate = startOfDay(endDate);
					endDate = endOfDay(swap);
				}
				// Reloads for the new period; the bar is redrawn from the task's result.
				loadTask.execute();
			}
		}, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
	}

	private String formatDate(Calendar date) {
		return DateFormat.getDateFormat(ctx).format(date.getTime());
	}

	private static Calendar startOfDay(Calendar date) {
		Calendar result = (Calendar) date.clone();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	private static Calendar endOfDay(Calendar date) {
		Calendar result = startOfDay(date);
		result.add(Calendar.DAY_OF_MONTH, 1);
		result.add(Calendar.MILLISECOND, -1);
		return result;
	}

	/**
	 * Reads the archives in the background, newest first.
	 */
	private class LoadArchivesTask extends BasicAsyncTask<Void, Void, List<Archive>> {

		@Override
		protected List<Archive> doInBackgroundManaged(Void... params) throws Throwable {
			ResourceService resourceService = manager.getBusinessService(ResourceService.class);
			BaseIdentifier identifier = BaseIdentifier.parse(camera);
			List<Archive> archives;
			boolean hasDates = beginDate != null && endDate != null;
			// The full list is used only when no dates are set and the service enables it. Any
			// date pair, from arguments, state or a picker, forces the date query.
			if (!hasDates && resourceService.isArchiveFullListEnabled()) {
				fullList = true;
				archives = resourceService.getArchiveListFromCache(identifier);
			} else {
				fullList = false;
				if (!hasDates) {
					// With no dates, the period becomes the 24 hours before now. It is stored in
					// the fields, so the bar and the saved state show it.
					endDate = Calendar.getInstance();
					beginDate = Calendar.getInstance();
					beginDate.setTimeInMillis(endDate.getTimeInMillis() - DAY_MS);
				}
				archives = resourceService.getArchivesByCamera(identifier, beginDate, endDate);
			}
			// A null answer becomes an empty list. Sorting works on the copy, not on the list the
			// service returned.
			List<Archive> result = archives != null ? new ArrayList<Archive>(archives) : new ArrayList<Archive>();
			Collections.sort(result, new Comparator<Archive>() {
				@Override
				public int compare(Archive lhs, Archive rhs) {
					// Newest first. An archive without a date counts as time 0 and goes last:
					// archives at 12:00, at 10:00 and without a date sort in that order.
					long l = lhs.archiveDate != null ? lhs.archiveDate.getTime() : 0;
					long r = rhs.archiveDate != null ? rhs.archiveDate.getTime() : 0;
					return l > r ? -1 : (l == r ? 0 : 1);
				}
			});
			return result;
		}

		@Override
		protected void doPostExecuteWithResult(List<Archive> result) {
			super.doPostExecuteWithResult(result);
			// A result arriving after the view is gone is ignored.
			if (getView() == null) {
				return;
			}
			adapter.setArchiveList(result);
			// An empty result hides the edit button and leaves edit mode.
			editButton.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
			if (result.isEmpty() && editMode) {
				setEditMode(false);
			}
			onSelectionChanged();
			// The date bar shows only when ShowFilter was given and the task did not read the full
			// list.
			bindFilter(showFilter && !fullList);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			if (getActivity() != null) {
				showErrorDialog(getActivity());
			}
		}
	}

	/**
	 * Removes the archives from the server in the background, then reads the list again.
	 */
	private class RemoveArchivesTask extends BasicAsyncTask<Void, Void, Void> {

		private final ResourceService resourceService;
		private final List<Archive> archives;

		RemoveArchivesTask(ResourceService resourceService, List<Archive> archives) {
			this.resourceService = resourceService;
			// Copied, so later selection changes do not alter which archives are removed.
			this.archives = new ArrayList<Archive>(archives);
			asyncTaskCleaner.bind(this);
		}

		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			// Archives are removed one at a time. A failure stops the loop, so earlier archives
			// may already be gone.
			for (Archive archive : archives) {
				resourceService.removeArchive(archive);
			}
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// Removed archives leave the selection before the grid is read again.
			for (Archive archive : archives) {
				adapter.removeFromSelectionList(archive);
			}
			loadTask.execute();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			if (getActivity() != null) {
				showErrorDialog(getActivity());
			}
			// The list is read again after a failure too, so the grid matches what the server
			// kept.
			loadTask.execute();
		}
	}
}
