/*
 * Backs a list or grid of camera archives. getView binds each Archive to a recycled holder, asks
 * the archives worker to load its image, and overlays a marker when its id is selected. Clicks are
 * routed by mode. In show mode the whole list and the position go to the ArchiveAction. In edit
 * mode the archive id is toggled in the selection and the SelectionChangedListener is told.
 * Selection is held as archiveId strings, so it survives setArchiveList and is matched against
 * whichever list is current.
 */
package com.welvera.android.domovea.ui.common.cameras;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.ui.common.cameras.tools.ArchiveAction;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.ui.common.support.view.FixedAspectRatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ArchivesAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	public static final int SHOW_MODE = 0;
	public static final int EDIT_MODE = 1;

	/**
	 * Only SHOW_MODE and EDIT_MODE are handled; onItemClick throws IllegalStateException for any
	 * other value.
	 */
	private int mode = SHOW_MODE;

	private final ArchivesWorker archivesWorker;
	private final ArchiveAction archiveAction;

	private List<Archive> archiveList;
	/**
	 * Holds ids rather than positions, so a selection still matches the right archives after the
	 * list is replaced or reordered.
	 */
	private final List<String> selectedArchiveIdList;
	private SelectionChangedListener selectionChangedListener;

	public ArchivesAdapter(Context context,
			ArchivesWorker archivesWorker, ArchiveAction archiveAction, SelectionChangedListener listener) {
		super(context);
		this.selectionChangedListener = listener;
		this.archiveList = new ArrayList<Archive>();
		this.selectedArchiveIdList = new ArrayList<String>();
		this.archivesWorker = archivesWorker;
		this.archiveAction = archiveAction;
	}

	/**
	 * The selection is left as it is. Ids with no archive in the new list are ignored by getView
	 * and getSelectedArchiveList.
	 */
	public void setArchiveList(List<Archive> archiveList) {
		this.archiveList = archiveList;
		notifyDataSetChanged();
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Leaving edit mode drops every selection and redraws to remove the markers. Entering edit
		// mode keeps the current selection.
		if (mode != EDIT_MODE) {
			selectedArchiveIdList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return archiveList.size();
	}

	@Override
	public Object getItem(int position) {
		return archiveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return archiveList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchiveViewHolder archiveHolder;
		if (convertView == null) {
			archiveHolder = new ArchiveViewHolder();
			convertView = inflater.inflate(
					R.layout.common_camera_cameraarchives_item, null);
			archiveHolder.layout = (FixedAspectRatioFrameLayout) convertView
					.findViewById(R.id.layout);
			archiveHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			archiveHolder.selected = (ImageView) convertView
					.findViewById(R.id.selected_image_filter);
			archiveHolder.archiveDate = (TextView) convertView
					.findViewById(R.id.archive_date);
			convertView.setTag(archiveHolder);
		} else {
			archiveHolder = (ArchiveViewHolder) convertView.getTag();
		}

		Archive archive = archiveList.get(position);

		// The same pixel size is used for width and height, so the worker is asked for a square
		// image.
		int size = convertView.getResources().getDimensionPixelSize(
				R.dimen.camera_archive_size);
		archivesWorker.loadArchive(
				new ArchivesWorkerImpl.ArchiveAndTarget(archive, size, size),
				archiveHolder.image);

		if (selectedArchiveIdList.contains(archive.archiveId)) {
			archiveHolder.selected.setImageResource(R.drawable.camera_archives_selected);
		} else {
			// Resource 0 clears the overlay. This matters on a recycled row that last showed a
			// selected archive.
			archiveHolder.selected.setImageResource(0);
		}

		// The date view may be absent from the layout, and then the date is skipped. The format is
		// day, month and two-digit year, then hour of day and minutes.
		if (archiveHolder.archiveDate != null)
			archiveHolder.archiveDate.setText(
					DateFormat.format("dd/MM/yy - kk:mm", archive.archiveDate)
					);
		return convertView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (mode) {
		case SHOW_MODE:
			archiveAction.run(archiveList, position);
			break;
		case EDIT_MODE:
			String archiveId = archiveList.get(position).archiveId;
			if (selectedArchiveIdList.contains(archiveId)) {
				selectedArchiveIdList.remove(archiveId);
			} else {
				selectedArchiveIdList.add(archiveId);
			}
			// Rebinding only the clicked row with its own view updates its marker without
			// notifying the whole adapter.
			getView(position, view, parent);
			selectionChangedListener.onSelectionChanged();
			break;
		default:
			throw new IllegalStateException("Mode not implemented : "+mode);
		}
	}

	/**
	 * The result follows the order of archiveList, not the order of selection. Selected ids absent
	 * from the current list add nothing.
	 */
	public List<Archive> getSelectedArchiveList() {
		List<Archive> selectedArchiveList = new ArrayList<Archive>();
		for (Archive archive : archiveList) {
			if (selectedArchiveIdList.contains(archive.archiveId)) {
				selectedArchiveList.add(archive);
			}
		}
		return selectedArchiveList;
	}

	/**
	 * The internal list itself is returned, so changes made by the caller change the adapter's
	 * selection.
	 */
	public List<String> getSelectedArchiveIdList() {
		return selectedArchiveIdList;
	}

	/**
	 * Replaces the whole selection with the given ids and notifies the listener. No redraw is
	 * requested here.
	 */
	public void restoreSelectedArchiveIdList(List<String> selectedItemsPosition) {
		selectedArchiveIdList.clear();
		selectedArchiveIdList.addAll(selectedItemsPosition);
		selectionChangedListener.onSelectionChanged();
	}

	public void selectAll() {
		// Clearing first keeps ids from an earlier selection from being added twice.
		selectedArchiveIdList.clear();
		for (Archive archive : archiveList) {
			selectedArchiveIdList.add(archive.archiveId);
		}
		notifyDataSetChanged();
	}

	public void removeFromSelectionList(Archive archive) {
		selectedArchiveIdList.remove(archive.archiveId);
	}

	public void unselectAll() {
		selectedArchiveIdList.clear();
		notifyDataSetChanged();
	}

	public static class ArchiveViewHolder {
		public FixedAspectRatioFrameLayout layout;
		public ImageView image;
		public ImageView selected;
		public TextView archiveDate;
	}
}
