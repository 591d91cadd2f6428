/*
 * Shows the house statuses as a list in a modal popup, with one row per house-status item from
 * ItemsService. Clicking a row can send a command that sets that status on the current server.
 * onManagerReady builds one model per item, sorts the models and hands them to a StatusesAdapter.
 * It then binds a status handler that rewrites the isSelected flags on that same model list and
 * gives the list back to the adapter, so the row for the reported status is marked. Views are
 * found through getView(), so the fragment's view must exist once the manager is ready.
 */
package com.welvera.android.domovea.ui.tablet.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.automation.CommandHouseStatus;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.services.status.automation.StatusHouse;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.ui.common.status.StatusesAdapter;
import com.welvera.android.domovea.ui.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.RoundedRectListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HouseStatusFragment extends DomoveaTabletActionBarModalPopupFragment {
	/**
	 * Read only when the adapter's click callback runs, so it can be set at any time before a
	 * click; null means nothing extra happens.
	 */
	private Runnable actionOnItemClick;

	public void setActionOnItemClick(Runnable actionOnItemClick) {
		this.actionOnItemClick = actionOnItemClick;
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
		// The layout must be set before inflate(), and a ViewStub can be inflated only once.
		viewStub.setLayoutResource(R.layout.common_status_housestatuslistfragment);
		return viewStub.inflate();
	}

	public static HouseStatusFragment newInstance() {
		return new HouseStatusFragment();
	}

	@Override
	protected void onManagerReady() {
		final StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final CommandService commandService = manager.getBusinessService(CommandService.class);
		final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

		// The listener is built for the current server identifier, and bind below uses that same
		// identifier.
		final StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(connectionService.getCurrentServerIdentifier(), statusService);
		registerStatusListener(statusListener, statusService);

		// get data object for the house status type
		List<DataObject> dataObjectList = itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);

		// disable list if no right
		if (dataObjectList.size() > 0 && !RightsUtils.hasCommandRight(dataObjectList.get(0))) {
			// Rights are checked on the first item only, and the whole list is disabled. With no
			// items there is no check and the list stays enabled.
			RoundedRectListView listView = (RoundedRectListView) getView().findViewById(R.id.statusListView);
			listView.setDisabledStyle();
			listView.setEnabled(false);
		}

		// create model with name and commands
		final List<HouseStatusModel> models = new ArrayList<HouseStatusModel>();
		for (final DataObject obj : dataObjectList) {
			final HouseStatusEnum status = HouseStatusEnum.getByLocalId(obj.objectId);
			HouseStatusModel model = new HouseStatusModel();
			model.houseStatus = status;
			// A name that still counts as the default for this status shows the localized resource
			// string; any other name is shown as stored.
			model.label = status.isDefault(obj.objectName) ? getString(status.getNameId()) : obj.objectName;
			model.defaultImageId = status.getBlackImageId();
			model.iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
			model.iconPath = obj.iconPath;

			// Captures status, but reads the server identifier only at click time, so the command
			// goes to the server that is current when the row is clicked.
			model.command = new Runnable() {

				@Override
				public void run() {
					CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
				}
			};
			models.add(model);
		}

		// Sorted by the status's local name, not by the displayed label, so a renamed item keeps
		// its place.
		Collections.sort(models, new Comparator<HouseStatusModel>() {
			@Override
			public int compare(HouseStatusModel lhs, HouseStatusModel rhs) {
				return lhs.houseStatus.getLocalName().compareTo(rhs.houseStatus.getLocalName());
			}
		});

		// Same view id as the one that may have been disabled above.
		ListView houseStatusListView = (ListView) getView().findViewById(R.id.statusListView);

		// create adapter and run the click action on item click
		final StatusesAdapter statusAdapter = new StatusesAdapter(ctx, new Runnable() {

			@Override
			public void run() {
				// run the click action, if any
				if (actionOnItemClick != null) {
					actionOnItemClick.run();
				}
			}
		});
		houseStatusListView.setAdapter(statusAdapter);
		houseStatusListView.setOnItemClickListener(statusAdapter);
		// The empty view is shown while the adapter has no rows, for example when no house-status
		// items exist.
		houseStatusListView.setEmptyView(getView().findViewById(R.id.empty_list_view));

		// set model
		statusAdapter.setModel(models);

		// The holder type is Void because no row view is recycled, so handleHolderRecycling has
		// nothing to do.
		StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(Void holder) {
			}

			@Override
			protected void handleStatus(Void holder, StatusHouse status) {
				// update model and refresh adapter
				for (HouseStatusModel model : models) {
					// Every flag is recomputed, so only entries equal to the reported status stay
					// selected and the rest are cleared.
					model.isSelected = model.houseStatus.equals(status.status);
				}
				// Passing the same list again is how the adapter is refreshed.
				statusAdapter.setModel(models);
			}

			@Override
			protected void handleDefaultStatus(Void holder) {
				// clear selection
				for (HouseStatusModel model : models) {
					// With no known status, no row is selected.
					model.isSelected = false;
				}
				statusAdapter.setModel(models);
			}

		};
		// The holder argument is null, which matches the Void holder type.
		statusHandler.bind(statusService, statusListener, connectionService.getCurrentServerIdentifier(), getView(), null);
	}
}
