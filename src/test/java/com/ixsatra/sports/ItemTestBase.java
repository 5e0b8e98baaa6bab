/*
 * Adds to JobTestBase helpers that find rows by the text they show instead of by position, since
 * rows arrive from replies in an order the tests don't fix. Waits rerun find until a row appears
 * or disappears, and clicks look the row up again, so they use its current position. Row views
 * come fresh from the adapter, so helpers see what the adapter would draw but reach only listeners
 * on the list or on that view.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the demand and share job tests share: the screens' lists and rows, their dialogs, a picked photo. */
public abstract class ItemTestBase extends JobTestBase {

	protected static ListView list(Activity screen) {
		// These screens use pull_refresh_list_weibo, unlike the home screens' list.
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
	}

	protected static View row(ListView list, int position) {
		// A fresh view on every call (null convertView): changes to it never reach the screen, and
		// each call builds another view.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of the view and all views inside it, one after another. */
	protected static String text(View view) {
		if (view instanceof TextView) {
			// A TextView, buttons and edit fields included, gives its own text with no separator.
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		// Each child's text is followed by '|': a layout with TextViews "a" and "b" gives "a|b|",
		// an empty nested layout adds only "|", and views that are neither give "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i))).append('|');
		}
		return all.toString();
	}

	/** The position of the first row showing the text, -1 if none does. */
	protected static int find(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches a substring of the joined text, so "1" also matches a row showing "10";
			// texts must be unique enough.
			if (text(row(list, i)).contains(shown)) {
				return i;
			}
		}
		return -1;
	}

	protected static int waitForRow(final ListView list, final String shown) throws Exception {
		waitUntil("a row showing " + shown, new Callable<Boolean>() {
			public Boolean call() {
				return find(list, shown) >= 0;
			}
		});
		// Looks the row up again after the wait; the list can change in between, so the position
		// returned is the current one.
		return find(list, shown);
	}

	/** Waits for the rows of the screen's first request, so that they can't come after a search's and replace them. */
	protected static void waitForFirstRows(final ListView list) throws Exception {
		waitUntil("the first rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	protected static void waitForNoRow(final ListView list, final String shown) throws Exception {
		waitUntil("no row showing " + shown, new Callable<Boolean>() {
			public Boolean call() {
				return find(list, shown) < 0;
			}
		});
	}

	protected static void waitForText(final View view, final String shown) throws Exception {
		waitUntil("text " + shown, new Callable<Boolean>() {
			public Boolean call() {
				return text(view).contains(shown);
			}
		});
	}

	protected static void clickRow(ListView list, String shown) {
		int position = find(list, shown);
		// find's -1 is passed on unchecked, so a row must show the text.
		list.performItemClick(row(list, position), position, 0);
	}

	/** Waits for the screen's row showing the text, clicks it and opens the screen it starts. */
	protected static <T extends Activity> T openRow(Activity screen, String shown, Class<T> next) throws Exception {
		ListView list = list(screen);
		waitForRow(list, shown);
		clickRow(list, shown);
		return open(next, waitForStart(next).getExtras());
	}

	protected static void longClickRow(ListView list, String shown) {
		int position = find(list, shown);
		// Calls the list's long-click listener directly, so a list without one fails with
		// NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
	}

	/** Clicks a view inside the row that shows the text. */
	protected static void clickInRow(ListView list, String shown, int id) {
		assertTrue(row(list, find(list, shown)).findViewById(id).performClick());
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
	protected static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a dialog", dialog != null && dialog.isShowing());
		dialog.getButton(button).performClick();
		// Running the main looper's pending tasks lets whatever the button posted finish before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with the text, also when a later toast has covered it. */
	protected static void waitForShownToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// showedToast searches every toast shown so far, not only the latest.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/**
	 * My list of eleven items, newest first: the pull-up adds the oldest; the first row then still opens the newest in the
	 * detail screen, and coming back to the list shows the first page again, each item once.
	 */
	protected static void secondPage(Class<? extends Activity> mine, String oldest, String newest, Class<? extends Activity> detail)
			throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(mine).setup();
		ListView list = list(screen.get());
		waitForRow(list, newest);
		// Eleven items with ten on the first page leave exactly one, the oldest, for the pull-up.
		pull((PullToRefreshListView) screen.get().findViewById(R.id.pull_refresh_list_weibo), true);
		waitForRow(list, oldest);
		clickRow(list, newest);
		assertEquals(newest, text(open(detail, waitForStart(detail).getExtras()).findViewById(R.id.tv_name)));
		// Pausing and resuming reloads the first page: the oldest item drops out and the count is
		// back to ten, each item once.
		screen.pause().resume();
		waitForNoRow(list, oldest);
		assertEquals(10, list.getAdapter().getCount());
	}

	/** Picks a photo of the gallery for the add screen through its photo picker; the screen uploads it. */
	protected static void pickPhoto(Activity screen) throws Exception {
		// The camera button opens the choices; the gallery button then starts SelectPhotoActivity,
		// where one photo is selected.
		click(screen, R.id.btn_camara);
		click(screen, R.id.btn_pic_gallery);
		selectPhotos(screen, waitForStart(com.ixsatra.sports.activity.SelectPhotoActivity.class), 1);
	}

	/** A photo uploaded as the add screens upload theirs; returns its id. */
	protected static String photoId() throws Exception {
		// No form fields and one file part named photo; the reply's photo_id is returned.
		return new JSONObject(HttpUploader.upload(new HashMap<String, String>(), Collections.singletonMap("photo", photoFile()),
				"http://api.example/v1/res/photo", ".png")).getString("photo_id");
	}

	/** Taps the first photo of a detail screen (in its layout or its list's header); the full-screen photo layer opens. */
	protected static void tapPhoto(Activity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Null when the pager is not in the screen's layout; position 0 of the list is then the
		// header that holds it.
		if (pager == null) {
			pager = (ViewPager) row(list(detail), 0).findViewById(R.id.pager);
		}
		// instantiateItem gives the page for position 0 directly, whatever the child order.
		View page = (View) pager.getAdapter().instantiateItem(pager, 0);
		assertTrue(page.findViewById(R.id.view).performClick());
		assertTrue(detail.findViewById(R.id.ll_big_photo).isShown());
	}

	/** On an item's detail screen: comment, reply to the other's comment, delete my comment; the server then holds two comments. */
	protected static void commentReplyAndDelete(Activity detail, String theirs, String theirName, String kind, int id, String token) throws Exception {
		ListView comments = list(detail);
		waitForRow(comments, theirs);
		type(detail, R.id.et_comment, "我也想要");
		click(detail, R.id.btn_submit);
		// My comment shows " : " before its text, while a reply shows " 回复 ", the name and ":";
		// the waits match these formats.
		waitForRow(comments, " : 我也想要");
		// Clicking their comment switches the input to a reply, as the hint shows.
		clickRow(comments, theirs);
		assertEquals("回复 " + theirName, ((TextView) detail.findViewById(R.id.et_comment)).getHint().toString());
		type(detail, R.id.et_comment, "一百");
		click(detail, R.id.btn_submit);
		waitForRow(comments, " 回复 " + theirName + ":一百");
		longClickRow(comments, " : 我也想要");
		// The negative button of the long-click dialog deletes the comment.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForNoRow(comments, " : 我也想要");
		// Their comment, my comment and my reply make three; deleting mine leaves two. kind names
		// both the path and the id field: a kind of k asks /k/comment/list with k_id.
		assertEquals(2, api("/" + kind + "/comment/list", token, kind + "_id", id, "start", 0, "count", 10).getJSONArray("comments").length());
	}
}
