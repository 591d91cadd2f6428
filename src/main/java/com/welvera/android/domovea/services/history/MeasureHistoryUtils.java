/*
 * Maps a measure history type to the unit its values are shown in. The device's metadata is read
 * only for temperature and wind speed; every other type gets a fixed unit.
 */
package com.welvera.android.domovea.services.history;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.utils.UnitEnum;

public class MeasureHistoryUtils {

	/** Return unit enum for history type **/
	public static UnitEnum getUnitEnum(Device device, MeasureHistoryType historyType) {
		// Check if metadata for temperature holds unit below
		
		UnitEnum uEnum;
		switch (historyType) {
		case TEMPERATURE:
			// A temperature device without a unit entry falls back to Celsius; with one, the
			// stored key is resolved through UnitEnum.getByKey.
			if (device.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id)) {
				uEnum = UnitEnum.getByKey(device.metadata
						.get(MetadataEnum.TEMPERATURE_UNIT.id));
			} else {
				// Use default celsius unit by default
				uEnum = UnitEnum.CELSIUS;
			}
			break;
		case WIND_SPEED:
			uEnum = UnitEnum.getByKey(device.metadata
					.get(MetadataEnum.SPEED_UNIT.id));
			break;
		case CO2:
			uEnum = UnitEnum.PART_PER_MILLION;
			break;
		case HUMIDITY:
			uEnum = UnitEnum.PERCENTAGE;
			break;
		case LUMINOSITY:
			uEnum = UnitEnum.LUX;
			break;
		case ELECTRICAL_CONSUMPTION:
		case ELECTRICAL_PRODUCTION:
			uEnum = UnitEnum.WATT_HOUR;
			break;
		case WATER:
			uEnum = UnitEnum.LITER;
			break;
		case GAS:
			uEnum = UnitEnum.GAS_CUBIC_METER;
			break;
		case NONE:
		default:
			// NONE has no unit, so asking for it throws, and the type name is put in the message.
			throw new IllegalStateException("Not handled measureHistoryType : "
					+ historyType.name());
		}

		return uEnum;
	}
}
