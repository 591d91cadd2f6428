/*
 * Backs an auto-complete search field with items from the items service. Filtering runs the search
 * from the default group, keeps only the object types whose menu shortcut is enabled in the
 * settings, and publishing swaps the shown list. Clicking a suggestion runs the given
 * DataObjectAction, then puts back the text the user typed.
 */
package com.welvera.android.domovea.ui.smartphone.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.tools.DataObjectAction;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView Adapter taking list of searching criteria result
 * as input
 */
public class SearchAdapter extends ArrayAdapter<DataObject> implements AdapterView.OnItemClickListener {

    private static final String TAG = SearchAdapter.class.getSimpleName();

    /**
     * Replaced wholesale on each publish and becomes null after a null constraint; getCount treats
     * null as zero. The ArrayAdapter's own storage is never filled, so getCount and getItem read
     * this list instead.
     */
    public List<DataObject> objectList = new ArrayList<DataObject>();

    private final SettingsService settingsService;
    private final ItemsService itemService;
    private final DataObjectAction clickAction;
    private final EditText editText;

    private Filter searchFilter;
    private CharSequence lastSearch;

    public SearchAdapter(Manager manager, int textViewResourceId, DataObjectAction clickAction, EditText editText) {
        // Passes the Manager to ArrayAdapter as its Context.
        super(manager, textViewResourceId);

        this.editText = editText;
        this.itemService = manager.getBusinessService(ItemsService.class);
        this.settingsService = manager.getBusinessService(SettingsService.class);
        this.clickAction = clickAction;
    }

    @Override
    public int getCount() {
        return this.objectList == null ? 0 : this.objectList.size();
    }

    @Override
    public DataObject getItem(int position) {
        return this.objectList.get(position);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View arg1, int position, long id) {
        DataObject item = getItem(position);
        if (item == null) {
            throw new IllegalStateException("item is null. We call DevicesActivity with a null value in DataObject extra");
        }
        this.clickAction.run(item);
        // Restores the last searched text in place of whatever the completion wrote, and moves the
        // cursor to its end.
        editText.setText(lastSearch);
        editText.setSelection(editText.length());
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and then reused for every later filtering call.
        if (searchFilter == null) {
            searchFilter = new SearchFilter();
        }
        return searchFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence search) {
            // Recorded on every filtering pass so that onItemClick can restore the typed text.
            lastSearch = search;
            FilterResults fResults = new FilterResults();
            if (search != null) {
                // Searches from group 0 when the default group cannot be read.
                int defaultGroupId = 0;
                try {
                    defaultGroupId = SearchAdapter.this.settingsService.getDefaultGroupId();
                } catch (NotConnectedException e) {
                    // search from group 0 when not connected
                }

                List<DataObject> temp = SearchAdapter.this.itemService.search(search.toString(), defaultGroupId);
                List<DataObject> objects = new ArrayList<DataObject>();
                // Enabling the devices shortcut allows every type. Example: devices off and
                // cameras on keeps only cameras; devices on keeps devices, groups, cameras,
                // sequences and security devices.
                boolean camerasAllowed = false;
                if (SearchAdapter.this.settingsService.showDevicesShortcut() || SearchAdapter.this.settingsService.showCamerasShortcut()) {
                    camerasAllowed = true;
                }
                boolean devicesAllowed = SearchAdapter.this.settingsService.showDevicesShortcut();
                boolean securityAllowed = false;
                if (SearchAdapter.this.settingsService.showDevicesShortcut() || SearchAdapter.this.settingsService.showSecurityShortcut()) {
                    securityAllowed = true;
                }
                boolean sequencesAllowed = false;
                if (SearchAdapter.this.settingsService.showDevicesShortcut() || SearchAdapter.this.settingsService.showAutomationsShortcut()) {
                    sequencesAllowed = true;
                }

                // keep only the object types whose shortcut is enabled
                for (DataObject o : temp) {
                    // Security devices are tested first, before the type checks. If security is
                    // not allowed, devices are not allowed either, so a security device of device
                    // type is dropped.
                    if (o.isSecurityDevice() && securityAllowed) {
                        objects.add(o);
                    } else if ((o.dataObjectType == DataObject.TYPE_DEVICE || o.dataObjectType == DataObject.TYPE_GROUP) && devicesAllowed) {
                        objects.add(o);
                    } else if (o.dataObjectType == DataObject.TYPE_CAMERA && camerasAllowed) {
                        objects.add(o);
                    } else if (o.dataObjectType == DataObject.TYPE_SEQUENCE && sequencesAllowed) {
                        objects.add(o);
                    }
                }
                fResults.count = objects.size();
                fResults.values = objects;
            } else {
                // A null constraint leaves values null, which publishResults then stores as the
                // list.
                fResults.count = 0;
            }
            return fResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering and replaces the list the adapter reads, then
            // refreshes the views.
            objectList = (List<DataObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
