package com.welvera.android.domovea.ui.common.automation.utils;

import android.content.Context;
import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.MetadataEnum;

import java.util.Map;

/**
 * Texts built from what the server names: week models, step commands, weather comfort fronts and
 * timer labels.
 */
public final class LocalizationUtils {

	private LocalizationUtils() {
	}

	/**
	 * The week model's name, or the localized default name when the server gave none.
	 */
	public static String getDefaultWeekModelName(Context context, String name) {
		if (name == null || name.trim().length() == 0) {
			return context.getString(R.string.week_model_default_name);
		}
		return name;
	}

	/**
	 * A readable text for the command a step sends to an object, e.g. "Switch on", "Open",
	 * "Level 40 %", "Mode Comfort". Unknown commands show their name and parameter.
	 */
	public static String getLocalizedCommand(Context context, DataObject dataObject, String method, String param) {
		if (method == null) {
			return "";
		}
		boolean hasParam = param != null && param.length() > 0;
		if ("SetTarget".equals(method) && hasParam) {
			return context.getString(Boolean.parseBoolean(param) ? R.string.step_command_on : R.string.step_command_off);
		} else if ("Open".equals(method)) {
			return context.getString(R.string.step_command_open);
		} else if ("Close".equals(method)) {
			return context.getString(R.string.step_command_close);
		} else if ("Stop".equals(method)) {
			return context.getString(R.string.step_command_stop);
		} else if ("SetLoadLevelTarget".equals(method) && hasParam) {
			return context.getString(R.string.step_command_level, param);
		} else if ("SetPositionTarget".equals(method) && hasParam) {
			return context.getString(R.string.step_command_position, param);
		} else if ("SetTargetMode".equals(method) && hasParam) {
			return context.getString(R.string.step_command_mode, param);
		} else if ("ExecuteSequenceAction".equals(method)) {
			return context.getString(R.string.step_command_sequence);
		} else if ("TakeCameraSnapshot".equals(method)) {
			return context.getString(R.string.step_command_snapshot);
		}
		return hasParam ? method + " " + param : method;
	}

	/**
	 * The front's name from the device metadata, or "Front n" (n counted from 1) when it has none.
	 */
	public static String frontNameWithMetadata(Context context, String metadata, int index) {
		if (metadata == null || metadata.trim().length() == 0) {
			return context.getString(R.string.weather_comfort_front_default_name, index + 1);
		}
		return metadata;
	}

	/**
	 * The label of a timer command: "Timer" followed by the duration the device metadata gives
	 * ("00:10:00" gives "Timer 10 min", "01:30:00" gives "Timer 1 h 30 min").
	 */
	public static String getTimerCommandLabel(Resources resources, Map<Integer, String> metadata) {
		String duration = metadata != null ? metadata.get(MetadataEnum.TIMER_DURATION.id) : null;
		if (duration != null) {
			String[] parts = duration.trim().split(":");
			try {
				int hours = 0;
				int minutes = 0;
				int seconds = 0;
				if (parts.length == 3) {
					hours = Integer.parseInt(parts[0]);
					minutes = Integer.parseInt(parts[1]);
					seconds = Integer.parseInt(parts[2]);
				} else if (parts.length == 2) {
					minutes = Integer.parseInt(parts[0]);
					seconds = Integer.parseInt(parts[1]);
				}
				StringBuilder text = new StringBuilder();
				if (hours > 0) {
					text.append(resources.getString(R.string.timer_hours_format, hours));
				}
				if (minutes > 0 || (hours == 0 && seconds == 0)) {
					if (text.length() > 0) {
						text.append(' ');
					}
					text.append(resources.getString(R.string.timer_minutes_format, minutes));
				}
				if (seconds > 0) {
					if (text.length() > 0) {
						text.append(' ');
					}
					text.append(resources.getString(R.string.timer_seconds_format, seconds));
				}
				return resources.getString(R.string.timer_command_label_with_duration, text.toString());
			} catch (NumberFormatException e) {
				// Not a duration: the plain label is used
			}
		}
		return resources.getString(R.string.timer_command_label);
	}
}
