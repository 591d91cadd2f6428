package com.welvera.android.domovea.ui.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;

/** What the energy job tests read on the screens and ask the stand-in. */
final class EnergyFigures {

	private EnergyFigures() {
	}

	/** Taps the period selector and picks the mode in its dialog, as a user does. */
	static void choosePeriod(Activity screen, MeasureZoomMode mode) {
		screen.findViewById(R.id.period_selector).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (choices.getAdapter().getItem(i) == mode) {
				shadowOf(choices).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no period " + mode);
	}

	/** The two figures (cost, then consumption) shown right after the label. */
	static String[] figuresAfter(List<String> texts, String label) {
		int at = texts.indexOf(label);
		assertTrue(label + " not shown in " + texts, at >= 0 && at + 2 < texts.size());
		return new String[] { texts.get(at + 1), texts.get(at + 2) };
	}

	/** Fails unless the shown figure is the value, to the last digit it shows. */
	static void assertShown(double expected, String shown) {
		String digits = shown.replaceAll("[^0-9.\\-]", "");
		int point = digits.indexOf('.');
		double lastDigit = Math.pow(10, point < 0 ? 0 : -(digits.length() - point - 1));
		assertEquals(shown, expected, Double.parseDouble(digits), lastDigit);
	}

	/** Cost, consumption and trend shown on a tablet energy tab. */
	static String[] tabFigures(List<String> texts) {
		String[] figures = new String[3];
		for (String text : texts) {
			if (text.endsWith("€")) {
				figures[0] = text;
			} else if (text.endsWith("Wh") || text.endsWith("m³")) {
				figures[1] = text;
			} else if (text.endsWith("%")) {
				figures[2] = text;
			}
		}
		return figures;
	}

	/** Consumption (as served) and cost of a measure over the last 30 days, today included. */
	static double[] last30DaysTotals(StandInServer standIn, int propertyId) throws Exception {
		return totals(standIn, propertyId, LocalDate.now().minusDays(29));
	}

	/** Consumption (as served) and cost of a measure from the day to today. */
	static double[] totals(StandInServer standIn, int propertyId, LocalDate from) throws Exception {
		return totals(standIn, propertyId, from, LocalDate.now(), 23);
	}

	/** Consumption (as served) and cost of a measure over from..to, the last day up to its hour lastHour. */
	static double[] totals(StandInServer standIn, int propertyId, LocalDate from, LocalDate to, int lastHour) throws Exception {
		JSONObject request = new JSONObject().put("propertyId", propertyId)
				.put("from", from.toString()).put("to", to.toString());
		JSONArray days = new JSONObject(standIn.query("getEnergyHistoryDays", request.toString())).getJSONArray("days");
		double consumption = 0;
		double cost = 0;
		for (int i = 0; i < days.length(); i++) {
			int hours = i == days.length() - 1 ? lastHour : 23;
			consumption += sum(days.getJSONObject(i).getJSONObject("consumption"), hours);
			cost += sum(days.getJSONObject(i).getJSONObject("cost"), hours);
		}
		return new double[] { consumption, cost };
	}

	private static double sum(JSONObject byTariff, int lastHour) throws Exception {
		double total = 0;
		for (Iterator<String> keys = byTariff.keys(); keys.hasNext();) {
			JSONArray hours = byTariff.getJSONArray(keys.next());
			for (int h = 0; h < hours.length() && h <= lastHour; h++) {
				total += hours.isNull(h) ? 0 : hours.getDouble(h);
			}
		}
		return total;
	}
}
