/*
 * Builds a flat list of items a user can add as favorites and binds it to a list view once the
 * service manager is ready. Subclasses choose which items are fetched and whether fast scrolling
 * is on. Each item becomes a ModifyFavoriteModel that carries its category, its direct parent
 * groups and a command that adds it as a favorite. The adapter gets the models last, after it is
 * attached as both list adapter and click listener, so taps on rows run those commands.
 */
package com.welvera.android.domovea.ui.common.favorites;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractAddFavoritesFragment extends ImageWorkerDomoveaFragment {
    private static final String TAG = AbstractAddFavoritesFragment.class.getSimpleName();
    private static final List<Integer> TYPES = new ArrayList<Integer>();

    static {
        for (ItemTypeEnum type : ItemTypeEnum.values()) {
            TYPES.add(type.id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_favorites_addfavoriteslistfragment, null);
    }

    @Override
    protected void onManagerReady() {
        final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        // Both stay null when not connected, and the list is then shown empty instead of failing.
        List<DataObject> allItems = null;
        Map<DataObject, List<Group>> groupsDataObjectMap = null;
        try {
            allItems = getItems(itemsService, settingsService.getDefaultGroupId());
            groupsDataObjectMap = itemsService.getDirectParents(allItems, true);
        } catch(NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }
        List<ModifyFavoriteModel> models = new ArrayList<ModifyFavoriteModel>();
        if (allItems != null) {
            for (final DataObject obj : allItems) {
                ItemTypeEnum type = ItemTypeEnum.getById(obj.objectType);
                ModifyFavoriteModel model = new ModifyFavoriteModel();
                model.category = type.category;
                model.isCategory = false;
                model.dataObject = obj;
                model.directParents = groupsDataObjectMap.get(obj);
                // Each model gets its own command that captures obj. It is not run here, only when
                // the row is tapped.
                model.command = new Runnable() {
	                @Override
	                public void run() {
	                    // A lost connection while adding is only logged, so the tap shows no
	                    // error.
	                    try {
		                    favoriteService.addFavorite(obj);
	                    } catch(NotConnectedException e) {
                            Log.w(TAG, "NotConnected exception ignored", e);
                        }
	                }
                };
                models.add(model);
            }
        }

        // getView() is the layout returned by onCreateView, so that view must already exist when
        // the manager becomes ready.
        ListView modifyFavoriteListView = (ListView) getView().findViewById(R.id.addFavoritesListView);
        modifyFavoriteListView.setFastScrollEnabled(isFastScrollEnable());
        AddFavoritesAdapter addFavoriteAdapter = new AddFavoritesAdapter(ctx, new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver));
        modifyFavoriteListView.setAdapter(addFavoriteAdapter);
        modifyFavoriteListView.setOnItemClickListener(addFavoriteAdapter);
        addFavoriteAdapter.setModel(models);
    }

    /**
     * Returns the candidate items for the given default group. It may throw when not connected,
     * and onManagerReady catches that.
     */
    protected abstract List<DataObject> getItems(ItemsService itemsService, int defaultGroupId) throws NotConnectedException;

    protected abstract boolean isFastScrollEnable();
}
