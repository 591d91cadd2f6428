/*
 * Drives the phone's energy screens after connectLocal and checks them against standIn: meter rows
 * and detail figures, leakage threshold and tariff edits that must reach standIn, synthesis totals
 * recomputed with EnergyFigures, stored energy history across a configuration reload, and screens
 * rebuilt by recreation. Screens a parent starts for a result are launched by hand from the
 * recorded intent, and their result is handed back through the parent's shadow with returnResult.
 * Waits take a timeout in milliseconds.
 */
package com.welvera.android.domovea.ui.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.WaterMeterViewBuilder;
import com.welvera.android.domovea.ui.smartphone.energy.EnergyActivity;
import com.welvera.android.domovea.ui.smartphone.energy.EnergySynthesisContentFragment;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.AlertLeakageModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.TariffListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Energy on the phone's own screens, against the stand-in house.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyJobsTest extends JobTestSupport {

	private Device device(String urn) {
		return manager.getBusinessService(ItemsService.class).getDeviceByUrn(urn);
	}

	/** The group holding the meters: the phone menu opens the energy screen on the default group. */
	private Group technicalRoom() {
		return (Group) manager.getBusinessService(ItemsService.class).getDataObjectByUrn("grp-technical", DataObject.TYPE_GROUP);
	}

	/** The screen the parent last asked for with a result, with its request code. */
	private ShadowActivity.IntentForResult requestOf(Activity parent) {
		// getNextStartedActivityForResult takes the request off the shadow's list, so each request
		// is read once; null means the parent started nothing for a result since the last read.
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		assertTrue("no screen asked for", request != null);
		return request;
	}

	/** Hands the finished child's result back to the parent, as Android does. */
	private static void returnResult(Activity parent, Activity child, Intent request) {
		// The child must have finished itself; its result code and intent are then delivered to
		// the parent as the answer to the given request intent.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		waitFor(() -> true, 0);
	}

	/** The past days of energy history kept in the app's store. */
	private static long storedEnergyDays() {
		try {
			// Only rows with temporary = 0 are counted; the finally block closes the database even
			// when the count fails, so each open is matched by a close.
			return DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().openDatabase(), "measure_energy_history", "temporary = 0");
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
		// The started intent names its activity only by class name, so the class is loaded from
		// it; the cast is unchecked.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void metersShowTheirFiguresAndTheLeakageThresholdReachesTheServer() throws Exception {
		connectLocal();
		EnergyActivity energy = launch(EnergyActivity.class, new Intent().putExtra(EnergyActivity.GROUP_KEY, technicalRoom()));
		waitFor(() -> shows(energy, "Heating and hot water"), 15000);
		energy.findViewById(R.id.switch_display_mode).performClick();
		waitFor(() -> true, 0);
		energy.findViewById(R.id.energy_detail_button).performClick();
		Activity devices = followStartedActivity();
		// power, today's energy and cost as the server's statuses give them
		List<String> rows = texts(devices.getWindow().getDecorView());
		// Offsets from a meter's label: +2 is the power, +3 today's energy and +4 today's cost;
		// for the water meter +3 is its index in m³.
		assertEquals(rows.toString(), "1250 W", rows.get(rows.indexOf("Main electric meter") + 2));
		assertEquals("8.4 kWh", rows.get(rows.indexOf("Main electric meter") + 3));
		assertEquals(standIn.statusValue("meter-main", "CostFromMidnight") + " €", rows.get(rows.indexOf("Main electric meter") + 4));
		assertEquals("145 m³", rows.get(rows.indexOf("Water meter") + 3));

		clickRow(devices, item -> item instanceof WaterMeterViewBuilder);
		Activity detail = followStartedActivity();
		// A percent sign is taken as the sign the detail has its figures.
		waitFor(() -> shows(detail, "%"), 10000);
		assertTrue(shows(detail, standIn.statusValue("meter-water", "CostFromMidnight") + " €"));
		detail.findViewById(R.id.settingsButton).performClick();
		EnergySettingsActivity settings = (EnergySettingsActivity) followStartedActivity();
		String fourHours = settings.getString(R.string.alert_threshold_leakage_4_hours);
		assertTrue(shows(settings, settings.getString(R.string.alert_threshold_leakage_2_hours)));
		assertTrue("water tariff from the server", shows(settings, "4.20€/m³"));

		clickRow(settings, item -> item instanceof AlertLeakageModel);
		// The leakage row starts a choice screen for a result; it is launched by hand from the
		// recorded intent, the row equal to the four-hour label is clicked, and the result goes
		// back to settings.
		ShadowActivity.IntentForResult request = requestOf(settings);
		Activity list = launch(classOf(request.intent), request.intent);
		clickRow(list, fourHours::equals);
		returnResult(settings, list, request.intent);

		waitFor(() -> "Alert4Hours".equals(standIn.metadata("meter-water", "AlertThresholdLeakage")), 10000);
		waitFor(() -> shows(settings, fourHours), 10000);
	}

	@Test
	public void phoneSettingsShowTheReferencePeriodAndSaveTheTariff() throws Exception {
		// the owner set the main meter's (measure 10) reference period to the last 30 days
		standIn.query("setMeasureConfiguration", "{\"configuration\":{\"id\":10,\"mode\":\"REFERENCE\",\"referenceType\":\"SLIDING\","
				+ "\"slidingDayType\":\"MONTH\",\"slidingDays\":30,\"alignDays\":false,\"fixedDate\":null}}");
		// The configuration is set on standIn before connecting; its sliding reference of 30 days
		// is expected to read 30 days on the settings page.
		connectLocal();
		EnergySettingsActivity main = launch(EnergySettingsActivity.class, new Intent().putExtra("DataObject", device("meter-main")));
		waitFor(() -> texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Reference", "Reference period", "30 days")), 10000);

		// The intent is kept so the last wait can open the same meter's settings again.
		Intent meter = new Intent().putExtra("DataObject", device("meter-mixed"));
		EnergySettingsActivity settings = launch(EnergySettingsActivity.class, meter);
		assertTrue(shows(settings, "0.25€/kWh"));
		clickRow(settings, item -> item instanceof TariffListModel);
		Activity tariffScreen = followStartedActivity();
		assertTrue(shows(tariffScreen, "Peak hours"));

		tariffScreen.findViewById(R.id.cost_button).performClick();
		ShadowActivity.IntentForResult request = requestOf(tariffScreen);
		Activity number = launch(classOf(request.intent), request.intent);
		// The number screen is cleared first, then the keys 0, point, 3 and 1 type 0.31, the value
		// checked on the tariff screen and then on standIn.
		number.findViewById(R.id.button_clear).performClick();
		for (int key : new int[] { R.id.button_0, R.id.button_point, R.id.button_3, R.id.button_1 }) {
			number.findViewById(key).performClick();
		}
		number.findViewById(R.id.button_send).performClick();
		returnResult(tariffScreen, number, request.intent);
		assertTrue(shows(tariffScreen, "0.31€/kWh"));
		// Applying the tariff screen sends the cost; the wait below reads it from tariff 1 on
		// standIn.
		tariffScreen.findViewById(R.id.apply_button).performClick();

		waitFor(() -> Math.abs(standIn.tariffCost(1) - 0.31) < 1e-9, 10000);
		// A new settings screen is launched on every poll, so the check reads what a freshly
		// opened screen shows, not the one edited above.
		waitFor(() -> shows(launch(EnergySettingsActivity.class, meter), "0.31€/kWh"), 10000);
	}

	@Test
	public void tariffScreenTurnedWhileTheDatePickerIsShownKeepsItsTariff() throws Exception {
		connectLocal();
		EnergySettingsActivity settings = launch(EnergySettingsActivity.class, new Intent().putExtra("DataObject", device("meter-mixed")));
		clickRow(settings, item -> item instanceof TariffListModel);
		// The tariff screen is taken from the application's started list and built with a
		// controller, so the test can recreate it as a rotation would.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<? extends Activity> tariffScreen = Robolectric.buildActivity(classOf(next), next).setup();
		waitFor(() -> shows(tariffScreen.get(), "Peak hours"), 5000);
		tariffScreen.get().findViewById(R.id.date_button).performClick();
		waitFor(() -> true, 0);

		// recreate destroys the screen while the date picker is open and builds a new instance,
		// which get() then returns.
		tariffScreen.recreate();
		waitFor(() -> true, 0);
		assertTrue(shows(tariffScreen.get(), "Peak hours"));
		assertTrue(shows(tariffScreen.get(), "0.25€/kWh"));
	}

	@Test
	public void synthesisFollowsThePeriod() throws Exception {
		connectLocal();
		EnergyActivity screen = launch(EnergyActivity.class, new Intent().putExtra(EnergyActivity.GROUP_KEY, technicalRoom()));
		View root = screen.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("Heating and hot water"), 15000);
		// The texts are kept before the period changes; the cost read from them is what the wait
		// compares against.
		List<String> lastDays = texts(root);

		EnergyFigures.choosePeriod(screen, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
		String lastDaysCost = EnergyFigures.figuresAfter(lastDays, "Heating and hot water")[0];
		// The label is checked first so figuresAfter runs only on a list that holds it; the wait
		// ends when the first figure after the label differs from the earlier cost.
		waitFor(() -> texts(root).contains("Heating and hot water")
				&& !EnergyFigures.figuresAfter(texts(root), "Heating and hot water")[0].equals(lastDaysCost), 15000);

		// the heater (measure 11) is the only measured device of the usage; figures over the last 30 days
		double[] expected = EnergyFigures.last30DaysTotals(standIn, 11);
		String[] shown = EnergyFigures.figuresAfter(texts(root), "Heating and hot water");
		EnergyFigures.assertShown(expected[1], shown[0]);
		// Index 0 of the expected array is the energy, divided by 1000 for the shown unit, and
		// index 1 the cost.
		EnergyFigures.assertShown(expected[0] / 1000, shown[1]);
	}

	/** Connects again, as after the house's configuration changed: the app loads it anew. */
	private void reconnectAfterRenaming(String itemId, String name) throws Exception {
		// The name is changed on standIn, the connection closed and opened again; the assertion
		// proves the app reloaded the configuration, since the device then carries the new name.
		standIn.renameItem(itemId, name);
		manager.getBusinessService(ConnectionService.class).closeConnection();
		connectLocal();
		assertEquals(name, device(itemId).objectName);
	}

	@Test
	public void storedEnergyHistoryOutlivesAConfigurationReload() throws Exception {
		connectLocal();
		// the app first takes the house's configuration and tariffs as they are now
		reconnectAfterRenaming("light-garden", "Garden lamps");
		EnergyActivity screen = launch(EnergyActivity.class, new Intent().putExtra(EnergyActivity.GROUP_KEY, technicalRoom()));
		waitFor(() -> shows(screen, "Heating and hot water"), 15000);
		// A positive count keeps the equality below from passing on an empty table.
		long stored = storedEnergyDays();
		assertTrue(stored > 0);

		// the installer renames a light again: the configuration changes, the tariffs do not
		reconnectAfterRenaming("light-garden", "Garden lights");
		// A reload that cleared the stored history would change this count.
		assertEquals(stored, storedEnergyDays());
	}

	@Test
	public void synthesisRecreatedKeepsASingleContent() throws Exception {
		connectLocal();
		ActivityController<EnergyActivity> controller = Robolectric.buildActivity(EnergyActivity.class,
				new Intent().putExtra(EnergyActivity.GROUP_KEY, technicalRoom())).setup();
		// The first instance shows its content before recreating, so recreation happens on a
		// loaded screen.
		waitFor(() -> shows(controller.get(), "Heating and hot water"), 15000);
		controller.recreate();
		EnergyActivity turned = controller.get();
		waitFor(() -> shows(turned, "Heating and hot water"), 15000);
		// Counting by type over all fragments: a recreation that left a second synthesis content
		// next to the restored one would give 2.
		int contents = 0;
		for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
			contents += fragment instanceof EnergySynthesisContentFragment ? 1 : 0;
		}
		assertEquals(1, contents);
	}
}
