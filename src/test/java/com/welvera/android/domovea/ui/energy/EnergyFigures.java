package com.welvera.android.domovea.ui.energy;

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
	static double[] figuresAfter(List<String> texts, String label) {
		int at = texts.indexOf(label);
		assertTrue(label + " not shown in " + texts, at >= 0 && at + 2 < texts.size());
		return new double[] { number(texts.get(at + 1)), number(texts.get(at + 2)) };
	}

	private static double number(String text) {
		return Double.parseDouble(text.replaceAll("[^0-9.\\-]", ""));
	}

	/** Consumption (as served) and cost of a measure from the 1st of this month to today. */
	static double[] monthTotals(StandInServer standIn, int propertyId) throws Exception {
		LocalDate today = LocalDate.now();
		JSONObject request = new JSONObject().put("propertyId", propertyId)
				.put("from", today.withDayOfMonth(1).toString()).put("to", today.toString());
		JSONArray days = new JSONObject(standIn.query("getEnergyHistoryDays", request.toString())).getJSONArray("days");
		double consumption = 0;
		double cost = 0;
		for (int i = 0; i < days.length(); i++) {
			consumption += sum(days.getJSONObject(i).getJSONObject("consumption"));
			cost += sum(days.getJSONObject(i).getJSONObject("cost"));
		}
		return new double[] { consumption, cost };
	}

	private static double sum(JSONObject byTariff) throws Exception {
		double total = 0;
		for (Iterator<String> keys = byTariff.keys(); keys.hasNext();) {
			JSONArray hours = byTariff.getJSONArray(keys.next());
			for (int h = 0; h < hours.length(); h++) {
				total += hours.isNull(h) ? 0 : hours.getDouble(h);
			}
		}
		return total;
	}
}
