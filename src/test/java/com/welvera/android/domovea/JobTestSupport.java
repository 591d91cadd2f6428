package com.welvera.android.domovea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.configuration.ConfigurationService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the job tests: the stand-in house server runs, the host binds the Manager, and the
 * screens are driven from their own views. Subclasses add @RunWith(RobolectricTestRunner.class).
 */
public abstract class JobTestSupport {

	public static final String HOUSE_GUID = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
	public static final String PORTAL_LOGIN = "jane.doe@example.com";
	public static final String PORTAL_PASSWORD = "Domovea2024";

	protected static StandInServer standIn;
	protected Manager manager;

	@BeforeClass
	public static void startStandIn() {
		standIn = StandInServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	@Before
	public void bindHost() throws Exception {
		// A new process starts without the screens' shared Manager: each test binds its own.
		for (Class<?> screen : new Class<?>[] {
				com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity.class,
				com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment.class,
				com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment.class }) {
			java.lang.reflect.Field shared = screen.getDeclaredField("sharedManagerWeakReference");
			shared.setAccessible(true);
			shared.set(null, null);
		}
		Host.wifiOn();
		manager = Host.bindManager();
		manager.getBusinessService(ConfigurationService.class).initDatabase();
	}

	@After
	public void disconnect() {
		manager.getBusinessService(ConnectionService.class).closeConnection();
	}

	/** The saved local server of the stand-in (HOUSE-PC at 127.0.0.1), saved first if needed. */
	protected Server localServer() throws Exception {
		ServerService serverService = manager.getBusinessService(ServerService.class);
		for (Server server : serverService.getServerList()) {
			if ("127.0.0.1".equals(server.hostName)) {
				return server;
			}
		}
		return serverService.createServer("HOUSE-PC", "127.0.0.1", "HOUSE-PC", null, null, new Date(), true);
	}

	/** Opens the stand-in's house over Ice, as the connection screen does, and waits for its load. */
	protected void connectLocal() throws Exception {
		manager.getBusinessService(ConnectionService.class).openConnection(localServer(), null);
		assertNotNull(ServicesContext.getInstance().currentHouse);
	}

	/** Starts an activity as Android would, through its whole creation, and runs the queued work. */
	protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(activityClass)
				: Robolectric.buildActivity(activityClass, intent);
		T activity = controller.setup().get();
		waitFor(() -> true, 0);
		return activity;
	}

	/** The activity the app asked Android to start last, started as Android would; null when none. */
	protected Activity followStartedActivity() throws ClassNotFoundException {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Runs queued main-thread work until the condition holds; fails after timeoutMs. */
	protected static void waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
		assertTrue("condition not reached in " + timeoutMs + " ms", Host.waitFor(condition, timeoutMs));
	}

	/**
	 * Clicks, as a user taps it, the first row of any visible list of the activity whose item
	 * matches; fails when no list shows such a row.
	 */
	protected static void clickRow(Activity activity, java.util.function.Predicate<Object> item) {
		android.widget.AbsListView list = findList(activity.getWindow().getDecorView(), item);
		assertNotNull("no list row matches", list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.test(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		}
	}

	private static android.widget.AbsListView findList(View view, java.util.function.Predicate<Object> item) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof android.widget.AbsListView && ((android.widget.AbsListView) view).getAdapter() != null) {
			android.widget.AbsListView list = (android.widget.AbsListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (item.test(list.getAdapter().getItem(i))) {
					return list;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				android.widget.AbsListView found = findList(((ViewGroup) view).getChildAt(i), item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Fails unless some visible list of the activity shows a row whose item matches. */
	public static void assertRow(Activity activity, java.util.function.Predicate<Object> item) {
		assertTrue("no list row matches", hasRow(activity, item));
	}

	/** True when some visible list of the activity shows a row whose item matches. */
	public static boolean hasRow(Activity activity, java.util.function.Predicate<Object> item) {
		return findList(activity.getWindow().getDecorView(), item) != null;
	}

	/** The message of the last alert dialog shown, "" when none. */
	protected static String lastDialogMessage() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return "";
		}
		CharSequence message = shadowOf(dialog).getMessage();
		return message == null ? "" : message.toString();
	}

	/** Every visible text of the view tree, in order. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** True when some visible text of the activity contains the fragment. */
	protected static boolean shows(Activity activity, String fragment) {
		for (String text : texts(activity.getWindow().getDecorView())) {
			if (text.contains(fragment)) {
				return true;
			}
		}
		return false;
	}
}
