/*
 * Builds the add-favorites list grouped by category once the service manager is ready. Items are
 * fetched for the default group with both eligibility flags false. Each is wrapped in a model that
 * adds it as a favorite when run, then placed in a bucket for its category; categories with a null
 * favorite order are left out. The categories are sorted by favorite order and flattened into one
 * list. Each non-empty category adds a header model followed by its items in fetch order. The flat
 * list goes to an AddByCategoryFavoritesAdapter, which also handles clicks.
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
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.favorites.FavoriteService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.fragment.ImageWorkerDomoveaFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddByCategoryFavoritesFragment extends ImageWorkerDomoveaFragment {
    private static final String TAG = AddByCategoryFavoritesFragment.class.getSimpleName();
    private static final List<Integer> TYPES = new ArrayList<Integer>();

    static {
        for (ItemTypeEnum type : ItemTypeEnum.values()) {
            TYPES.add(type.id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_favorites_addbycategoryfavoriteslistfragment, null);
    }

    @Override
    protected void onManagerReady() {
        final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        List<DataObject> allItems = null;
        // Left null when not connected, which gives an empty list.
        Map<DataObject, List<Group>> groupsDataObjectMap = null;
        try {
            allItems = getItems(itemsService, settingsService.getDefaultGroupId());
            groupsDataObjectMap = itemsService.getDirectParents(allItems, true);
        } catch(NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }
        Map<CategoryEnum, List<ModifyFavoriteModel>> models = new HashMap<CategoryEnum, List<ModifyFavoriteModel>>();
        if (allItems != null) {
            for (final DataObject obj : allItems) {
                ItemTypeEnum type = ItemTypeEnum.getById(obj.objectType);
                ModifyFavoriteModel model = new ModifyFavoriteModel();
                model.category = type.category;
                model.isCategory = false;
                model.dataObject = obj;
                // Null when the map has no entry for this item.
                model.directParents = groupsDataObjectMap.get(obj);
                model.command = new Runnable() {
	                @Override
	                public void run() {
	                    try {
		                    favoriteService.addFavorite(obj);
	                    } catch(NotConnectedException e) {
                            Log.w(TAG, "NotConnected exception ignored", e);
                        }
	                }
                };
                // Items whose category has no favorite order are never shown; their model is built
                // but then dropped.
                if(type.category.getFavoriteOrder() != null) {
                	if(!models.containsKey(type.category)) {
                		models.put(type.category, new ArrayList<ModifyFavoriteModel>());
                	}
                	models.get(type.category).add(model);
                }
            }
        }
        
        // Categories come from the enum rather than from the map, so their order follows
        // getFavoriteOrder and not HashMap iteration order.
        List<CategoryEnum> categories = new ArrayList<CategoryEnum>();
        for(CategoryEnum cat : CategoryEnum.values()) {
        	if(cat.getFavoriteOrder() != null) {
        		categories.add(cat);
        	}
        }
        // Sorts by ascending favorite order: orders 3, 1, 2 give categories in the order 1, 2, 3.
        // Only non-null orders reach this point, so compareTo never gets a null.
        Collections.sort(categories,
        		new Comparator<CategoryEnum>() {
					@Override
					public int compare(CategoryEnum lhs, CategoryEnum rhs) {
						return lhs.getFavoriteOrder().compareTo(rhs.getFavoriteOrder());
					}
				});
        List<ModifyFavoriteModel> viewModelList = new ArrayList<ModifyFavoriteModel>();
        for(CategoryEnum cat : categories) {
        	// Empty categories get no header. Example: if only the categories ordered 1 and 3 have
        	// items, the list is [header 1, its items, header 3, its items].
        	if(models.containsKey(cat)) {
	        	ModifyFavoriteModel model = new ModifyFavoriteModel();
	        	model.category = cat;
	        	model.isCategory = true;
	        	viewModelList.add(model);
	        	for(ModifyFavoriteModel mo : models.get(cat)) {
	        		viewModelList.add(mo);
	        	}
        	}
        }
        
        ListView modifyFavoriteListView = (ListView) getView().findViewById(R.id.addFavoritesListView);
        AddByCategoryFavoritesAdapter addFavoriteAdapter = new AddByCategoryFavoritesAdapter(ctx, new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver));
        modifyFavoriteListView.setAdapter(addFavoriteAdapter);
        modifyFavoriteListView.setOnItemClickListener(addFavoriteAdapter);
        addFavoriteAdapter.setModel(viewModelList);
    }
    
    /**
     * Not abstract here. Both flags false selects the item set used for grouping by category, and
     * a subclass may override this to fetch a different set.
     */
    protected List<DataObject> getItems(ItemsService itemsService, int defaultGroupId) throws NotConnectedException {
    	return itemsService.getEligibleFavorites(false, false, defaultGroupId);
    }
}
