/*
 * The header server is started first, so the app can reach it while launching. Each started intent
 * is then turned into the next activity to build, until a screen neither finishes nor starts
 * another. PrefsStore is read at the end to show whether the app stored the fetched header.
 */
package com.evmelio.face.mixo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evmelio.face.mixo.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import headerserver.HeaderServer;

/**
 * The README's start command, `mvn -B -q test -Dtest=AppStart` (its name keeps it out of the test
 * run): starts the stub header server, launches the app under Robolectric from the launcher
 * activity the manifest names, follows each screen it opens until one waits for the user, prints
 * that screen and saves a picture of each screen shown in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		HeaderServer server = StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File("target/screens");
		dir.mkdirs();
		// The intent comes from the manifest's launcher entry, so the chain starts wherever the
		// app itself starts.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		for (int n = 1; intent != null; n++) {
			// Only the component's class name is read from the intent, and asSubclass fails fast
			// if it is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Idling the main looper runs work the screen posted during setup before its picture
			// is taken.
			shadowOf(Looper.getMainLooper()).idle();
			save(activity, new File(dir, n + "-" + screen.getSimpleName() + ".png"));
			// A screen that neither closes nor opens another within the wait waits for the user.
			Activity shown = activity;
			// Copied to an effectively final local because the lambda cannot capture activity,
			// which the loop reassigns.
			StubServer.waitFor(() -> shown.isFinishing() || shadowOf(shown).peekNextStartedActivity() != null);
			// getNextStartedActivity returns null when nothing was started, which ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// The server is stopped only after the last screen, so every screen could reach it.
		server.stop();
		System.out.println("Header fetched and stored: " + (new PrefsStore(context).getString("intro_data") != null));
		System.out.println("Waiting for the user on: " + activity.getClass().getName());
	}

	private static void save(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// Drawing needs the decor view's laid-out size; setup already ran layout before this
		// point.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + activity.getClass().getName() + " (picture " + file.getPath() + ")");
	}
}
