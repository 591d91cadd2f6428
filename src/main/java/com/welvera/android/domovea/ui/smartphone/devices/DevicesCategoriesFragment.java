/*
 * Builds the selectable category list for the group named in the host activity's Intent.
 * onManagerReady collects the distinct categories of the group's children, puts ALL first, and
 * sorts the rest by their order value. It passes them, with any ordinals chosen earlier, to a
 * DevicesCategoriesAdapter that also handles clicks. getSelectedItems reads the selection back
 * from that adapter.
 */
package com.welvera.android.domovea.ui.smartphone.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DevicesCategoriesAdapter;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevicesCategoriesFragment extends BindedDomoveaFragment {

	private DevicesCategoriesAdapter adapter;
	private ListView categoriesListView;

	private Group group;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smartphone_devices_categoriesfragment, null);
	}


	@Override
	protected void onManagerReady() {
		// Reads the activity's Intent extras rather than fragment arguments; the "Group" value is
		// passed to getAllChildren as it is.
		Bundle bundle = getActivity().getIntent().getExtras();
		group = (Group) bundle.get("Group");

		ArrayList<Integer> selectedCat = null;
		if (bundle.containsKey("categoriesFilter")) {
			selectedCat = bundle.getIntegerArrayList("categoriesFilter");
		}

		List<CategoryEnum> categories = new ArrayList<CategoryEnum>();
		categories.add(CategoryEnum.ALL);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);

		List<DataObject> allChildren = itemsService.getAllChildren(group);
		for (DataObject dataObject : allChildren) {

			ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
			CategoryEnum cat = type.category;
			// Categories with no order value are left out, which also keeps the comparator from
			// calling compareTo on null. The contains check adds each category only once, so three
			// children of the same category give one entry.
			if ((cat.getOrder() != null) && (!categories.contains(cat))) {
				categories.add(type.category);
			}
		}
		Collections.sort(categories, new Comparator<CategoryEnum>() {

			@Override
			public int compare(final CategoryEnum lhs, final CategoryEnum rhs) {
				// ALL is tested first so it always sorts to the front; for example, categories
				// with orders 3 and 1 end up as ALL, order 1, order 3.
				return lhs == CategoryEnum.ALL ? -1 : rhs == CategoryEnum.ALL ? 1 : lhs.getOrder().compareTo(rhs.getOrder());
			}
		});

		categoriesListView = (ListView) getView().findViewById(R.id.categoriesListView);


		adapter = new DevicesCategoriesAdapter(ctx, categories, selectedCat, categoriesListView);

		categoriesListView.setAdapter(adapter);
		categoriesListView.setOnItemClickListener(adapter);

	}

	/**
	 * Only valid after onManagerReady has created the adapter.
	 */
	public List<CategoryEnum> getSelectedItems() {

		return adapter.getSelectedItems();
	}



	/**
	 * Sets the manager and builds the list immediately, instead of waiting for the usual
	 * manager-ready callback.
	 */
	public void setManager(Manager manager) {
		this.manager = manager;
		onManagerReady();
	}

}
