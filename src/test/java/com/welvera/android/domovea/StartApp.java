package com.welvera.android.domovea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.ui.common.splashscreen.SplashscreenActivity;
import com.welvera.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android would (README "Start"): the stand-in house server, the host's
 * binding of the Manager service, the launcher activity and its splash time; then writes a PNG
 * of the screen reached and prints its texts. Run with
 * mvn -B test -Dtest=StartApp#phone (or #tablet) -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void phone() throws Exception {
		start("phone");
	}

	/**
	 * A smallest width of 600dp in landscape at 960 by 600dp makes the tablet resources apply.
	 */
	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void tablet() throws Exception {
		start("tablet");
	}

	private void start(String name) throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Host.wifiOn();
			Host.bindManager();
			Activity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
			// The wall-clock sleep lets the splash delay pass before idle runs the main looper's
			// queued work.
			Thread.sleep(4500);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only one hop is followed; when the splash started nothing, the splash itself is
			// drawn.
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = activity.getWindow().getDecorView();
			File png = new File("target/start-" + name + ".png");
			// Math.max(1, ...) keeps a zero-size decor view from giving createBitmap a zero width
			// or height, which it rejects.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen reached: " + activity.getClass().getName() + " -> " + png.getPath());
			printTexts(root);
		} finally {
			// The server is stopped in finally, so a failed start does not leave it running.
			server.stop();
		}
	}

	/**
	 * The walk is depth-first in child order; a hidden view skips its whole subtree, and empty
	 * texts are left out.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
