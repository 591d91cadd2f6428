/*
 * Drives the tablet's energy tab and its devices screen after connectLocal, then checks what they
 * show against figures computed from standIn or stored in it. The synthesis tests recompute the
 * expected cost and energy totals with EnergyFigures from standIn's measure history and compare
 * them with texts read off the views. The meter tests open a meter's detail dialog, change a
 * setting on its settings page, wait until standIn holds the new value, then read it back on
 * screen. Dialogs are reached through Robolectric's latest-dialog shadows, so each step waits for
 * the dialog it expects before reading it.
 */
package com.welvera.android.domovea.ui.energy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.measure.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.tablet.devices.DevicesActivity;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.GasMeterViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.MixedElectricMeterViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.WaterMeterViewBuilder;
import com.welvera.android.domovea.ui.tablet.energy.EnergyTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/**
 * Energy on the tablet's own screens, against the stand-in house.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class EnergyJobsTabletTest extends JobTestSupport {

	@Test
	public void tabletSynthesisFollowsThePeriod() throws Exception {
		// the tab shows the profile's default group: the house's owner sets it to the meters' room
		standIn.setProfileProperty(1, "DEFAULT_GROUP", "grp-technical");
		// The profile property is set before connecting, so the profile the app loads on
		// connection already names the technical room.
		connectLocal();
		EnergyTabActivity screen = launch(EnergyTabActivity.class, null);
		View electric = screen.findViewById(R.id.energy_tab_electric);
		View water = screen.findViewById(R.id.energy_tab_water);
		waitFor(() -> texts(electric).toString().contains("kWh"), 15000);
		// The first figure is kept before the period changes; the next wait compares against it to
		// tell when the 30-day figures have replaced the earlier ones, and would run out its 15
		// seconds if both periods gave the same first figure.
		String lastDaysCost = EnergyFigures.tabFigures(texts(electric))[0];

		EnergyFigures.choosePeriod(screen, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
		waitFor(() -> !EnergyFigures.tabFigures(texts(electric))[0].equals(lastDaysCost), 15000);

		// the main meter (measure 10) gives the electric total, the water meter (13, litres) the water one
		double[] days = EnergyFigures.last30DaysTotals(standIn, 10);
		// In the served arrays index 0 is the energy and index 1 the cost; the energy is divided
		// by 1000 before comparing, so 8400 served is matched against a shown 8.4.
		assertFigures(days, 1000, EnergyFigures.tabFigures(texts(electric)));
		// the trend compares with the 30 days before, over the same elapsed time
		LocalDateTime now = LocalDateTime.now();
		// The reference window runs from 59 to 30 days ago and is cut at the current hour, so both
		// windows cover the same elapsed time of their last day.
		double[] before = EnergyFigures.totals(standIn, 10, now.toLocalDate().minusDays(59), now.toLocalDate().minusDays(30), now.getHour());
		// Trend in percent: with 120 over the last 30 days and 100 before, (120 - 100) * 100 / 100
		// gives 20.
		EnergyFigures.assertShown((days[0] - before[0]) * 100 / before[0], EnergyFigures.tabFigures(texts(electric))[2]);
		assertFigures(EnergyFigures.last30DaysTotals(standIn, 13), 1000, EnergyFigures.tabFigures(texts(water)));
	}

	/**
	 * The tab lists the cost first and the energy second, while the served array holds energy
	 * first and cost second; unit turns the served energy into the shown one.
	 */
	private static void assertFigures(double[] served, double unit, String[] shown) {
		EnergyFigures.assertShown(served[1], shown[0]);
		EnergyFigures.assertShown(served[0] / unit, shown[1]);
	}

	@Test
	public void tabletMetersShowTheirFiguresAndTheLeakageThresholdReachesTheServer() throws Exception {
		connectLocal();
		Group group = (Group) manager.getBusinessService(ItemsService.class).getDataObjectByUrn("grp-technical", DataObject.TYPE_GROUP);
		Activity devices = launch(DevicesActivity.class, new Intent().putExtra("Group", group));
		waitFor(() -> shows(devices, "Gas meter"), 10000);
		List<String> rows = texts(devices.getWindow().getDecorView());
		int gas = rows.indexOf("Gas meter");
		// The expected cost is standIn's raw status string with " €" appended, so the app must
		// show it exactly as served; the sublist skips the text right after the label and takes
		// the next three.
		assertEquals(rows.toString(), Arrays.asList("0.8 m³/h", "3457 m³", standIn.statusValue("meter-gas", "CostFromMidnight") + " €"),
				rows.subList(gas + 2, gas + 5));

		clickRow(devices, item -> item instanceof WaterMeterViewBuilder);
		// No dialog was shown earlier in this test, so the first one that appears is the water
		// meter's detail.
		waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
		Dialog detail = ShadowDialog.getLatestDialog();
		View page = detail.getWindow().getDecorView();
		waitFor(() -> texts(page).contains(standIn.statusValue("meter-water", "CostFromMidnight") + " €"), 10000);
		// The settings page opens inside the same dialog, so page, the dialog's decor view, shows
		// whichever page is current.
		detail.findViewById(R.id.settingsButton).performClick();
		waitFor(() -> texts(page).contains(devices.getString(R.string.alert_threshold_leakage_2_hours)), 10000);
		detail.findViewById(R.id.alert_threshold_leakage_value).performClick();
		waitFor(() -> true, 0);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The position is taken from the order of AlertThresholdLeakageEnum.values(), so the
		// choice list must hold the thresholds in that same order.
		shadowOf(choices).performItemClick(Arrays.asList(AlertThresholdLeakageEnum.values()).indexOf(AlertThresholdLeakageEnum.ALERT_4_HOURS));
		detail.findViewById(R.id.settingsView).findViewById(R.id.apply_button).performClick();

		waitFor(() -> "Alert4Hours".equals(standIn.metadata("meter-water", "AlertThresholdLeakage")), 10000);
		// applying closes the settings page; opened again once the server's change came back, it shows it
		String fourHours = devices.getString(R.string.alert_threshold_leakage_4_hours);
		// The click is part of the condition, so each poll opens the settings page again until it
		// shows the four-hour label; performClick returns true only when a click listener ran, and
		// the && skips the text check otherwise.
		waitFor(() -> detail.findViewById(R.id.settingsButton).performClick() && texts(page).contains(fourHours), 10000);
	}

	@Test
	public void tabletPulseMeterDetailShowsItsCost() throws Exception {
		// a pulse meter counts energy only: its detail has no power gauge to bound
		connectLocal();
		Group group = (Group) manager.getBusinessService(ItemsService.class).getDataObjectByUrn("grp-garage", DataObject.TYPE_GROUP);
		Activity devices = launch(DevicesActivity.class, new Intent().putExtra("Group", group));
		waitFor(() -> shows(devices, "Workshop meter"), 10000);
		clickRow(devices, item -> item instanceof MixedElectricMeterViewBuilder);
		waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
		View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor(() -> texts(page).contains(standIn.statusValue("meter-pulse", "CostFromMidnight") + " €"), 10000);
	}

	@Test
	public void tabletSettingsChangeTariffAndReferencePeriod() throws Exception {
		connectLocal();
		View page = openGasSettings();
		waitFor(() -> texts(page).containsAll(Arrays.asList("1.05€/m³", "None")), 10000);

		page.findViewById(R.id.cost_value).performClick();
		AlertDialog costDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(costDialog).getView()).setText("1.2");
		costDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		page.findViewById(R.id.measureReferenceView).findViewById(R.id.spinner).performClick();
		ListView modes = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Adapter items are compared by identity with the enum constant; when none matches,
		// nothing is clicked and the later wait for Month runs out.
		for (int i = 0; i < modes.getAdapter().getCount(); i++) {
			if (modes.getAdapter().getItem(i) == MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH) {
				shadowOf(modes).performItemClick(i);
			}
		}
		// The new cost must be on the page before applying, so the value from the cost dialog is
		// part of what is sent.
		waitFor(() -> texts(page).contains("1.2€/m³"), 5000);
		page.findViewById(R.id.settingsView).findViewById(R.id.apply_button).performClick();

		waitFor(() -> Math.abs(standIn.tariffCost(5) - 1.2) < 1e-9, 10000);
		// The check matches raw JSON text, so it depends on standIn writing slidingDayType and its
		// quoted value with no spaces between.
		waitFor(() -> standIn.query("getMeasureConfiguration", "{\"propertyId\":14}").contains("\"slidingDayType\":\"MONTH\""), 10000);
		// a new devices screen reads both back
		View again = openGasSettings();
		waitFor(() -> texts(again).containsAll(Arrays.asList("1.2€/m³", "Month")), 10000);
	}

	/** Opens the technical room's devices, the gas meter's detail and its settings page. */
	private View openGasSettings() {
		Group group = (Group) manager.getBusinessService(ItemsService.class).getDataObjectByUrn("grp-technical", DataObject.TYPE_GROUP);
		Activity devices = launch(DevicesActivity.class, new Intent().putExtra("Group", group));
		// The dialog shown before the click is kept: on a second call the previous detail dialog
		// is still the latest, and a plain non-null check would pass at once.
		Dialog before = ShadowDialog.getLatestDialog();
		clickRow(devices, item -> item instanceof GasMeterViewBuilder);
		waitFor(() -> ShadowDialog.getLatestDialog() != before, 10000);
		Dialog detail = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.settingsButton).performClick();
		View page = detail.getWindow().getDecorView();
		// The text Reference is taken as the sign that the settings page has loaded.
		waitFor(() -> texts(page).contains("Reference"), 10000);
		return page;
	}

	@Test
	public void tabletPopupShowsTheGroupSynthesis() throws Exception {
		connectLocal();
		Group group = (Group) manager.getBusinessService(ItemsService.class).getDataObjectByUrn("grp-technical", DataObject.TYPE_GROUP);
		Activity devices = launch(DevicesActivity.class, new Intent().putExtra("Group", group));
		devices.findViewById(R.id.right_text_button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
		Dialog commands = ShadowDialog.getLatestDialog();
		// today's electric cost of the room: the sum of its meters' costs since midnight
		double today = 0;
		// Example: costs of 1.20, 0.45 and 0.30 add up to 1.95, expected as the text 1.95 €.
		for (String meter : new String[] { "meter-main", "energy-heater", "meter-mixed" }) {
			today += Double.parseDouble(standIn.statusValue(meter, "CostFromMidnight"));
		}
		double expectedToday = today;
		// Locale.US fixes the decimal point whatever the default locale is, and %.2f rounds the
		// sum to two decimals.
		waitFor(() -> texts(commands.getWindow().getDecorView()).contains(String.format(java.util.Locale.US, "%.2f €", expectedToday)), 10000);

		commands.findViewById(R.id.energy_button_1).performClick();
		// Any dialog other than the commands one is the popup opened by the first energy button.
		waitFor(() -> ShadowDialog.getLatestDialog() != commands, 5000);
		View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor(() -> texts(popup).contains("All"), 15000);
		// the last 7 days of the main meter (measure 10)
		double[] served = EnergyFigures.totals(standIn, 10, LocalDate.now().minusDays(6));
		// minusDays(6) starts the window six days back, so with today it spans seven days; the
		// figures after the All label are the cost and then the energy.
		String[] shown = EnergyFigures.figuresAfter(texts(popup), "All");
		EnergyFigures.assertShown(served[1], shown[0]);
		EnergyFigures.assertShown(served[0] / 1000, shown[1]);
	}
}
