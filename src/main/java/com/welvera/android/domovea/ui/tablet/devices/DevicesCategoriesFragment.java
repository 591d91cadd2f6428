/*
 * Shows a popup list of the device categories found among a group's children and lets the user
 * choose which ones to show. The group arrives in the arguments bundle under "Group", and onCreate
 * refuses to run without it. When the manager is ready, fillView gathers the categories and the
 * controller's current selection and gives both to the adapter, which acts as both the list
 * adapter and the item click listener. Every selection change goes back to the controller, and an
 * empty selection is sent as null.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DevicesCategoriesAdapter;
import com.welvera.android.domovea.ui.tablet.support.fragment.DomoveaTabletActionBarPopupFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevicesCategoriesFragment extends DomoveaTabletActionBarPopupFragment<DevicesCategoriesFragmentController, DevicesActivity> {
	private Group group;
	private ListView categoriesListView;
	private DevicesCategoriesAdapter adapter;

	/**
	 * Stores the group under the "Group" key that onCreate reads back, so fragments built any
	 * other way fail in onCreate.
	 */
	public static DevicesCategoriesFragment newInstance(Group _group) {
		DevicesCategoriesFragment frag = new DevicesCategoriesFragment();
		Bundle args = new Bundle();
		args.putParcelable("Group", _group);
		frag.setArguments(args);
		return frag;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args == null) {
			throw new IllegalStateException("No arguments found");
		}

		if (!args.containsKey("Group")) {
			throw new IllegalStateException("No Group set in arguments");
		}

		group = args.getParcelable("Group");
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub contentStub) {
		contentStub.setLayoutResource(R.layout.tablet_devices_categoriesfragment);

		return contentStub.inflate();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter field is read only when the button is clicked, so these buttons do something
		// only after fillView has created the adapter.
		view.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.unselectAll();
			}
		});

		view.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.selectAll();
			}
		});
	}

	@Override
	protected void onManagerReady() {
		fillView();
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
	}

	private void fillView() {
		// Stays null when the controller has no selection; otherwise it holds the enum ordinals
		// that the adapter takes as its preselection.
		ArrayList<Integer> selectedCLList = null;

		List<CategoryEnum> selectedCategories = controller.getCategories();
		if (selectedCategories != null) {
			selectedCLList = new ArrayList<Integer>(selectedCategories.size());
			for (CategoryEnum cat : selectedCategories) {
				selectedCLList.add(cat.ordinal());
			}
		}

		List<CategoryEnum> selectionOptions = new ArrayList<CategoryEnum>();
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		List<DataObject> all = itemsService.getAllChildren(group);
		for (DataObject dataObject : all) {
			ItemTypeEnum localType = ItemTypeEnum.getById(dataObject.objectType);
			CategoryEnum catOfDataObj = localType.category;
			// Categories with a null order are skipped, and contains() adds each category once:
			// two children of the same type produce one entry.
			if ((catOfDataObj.getOrder() != null) && (!selectionOptions.contains(catOfDataObj))) {
				selectionOptions.add(localType.category);
			}
		}

		// ALL sorts first and the rest sort by ascending getOrder, which the filter above
		// guarantees is non-null.
		Collections.sort(selectionOptions, new Comparator<CategoryEnum>() {
			@Override
			public int compare(CategoryEnum lhs, CategoryEnum rhs) {
				if (lhs == CategoryEnum.ALL) {
					return -1;
				} else if (rhs == CategoryEnum.ALL) {
					return 1;
				} else {
					return lhs.getOrder().compareTo(rhs.getOrder());
				}
			}
		});

		this.categoriesListView = (ListView) getView().findViewById(R.id.categoriesListView);
		this.adapter = new DevicesCategoriesAdapter(ctx, selectionOptions, selectedCLList, categoriesListView);
		this.categoriesListView.setAdapter(adapter);
		this.categoriesListView.setOnItemClickListener(adapter);

		this.adapter.setListener(new DevicesCategoriesAdapter.OnSelectionChangeListener() {
			@Override
			public void onSelectionChanged(List<CategoryEnum> categories) {
				// A null or empty selection is reported as null, the same form fillView accepts
				// from getCategories when there is no selection.
				controller.onSelectedCategoriesChanged(((categories == null) || (categories.isEmpty())) ? null : categories);
			}
		});
	}

	@Override
	public void initController(DevicesActivity act) {
		this.controller = act.getCategorieController();
	}
}
