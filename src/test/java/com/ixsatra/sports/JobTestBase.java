package com.ixsatra.sports;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.activity.SelectPhotoActivity;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-in server, bounded waits, screens, and calls to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureRunning();
	}

	/** The activity stack is static: screens of an earlier test must not stay on top. */
	@Before
	public void clearScreens() {
		AppManager.getInstance().finishAllActivity();
	}

	/** The main screen starts XMPP for a saved login: its connection must not outlive the test. */
	@After
	public void stopXmpp() {
		AppApplication.getInstance().stopXmppManager();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the next activity started and checks its class. */
	protected static Intent waitForStart(final Class<?> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(cls.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				while (started[0] != null && (started[0].getComponent() == null || !started[0].getComponent().getClassName().equals(cls.getName()))) {
					started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The message of the latest dialog. */
	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks the view and expects the screen to refuse with a dialog of that message, which the user then closes. */
	protected static void refused(Activity activity, int id, String message) {
		click(activity, id);
		assertEquals(message, dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
	}

	/** A small PNG file, as a photo picker leaves one. */
	protected static File photoFile() throws Exception {
		File file = File.createTempFile("photo", ".png");
		picture(file.getPath());
		return file;
	}

	/**
	 * The user picks a photo in the gallery through PickHeadPhotoActivity, which the screen started with the request:
	 * the gallery answers with the file's Uri, the app crops it, and the screen gets the pick's own answer.
	 */
	protected static void pickFromGallery(Activity screen, Intent request) throws Exception {
		final PickHeadPhotoActivity pick = Robolectric.buildActivity(PickHeadPhotoActivity.class, request).setup().get();
		ShadowActivity host = shadowOf(pick);
		Intent gallery = host.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		host.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
		waitUntil("the crop", new Callable<Boolean>() {
			public Boolean call() {
				return pick.isFinishing();
			}
		});
		shadowOf(screen).receiveResult(request, host.getResultCode(), host.getResultIntent());
	}

	/** Picks the first pictures of the phone's gallery through the app's photo picker, which the screen started with the request. */
	protected static void selectPhotos(Activity screen, Intent request, int count) throws Exception {
		for (String name : new String[] { "a.png", "b.png" }) {
			picture(new File(pictures(), name).getPath());
		}
		Activity picker = openPicker(request);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		for (int i = 0; i < count; i++) {
			((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(0).performClick();
		}
		click(picker, R.id.btn_action);
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Opens the app's photo picker, which a screen started with the request, over the phone's gallery; returns it once its grid shows. */
	protected static Activity openPicker(Intent request) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity picker = Robolectric.buildActivity(SelectPhotoActivity.class, request).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		waitUntil("gallery shown", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		return picker;
	}

	protected static File pictures() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
	}

	/** What a camera or microphone would have written: a small picture file (wider than high, as photos are). */
	protected static void picture(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A finger pulling the list down (refresh) or, at its end, up (next page) past the threshold. */
	protected static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		float[] ys = up ? new float[] { 900, 800, 700, 100 } : new float[] { 100, 200, 300, 900 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	protected static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		return screen(cls, extras).get();
	}

	/** The screen opened as open does, with its lifecycle in the test's hands (the user leaving and coming back). */
	protected static <T extends Activity> ActivityController<T> screen(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("view " + id + " clickable", view.performClick());
	}

	/** A call to the stand-in's API as another client would make it; returns the reply's data, failing unless code is "1". */
	protected static JSONObject api(String path, String token, Object... keyValues) throws Exception {
		JSONObject reply = post("https://api.club-service.example/v1" + path, token, keyValues);
		if (!"1".equals(reply.getString("code"))) {
			fail(path + ": " + reply);
		}
		return reply.getJSONObject("data");
	}

	/** A control call of the stand-in (captcha, order payment, roles, XMPP push). */
	protected static JSONObject stub(String path, Object... keyValues) throws Exception {
		return post("http://127.0.0.1/stub" + path, null, keyValues).getJSONObject("data");
	}

	private static JSONObject post(String url, String token, Object... keyValues) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null) {
			c.setRequestProperty("access_token", token);
		}
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(text);
	}

	protected static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** Registers a new account at the stand-in; returns the register reply's data (user record with its token). */
	protected static JSONObject newUser(String nickname, String password) throws Exception {
		String phone = newPhone();
		api("/passport/registerCaptcha", null, "phone_number", phone);
		String captcha = stub("/captcha?phone=" + phone).getString("captcha");
		return api("/passport/register", null, "account", phone, "password", password, "user_name", nickname, "gender", 1, "captcha", captcha);
	}

	/** A new account, saved in the app as its logged-in user, as the login screen saves it. */
	protected static JSONObject loggedIn(String nickname) throws Exception {
		JSONObject data = newUser(nickname, "secret123");
		SharedPrefHelper.saveLogInInfo(User.parse(data));
		return data;
	}

	/** The recommender invites a person by phone number; returns the recommendation code. */
	protected static String invite(String recommenderToken, String name, String phone) throws Exception {
		return api("/user/recommend", recommenderToken, "user_name", name, "gender", 1, "phone_number", phone, "province", "北京", "city", "北京")
				.getString("rec_code");
	}

	/** A person the recommender invited, joined with the code (recLogin); returns the login data (user record with its token). */
	protected static JSONObject recommendee(String recommenderToken, String name) throws Exception {
		String phone = newPhone();
		return api("/passport/recLogin", null, "phone_number", phone, "rec_code", invite(recommenderToken, name, phone));
	}

	/** The phone's media store: the pictures in the camera folder. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File f : pictures().listFiles()) {
				cursor.addRow(new Object[] { f.getPath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
