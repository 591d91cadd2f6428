/*
 * Builds the list-cell and detail views for a multi-zone global mode selector device, and supplies
 * its start and stop buttons. The constructor reads the temperature unit from the device metadata.
 * For each of the nine zones it also reads a display name and an active flag into the zones array.
 * The cell path inflates or reuses a state part and binds a status handler that picks
 * system-state, delestage and text resources from each StatusGlobalModeSelector. The detail path
 * inflates a zone list and binds a second handler that updates the shared zone models and passes
 * the active ones to the adapter.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandGlobalModeSelector;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.StatusGlobalModeSelector;
import com.welvera.android.domovea.services.status.hvac.ZoneStateEnum;
import com.welvera.android.domovea.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.List;

public class GlobalModeSelectorViewBuilderHelper {

	/**
	 * Caches the three views of an inflated state part. It is stored as the part's tag, so a
	 * recycled view skips the findViewById lookups.
	 */
	public static class StatusPartViewHolder {
		ImageView stateImage;
		ImageView delestageImage;
		TextView stateText;
	}

	private final Device dataObject;
	private final StatusService statusService;
	private final CommandService commandService;

	private final StatusSubsetListenerImpl statusListener;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;
	private final ResourceIdByNameResolver resourceIdByNameResolver;

	private final String unit;

	public static final int NB_ZONE = 9;
	/**
	 * One model per zone, built by the constructor and later updated in place by the detail status
	 * handler, so names, active flags and last temperatures persist between status updates. The
	 * loops over status.zones assume it holds at least NB_ZONE entries.
	 */
	private ZoneModel[] zones = new ZoneModel[NB_ZONE];

	public GlobalModeSelectorViewBuilderHelper(final Device dataObject,
											   CommandService commandService, StatusService statusService,
											   StatusSubsetListenerImpl statusListener,
											   InAppBitmapWorker imageWorker, Resources resources,
											   ResourceIdByNameResolver resourceIdByNameResolver) {
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.resourceIdByNameResolver = resourceIdByNameResolver;

		// Unit suffix appended to formatted zone temperatures, and passed to MeasureUtils when a
		// temperature is missing.
		this.unit = UnitEnum.getByKey(
				dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id))
				.unit;

		for (int i = 0; i < zones.length; i++) {
			zones[i] = new ZoneModel();

			// Zone metadata ids are consecutive: zone 3 (i = 2) reads ZONE_NAME_1.id + 2. The same
			// offset is applied to ZONE_STATE_1 below.
			int zoneMetadataId = MetadataEnum.ZONE_NAME_1.id + i;

			zones[i].name = dataObject.metadata.get(zoneMetadataId);
			String genericZoneName = MetadataEnum.getById(zoneMetadataId).localName;
			if (genericZoneName.equals(zones[i].name)) {
				// the zone name is the metadata name => we have to translate
				// it. if not, it means the zone name has been changed by the
				// user
				int resId = this.resourceIdByNameResolver
						.getStringIdByName(genericZoneName.toLowerCase());
				// The string resource is found by the lowercased generic name, through the
				// resolver.
				zones[i].name = resources.getString(resId);
			}

			// A zone with no state metadata is inactive. Otherwise Boolean.parseBoolean makes only
			// a case-insensitive "true" active. This value is the fallback whenever a status
			// leaves a zone's active flag null.
			zones[i].active = dataObject.metadata
					.containsKey(MetadataEnum.ZONE_STATE_1.id + i) ? Boolean
					.parseBoolean(dataObject.metadata
							.get(MetadataEnum.ZONE_STATE_1.id + i)) : false;
		}

	}

	/**
	 * The Runnable parses the identifier from dataObject at click time, not when the configuration
	 * is built, and sends the start command through commandService.
	 */
	public UIButtonCommandConf getStartCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.stateindication_b_on,
				resources.getString(R.string.gms_button_start),

				new Runnable() {
					@Override
					public void run() {
						CommandGlobalModeSelector.start(commandService, BaseIdentifier.parse(dataObject));
					}

				});
	}

	/**
	 * Mirror of getStartCommand with the off icon, the stop label and the stop command.
	 */
	public UIButtonCommandConf getStopCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.stateindication_b_off,
				resources.getString(R.string.gms_button_stop),
				new Runnable() {

					@Override
					public void run() {
						CommandGlobalModeSelector.stop(commandService, BaseIdentifier.parse(dataObject));
					}

				});
	}

	/**
	 * Accepts either the ViewStub on first use or the view it already inflated. It returns the
	 * inflated view, which the caller keeps so that the next call takes the tag branch.
	 */
	public View prepareStatePartForCellView(View statePart) {

		StatusPartViewHolder assets = null;

		if (statePart instanceof ViewStub) {
			((ViewStub) statePart)
					.setLayoutResource(R.layout.common_devices_viewmodel_impl_global_mode_selector_statepart);
			statePart = ((ViewStub) statePart).inflate();

			assets = new StatusPartViewHolder();
			assets.stateImage = (ImageView) statePart
					.findViewById(R.id.state_image);
			assets.delestageImage = (ImageView) statePart
					.findViewById(R.id.delestage_image);
			assets.stateText = (TextView) statePart
					.findViewById(R.id.state_text);

			// Tagging the holder is what lets the else branch recover it. A non-stub view without
			// this tag yields a null holder.
			statePart.setTag(assets);

		} else {
			assets = (StatusPartViewHolder) statePart.getTag();
		}

		// The handler is bound to this device's identifier, the view and the holder. Its callbacks
		// repaint the holder from a status, reset it on recycling, or paint a default state.
		new StatusHandlerPattern<StatusGlobalModeSelector, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder assets) {
				// Recycling hides the optional delestage image and text, so a reused row shows
				// neither until a status sets them.
				assets.delestageImage.setVisibility(View.INVISIBLE);
				assets.stateText.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void handleStatus(StatusPartViewHolder assets,
										StatusGlobalModeSelector status) {

				smoothLoadImage(imageWorker, getStateImageId(status),
						assets.stateImage);

				// Null means no power cut and no active zone event. The image is then hidden
				// rather than left showing an earlier icon.
				Integer delestageImageId = getDelestageImageId(status);
				if (delestageImageId == null) {
					assets.delestageImage.setVisibility(View.INVISIBLE);

				} else {
					assets.delestageImage.setVisibility(View.VISIBLE);
					smoothLoadImage(imageWorker, delestageImageId,
							assets.delestageImage);
				}

				Integer stateTextId = getStateTextId(status);
				if (stateTextId == null) {
					assets.stateText.setVisibility(View.INVISIBLE);

				} else {
					assets.stateText.setVisibility(View.VISIBLE);
					assets.stateText.setText(stateTextId);
				}

			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder assets) {
				// The default shows the automatic-state icon and hides the delestage image. The
				// state text's visibility is left as it was.
				smoothLoadImage(imageWorker,
						R.drawable.stateindication_ecs_eg_state_geauto,
						assets.stateImage);

				assets.delestageImage.setVisibility(View.INVISIBLE);

			}
		}.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statePart,
				assets);

		return statePart;

	}

	/**
	 * Unlike the cell path, the stub is always inflated here, so this can only be called once per
	 * stub.
	 */
	public View prepareDetailPartForDetailCellView(LayoutInflater inflater,
												   ViewStub detailPart) {

		detailPart
				.setLayoutResource(R.layout.common_devices_viewmodel_impl_global_mode_selector_detailpart_viewmodel);
		View detailView = detailPart.inflate();

		final ZoneListAdapter adapter = new ZoneListAdapter(inflater);
		ListView listView = (ListView) detailView
				.findViewById(R.id.zonelistView);
		listView.setAdapter(adapter);

		new StatusHandlerPattern<StatusGlobalModeSelector, Void, BaseIdentifier>() {

			@Override
			protected void handleStatus(Void assets, StatusGlobalModeSelector status) {

				// Rebuilds the visible list on each status while mutating the shared ZoneModel
				// objects. This is why the default handler later shows the last known values.
				List<ZoneModel> model = new ArrayList<>();
				for (int i = 0; i < NB_ZONE; i++) {
					ZoneModel zone = zones[i];

					// A missing temperature shows the unit's undefined measure. Otherwise the
					// value gets one decimal plus the unit: 21.46 with unit °C gives "21.5°C". The
					// decimal separator follows the default locale.
					zone.temperature = status.zones[i].temperature == null ? MeasureUtils
							.getUndefinedMeasure(unit) : String.format(
							"%.1f%s", status.zones[i].temperature, unit);
					zone.zoneStateImageId = getZoneStateImageId(status.zones[i]);
					zone.zoneHvacModeImageId = getZoneHvacModeImageId(status.zones[i]);

					// A null active flag in the status keeps the previous value, which starts out
					// from metadata.
					if (status.zones[i].active != null) {
						zone.active = status.zones[i].active;
					}

					if (zone.active) {
						model.add(zone);
					}
				}

				adapter.setZones(model);
			}

			@Override
			protected void handleHolderRecycling(Void recycledAssets) {
			}

			@Override
			protected void handleDefaultStatus(Void assets) {
				// Lists the zones that are active per metadata or the last status, leaving their
				// other fields untouched.
				List<ZoneModel> model = new ArrayList<>();
				for (int i = 0; i < NB_ZONE; i++) {
					if (zones[i].active) {
						model.add(zones[i]);
					}
				}
				adapter.setZones(model);
			}

		}.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

		return detailView;
	}

	/**
	 * Maps the system state to the main icon. Both holiday states share one icon, and stopped and
	 * both absence states share the autostop icon. Any other state throws IllegalStateException,
	 * and a null systemState makes the switch throw NullPointerException.
	 */
	private int getStateImageId(StatusGlobalModeSelector status) {
		int resId;
		switch (status.systemState) {
			case AUTOMATIC:
				resId = R.drawable.stateindication_ecs_eg_state_geauto;
				break;

			case BUILDING_PROTECTION_HOLIDAYS:
			case STANDBY_HOLIDAYS:
				resId = R.drawable.stateindication_ecs_eg_state_geholydays;
				break;

			case BUILDING_PROTECTION_PRIORITY:
				resId = R.drawable.stateindication_ecs_eg_state_geforced;
				break;

			case STOPPED:
			case LONG_ABSENCE:
			case SHORT_ABSENCE:
				resId = R.drawable.stateindication_ecs_eg_state_geautostop;
				break;

			default:
				throw new IllegalStateException("unhandled System mode : "
						+ status.systemState);
		}
		return resId;
	}

	/**
	 * Null means no text, so handleStatus hides the label for the automatic, holiday and priority
	 * states. Both absence states share one text. Unlisted states throw as in getStateImageId.
	 */
	private Integer getStateTextId(StatusGlobalModeSelector status) {
		Integer textId;
		switch (status.systemState) {
			case AUTOMATIC:
			case BUILDING_PROTECTION_HOLIDAYS:
			case STANDBY_HOLIDAYS:
			case BUILDING_PROTECTION_PRIORITY:
				textId = null;
				break;

			case SHORT_ABSENCE:
			case LONG_ABSENCE:
				textId = R.string.gms_absence_key;
				break;

			case STOPPED:
				textId = R.string.gms_stop_key;
				break;

			default:
				throw new IllegalStateException("unhandled System mode : "
						+ status.systemState);
		}

		return textId;
	}

	/**
	 * A power cut takes precedence over zone events. Otherwise the first active zone in
	 * opened-window or priority state yields the event icon. Example: zone 4 has active null in
	 * the status, true in metadata, and state OPENED_WINDOWS, so it triggers the icon. Calling
	 * equals on the constants means a null zoneState matches neither.
	 */
	private Integer getDelestageImageId(StatusGlobalModeSelector status) {
		if (status.powerCutState != null && status.powerCutState.booleanValue()) {
			return R.drawable.stateindication_ecs_eg_state_gedelestage;
		}

		for (int i = 0; i < NB_ZONE; i++) {

			StatusGlobalModeSelector.Zone zone = status.zones[i];

			boolean active = zone.active == null ? zones[i].active : zone.active;
			if (active && (ZoneStateEnum.OPENED_WINDOWS.equals(zone.zoneState)
					|| ZoneStateEnum.PRIORITY.equals(zone.zoneState))) {
				return R.drawable.stateindication_ecs_eg_state_geevent;
			}
		}

		return null;
	}

	/**
	 * Returns null, meaning no state icon, for a missing zoneState and for automatic or PIR
	 * absence. Skipped and scheduled-skipped share an icon. Any other value throws
	 * IllegalStateException.
	 */
	private Integer getZoneStateImageId(StatusGlobalModeSelector.Zone zone) {
		Integer resId = null;

		if (zone.zoneState != null) {

			switch (zone.zoneState) {
				case AUTOMATIC:
				case PIR_ABSENCE:
					resId = null;
					break;

				case OPENED_WINDOWS:
					resId = R.drawable.stateindication_ecs_eg_state_gezwindowopen;
					break;

				case PRIORITY:
					resId = R.drawable.stateindication_ecs_eg_state_gezpriority;
					break;

				case SKIPPED:
				case SCHEDULED_SKIPPED:
					resId = R.drawable.stateindication_ecs_eg_state_gezscheduledskipped;
					break;

				case TARIFF_DOWN:
					resId = R.drawable.stateindication_ecs_eg_state_gezsat;
					break;

				default:
					throw new IllegalStateException("unhandled Zone State : "
							+ zone.zoneState);
			}
		}

		return resId;
	}

	/**
	 * Unlike zone state, hvacMode is not null-checked. A null mode makes the switch throw
	 * NullPointerException, and unlisted modes throw IllegalStateException.
	 */
	private Integer getZoneHvacModeImageId(StatusGlobalModeSelector.Zone zone) {
		Integer resId;

		switch (zone.hvacMode) {

			case COMFORT:
				resId = R.drawable.stateindication_thermostat_state_comfort;
				break;

			case ECONOMY:
				resId = R.drawable.stateindication_thermostat_state_eco;
				break;

			case STANDBY:
				resId = R.drawable.stateindication_thermostat_state_reduce;
				break;

			case BUILDING_PROTECTION:
				resId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
				break;

			default:
				throw new IllegalStateException("unhandled Hvac mode : "
						+ zone.hvacMode);
		}

		return resId;
	}

}
