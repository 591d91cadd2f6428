package com.welvera.android.domovea.ui.smartphone.dashboard;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for the device list.
 */
public class DashboardAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener {
    /**
     * Value held by selectedItemPosition while no row is selected.
     */
    public static final int NO_SELECTION = -1;

    private static final String TAG = DashboardAdapter.class.getSimpleName();

    /**
     * Rows shown by the list; setModel replaces the whole content.
     */
    private final List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>();
    private int selectedItemPosition = NO_SELECTION;

    public DashboardAdapter(Context context) {
        super(context);
    }

    /**
     * Set the new device list to be displayed in the listview (represented by this adapter).
     */
    public void setModel(List<ModelViewBuilder> data) {
        dataObjectViewModelList.clear();
        dataObjectViewModelList.addAll(data);
        notifyDataSetChanged();
        // Any selection is dropped on a new model, since old positions may point at different
        // rows.
        selectedItemPosition = NO_SELECTION;
    }

    @Override
    public int getCount() {
        return dataObjectViewModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataObjectViewModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setModel reorders or replaces rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every type returned must lie in 0..getViewTypeCount()-1 for ListView view recycling.
        return  ((ModelViewBuilder) getItem(position)).getViewModelType();
    }

    @Override
    public int getViewTypeCount() {
        return 43; // FIXME hardcoded number
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
        // Edge flags let cells style the list ends; a single-row list passes true for both.
        return deviceViewModel.prepareCellView(inflater, convertView, position == 0, position==(getCount()-1));
    }

    /**
     * Manage item selection
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ListView listView = (ListView) parent;

        // unselect the previous selected view if needed
        if (selectedItemPosition != NO_SELECTION && selectedItemPosition != position) {
            ModelViewBuilder previousSelectedDeviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);

            // The previous row is unselected through its view only while visible. The child index
            // is relative to the first visible row: selected 12 with first visible 10 gives child
            // 2.
            if (selectedItemPosition >= listView.getFirstVisiblePosition() && selectedItemPosition <= listView.getLastVisiblePosition()) {
                View previousSelectedDeviceView = listView.getChildAt(selectedItemPosition - listView.getFirstVisiblePosition());
                previousSelectedDeviceViewModel.handleVisibleUnselection(previousSelectedDeviceView, listView);
            } else {
                previousSelectedDeviceViewModel.handleInvisibleUnselection();
            }
        }

        // change item selection
        ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
        // Clicking the selected row again toggles it off, and the result decides the stored
        // position.
        boolean isSelected = deviceViewModel.handleVisibleToggleSelection(view, listView);

        // save the new selected item position or -1 if device is not selected
        if (isSelected) {
            selectedItemPosition = position;
        } else {
            selectedItemPosition = NO_SELECTION;
        }

        // make sure the clicked device is visible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The scroll is posted with a 100 ms delay and skipped below ICE_CREAM_SANDWICH.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(position);
                }
            }, 100);
        }
    }

    /**
     * Return the position of the currently selected item in the list.
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Restore the selected list item.
     */
    public void restoreSelectedItemPosition(int selectedItemPosition) {
        // The value is stored before the lookup. A position past the end, or -1 (NO_SELECTION),
        // makes getItem throw; that is logged, no row is marked and the selection is cleared.
        this.selectedItemPosition = selectedItemPosition;

        try {
            ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
            deviceViewModel.setSelected();
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "Can't restore selected item, position don't exist anymore : " + selectedItemPosition);
            this.selectedItemPosition = NO_SELECTION;
        }
    }
}
