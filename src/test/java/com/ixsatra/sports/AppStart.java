/*
 * Runs the app one screen at a time. It builds the activity for the current intent, idles the main
 * looper for two seconds, saves the decor view as a numbered PNG, and then polls up to eight
 * seconds for the next startActivity call. The loop ends on the first poll that finds nothing.
 * Intents without an explicit component are only printed. Intents naming a missing or non-Activity
 * class are skipped. Each poll takes only the next recorded start, so other starts wait for later
 * polls.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app as a phone runs it, under Robolectric as its host. Starts the stand-in server,
 * lets Robolectric create the Application of the manifest, launches the manifest's launcher activity,
 * runs the main looper, follows each activity started, prints each screen that comes to the top and
 * saves a PNG of it under target/screens/. Ends when no new screen has come for a while.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer.ensureRunning();
		Application app = RuntimeEnvironment.getApplication();
		// The launcher is found by the launcher category within the app's own package. A manifest
		// without one leaves info null, and the next line then throws.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, info.activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		int shown = 0;
		Intent next = launch;
		while (next != null) {
			// Implicit intents, such as the camera or gallery, have no component and so produce a
			// null name here.
			String name = next.getComponent() == null ? null : next.getComponent().getClassName();
			Class<?> cls = null;
			try {
				cls = name == null ? null : Class.forName(name);
			} catch (ClassNotFoundException e) {
				System.out.println("screen class missing: " + name);
			}
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				@SuppressWarnings("unchecked")
				Activity activity = Robolectric.buildActivity((Class<Activity>) cls, next).setup().get();
				// Idling for two seconds lets posted work and server replies reach the views
				// before they are drawn.
				settle(2000);
				shown++;
				System.out.println("screen: " + cls.getName());
				// The counter starts the file name, so files sort in the order shown. For example,
				// the third screen is saved as "03-" followed by the class's simple name.
				save(activity, new File(dir, String.format("%02d-%s.png", shown, cls.getSimpleName())));
			} else if (cls == null && name == null) {
				System.out.println("handed to the host: " + next);
			}
			// A null return means nothing was started within eight seconds, which ends the loop.
			next = waitForStart(8000);
		}
		System.out.println("no further screen; the start ends after " + shown + " screens");
	}

	private static Intent waitForStart(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idling runs pending main-looper tasks, which is where screens usually call
			// startActivity. Without it the next intent might never be recorded.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view can report a size of 0. A 480x800 canvas is used then, so
		// createBitmap never gets a zero size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
