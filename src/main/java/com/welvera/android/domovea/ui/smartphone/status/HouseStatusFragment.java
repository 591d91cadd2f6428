/*
 * Shows the house's status choices as a list, one row per house-status item, and marks the one the
 * server reports as current. Once the manager is ready, onManagerReady fetches the items and
 * builds one model per item with its label, icon and a command that sends that status to the
 * current server. It sorts the models by the status's local name and hands them to the adapter. A
 * status handler, bound to the same subset listener the fragment registers, then rewrites every
 * model's selected flag whenever a house status arrives and pushes the list to the adapter again.
 * Row clicks are forwarded to the optional runnable given through setActionOnItemClick.
 */
package com.welvera.android.domovea.ui.smartphone.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welvera.android.domovea.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.RoundedRectListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HouseStatusFragment extends StatusListenerDomoveaFragment {
	/**
	 * Optional click callback that may stay null; the adapter's runnable checks for null before
	 * running it.
	 */
	private Runnable actionOnItemClick;

	public void setActionOnItemClick(Runnable actionOnItemClick) {
		this.actionOnItemClick = actionOnItemClick;
	}

	public static HouseStatusFragment newInstance() {
		return new HouseStatusFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain statusListView and empty_list_view, since onManagerReady looks
		// both up through getView().
		return inflater.inflate(R.layout.common_status_housestatuslistfragment,
				null);
	}

	@Override
	protected void onManagerReady() {
		final StatusService statusService = manager
				.getBusinessService(StatusService.class);
		final ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);
		final CommandService commandService = manager
				.getBusinessService(CommandService.class);
		final ConnectionService connectionService = manager
				.getBusinessService(ConnectionService.class);
		// This one listener instance is both registered with the fragment and passed to
		// statusHandler.bind at the end.
		@SuppressWarnings("unchecked")
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(
				connectionService.getCurrentServerIdentifier(), statusService);
		registerStatusListener(statusListener, statusService);

		final List<DataObject> dataObjectList = itemsService.getListByType(
				DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);

		// Rights are judged from the first item only: if it cannot be commanded, the whole list is
		// greyed and disabled. An empty list skips the check and the list stays enabled.
		if (dataObjectList.size() > 0
				&& !RightsUtils.hasCommandRight(dataObjectList.get(0))) {
			RoundedRectListView listView = (RoundedRectListView) getView()
					.findViewById(R.id.statusListView);
			listView.setDisabledStyle();
			listView.setEnabled(false);
		}

		final List<HouseStatusModel> models = new ArrayList<HouseStatusModel>();

		for (DataObject obj : dataObjectList) {
			// The label is the localized default name when isDefault accepts the stored name,
			// otherwise the stored name as it is.
			final HouseStatusEnum status = HouseStatusEnum
					.getByLocalId(obj.objectId);
			HouseStatusModel model = new HouseStatusModel();
			model.houseStatus = status;
			model.label = status.isDefault(obj.objectName) ? getString(status
					.getNameId()) : obj.objectName;
			model.defaultImageId = status.getBlackImageId();
			model.iconUtils = new IconUtils(imageWorker, resourceWorker,
					resourceIdByNameResolver);
			model.iconPath = obj.iconPath;
			// The status is captured per iteration, so each row sends its own status; the server
			// identifier is read when the command runs, not when it is built.
			model.command = new Runnable() {

                @Override
                public void run() {
                    CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
                }
            };
			models.add(model);
		}
		// Sorting uses the status's local name, not the shown label, so renamed items keep their
		// place.
		Collections.sort(models, new Comparator<HouseStatusModel>() {

			@Override
			public int compare(HouseStatusModel lhs, HouseStatusModel rhs) {
				return lhs.houseStatus.getLocalName().compareTo(
						rhs.houseStatus.getLocalName());
			}
		});
		ListView houseStatusListView = (ListView) getView().findViewById(
				R.id.statusListView);
		// actionOnItemClick is read at click time, so a callback set after this point still takes
		// effect.
		final StatusesAdapter statusAdapter = new StatusesAdapter(ctx,
				new Runnable() {

					@Override
					public void run() {
						if (actionOnItemClick != null) {
							actionOnItemClick.run();
						}
					}
				});
		houseStatusListView.setAdapter(statusAdapter);
		houseStatusListView.setOnItemClickListener(statusAdapter);
		houseStatusListView.setEmptyView(getView().findViewById(
				R.id.empty_list_view));
		statusAdapter.setModel(models);
		// Void is used as the handler argument because there is no view holder here, and the
		// recycling hook therefore has nothing to release.
		StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(Void arg) {

			}

			@Override
			protected void handleStatus(Void arg, StatusHouse status) {
				// Every model whose status equals the reported one is selected and all others are
				// cleared; the same list is then set on the adapter again to redraw it.
				for (HouseStatusModel model : models) {
					model.isSelected = (model.houseStatus.equals(status.status));
				}
				statusAdapter.setModel(models);
			}

			@Override
			protected void handleDefaultStatus(Void arg) {
				// With no known status, no row is shown as selected.
				for (HouseStatusModel model : models) {
					model.isSelected = false;
				}
				statusAdapter.setModel(models);
			}

		};
		// Bound last, because the handler callbacks use both models and statusAdapter, which must
		// be filled first.
		statusHandler.bind(statusService, statusListener,
				connectionService.getCurrentServerIdentifier(), getView(),
				null);
	}
}
