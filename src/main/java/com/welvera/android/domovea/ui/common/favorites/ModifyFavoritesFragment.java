/*
 * Lets the user reorder and remove favorites in a drag-sortable list whose first row is an add
 * button. onCreateView builds the list and header; onManagerReady then creates the
 * ModifyFavoritesAdapter, fetches the services and the default group id, wires the header click
 * and loads models through refreshList, so later callbacks rely on that order. Drags close any
 * open delete button, and drops persist the new position through FavoriteService before moving the
 * model locally. Each model's delete command posts its removal to the shared handler.
 */
package com.welvera.android.domovea.ui.common.favorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.favorites.FavoriteService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.fragment.ImageWorkerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.view.dragndrop.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ModifyFavoritesFragment extends ImageWorkerDomoveaFragment implements DragSortListView.TouchInterceptor {

    private static final String TAG = ModifyFavoritesFragment.class.getName();
    /**
     * Ids of every ItemTypeEnum value, filled once at class load; refreshList passes the whole
     * list to getFavoriteChildren.
     */
    private final static List<Integer> TYPES = new ArrayList<Integer>();
    static {
        for ( ItemTypeEnum type : ItemTypeEnum.values()) {
            TYPES.add(type.id);
        }
    }

    /**
     * Created with the constructing thread's looper; header clicks and delete commands post
     * through it, so their list and dialog work runs on that thread.
     */
    private final Handler handler = new Handler();
    private FavoriteService favoriteService = null;
    private SettingsService settingsService = null;
    private DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
        @Override
        public void drag(int from, int to) {
            // Called on drag movement; it closes any open delete button before rows shift.
            modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
        }
    };
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Drops that arrive before onManagerReady has fetched the service are ignored and
            // leave the list unchanged.
            if ( favoriteService != null ) {
                ModifyFavoriteModel model = (ModifyFavoriteModel) modifyFavoriteAdapter.getItem(from);
                try {
                    // drag'n'drop start position is 0, service positions start at 1
                    favoriteService.changePosition(model.dataObject, from + 1, to + 1);
                    // The local reorder happens only after the service call succeeds, so on
                    // NotConnectedException the shown order stays as it was. Example: with [A,B,C]
                    // and a drop from 0 to 2, the service gets 1 and 3; remove gives [B,C], then
                    // add at 2 gives [B,C,A].
                    modifyFavoriteAdapter.dataObjectList.remove(model);
                    modifyFavoriteAdapter.dataObjectList.add(to, model);
                    modifyFavoriteAdapter.notifyDataSetChanged();
                } catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        }
    };

    private View headerView = null;
    private ModifyFavoritesAdapter modifyFavoriteAdapter = null;
    private Runnable addToFavoriteNavigationAction = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_favorites_modifyfavoriteslistfragment, null);

        DragSortListView lv = (DragSortListView) v.findViewById(R.id.modifyFavoritesListView);
        // set listener
        lv.setDragListener(dragListener);
        lv.setDropListener(dropListener);

        // add add button as header
        headerView = inflater.inflate(R.layout.common_favorites_modifyfavorites_cell, null);
        // The header reuses the favorite cell layout: it hides the device part, shows the add item
        // and top divider, and puts the add icon on the action image.
        headerView.findViewById(R.id.device_layout).setVisibility(View.GONE);
        headerView.findViewById(R.id.add_item).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
        ((ImageView) headerView.findViewById(R.id.action_image)).setImageResource(R.drawable.buttons_b_add);
        // As a header it sits before every adapter row, which is why the adapter's handleCellSwipe
        // adds getHeaderViewsCount when turning an item position into a child view index.
        lv.addHeaderView(headerView);
        lv.setTouchInterceptor(this);
        return v;
    }

    @Override
    protected void onManagerReady() {
        ListView modifyFavoriteListView = (ListView) getView().findViewById(R.id.modifyFavoritesListView);
        // The adapter receives the list view so it can find the visible rows when opening or
        // closing a delete button.
        modifyFavoriteAdapter = new ModifyFavoritesAdapter(ctx, new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver), modifyFavoriteListView);
        modifyFavoriteListView.setAdapter(modifyFavoriteAdapter);
        // The adapter is also the item click listener, so tapping any row closes the open delete
        // button.
        modifyFavoriteListView.setOnItemClickListener(modifyFavoriteAdapter);
        // manage drag'n'drop
        favoriteService = manager.getBusinessService(FavoriteService.class);

        // retrieve default group id in order to add only appropriates items
        settingsService = manager.getBusinessService(SettingsService.class);
        // Stays 0 when the settings call throws NotConnectedException, and that value is then used
        // for the eligibility check.
        int defaultGroupId = 0;
        try {
            defaultGroupId = settingsService.getDefaultGroupId();
        } catch (NotConnectedException e) {
            Log.e(TAG, "Not connected", e);
        }
        final int defaultGroupId2 = defaultGroupId;

        // add click listener to the header view
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // With a delete button open, a header tap only closes it and does not
                        // navigate.
                        if ( !modifyFavoriteAdapter.isInDeleteMode() ) {

                            try {
                                ItemsService itemsService = manager.getBusinessService(ItemsService.class);
                                // With no eligible favorites, a non-cancelable dialog is shown and
                                // is closed only by its OK button; otherwise navigation runs.
                                if ((itemsService.getEligibleFavorites(false, true, defaultGroupId2).size() == 0)) {
                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                                    dlgAlert.setTitle(R.string.favorites_key);
                                    dlgAlert.setMessage(R.string.favorites__no_elements_key);
                                    dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dlgAlert.setCancelable(false);
                                    dlgAlert.create().show();
                                } else {
                                    // A missing navigation action surfaces as an
                                    // IllegalStateException from the posted runnable, which the
                                    // NotConnectedException catch does not handle.
                                    if (addToFavoriteNavigationAction == null) {
                                        throw new IllegalStateException("addToFavoriteNavigationAction not define");
                                    }
                                    addToFavoriteNavigationAction.run();
                                }
                            } catch (NotConnectedException e) {
                                Log.w(TAG, "NotConnected exception ignored", e);
                            }
                        } else {
                            modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
                        }
                    }
                });
            }

        });

        // load the favorites
        refreshList();
    }

    @Override
    public void onRestartAndManagerReady() {
        // Rebuilds every model from the services when the fragment restarts, replacing the
        // adapter's list.
        refreshList();
    }

    @Override
    public void onPause() {
        // The adapter exists only after onManagerReady, so the delete button is closed only once
        // the manager is ready.
        if ( isManagerReady() ) {
            // force to hide delete button
            modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
        }
        super.onPause();
    }

    private void refreshList() {
        final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        // If either fetch fails, favorites is left empty and no models are built.
        List<DataObject> favorites = Collections.emptyList();
        Map<DataObject, List<Group>> groupsDataObjectMap = null;

        try {
            favorites = itemsService.getFavoriteChildren(TYPES);
            groupsDataObjectMap = itemsService.getDirectParents(favorites, true);
        } catch (NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
            favorites = Collections.emptyList();
        }

        final List<ModifyFavoriteModel> models = new ArrayList<ModifyFavoriteModel>();
        for ( final DataObject obj : favorites) {
            final ModifyFavoriteModel model = new ModifyFavoriteModel();
            model.dataObject = obj;
            // Map.get yields null when the map has no entry for obj, which leaves directParents
            // null.
            model.directParents = groupsDataObjectMap.get(obj);

            // create command to execute when clicking in delete button
            model.command = new Runnable() {

                @Override
                public void run() {
                    // Whatever thread runs the command, the removal below is posted to the
                    // handler's thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Delete mode is closed first, while the model is still in the
                                // list, so the stored position still names the open row.
                                modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
                                // The local model is removed only after the service call succeeds;
                                // on NotConnectedException the row stays.
                                favoriteService.removeFavorite(obj);
                                // remove it from the underlying model
                                modifyFavoriteAdapter.dataObjectList.remove(model);
                                modifyFavoriteAdapter.notifyDataSetChanged();
                            } catch (NotConnectedException e) {
                                Log.w(TAG, "NotConnected exception ignored", e);
                            }
                        }
                    } );
                }
            };

            models.add(model);
        }
        modifyFavoriteAdapter.setModel(models);
    }

	/**
	 * Closes any open delete button and returns true so that this touch does not start a drag;
	 * returns false otherwise.
	 */
	@Override
	public boolean cancelTouch() {
		// deactivate drag'n'drop if a cell is in delete mode
		if (modifyFavoriteAdapter.isInDeleteMode()) {
			modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
			return true;
		}
		return false;
	}

    /**
     * Must be set before the header is tapped while eligible favorites exist, or that tap throws.
     */
    public void setAddToFavoriteNavigationAction(Runnable addToFavoriteNavigationAction) {
        this.addToFavoriteNavigationAction = addToFavoriteNavigationAction;
    }

}
