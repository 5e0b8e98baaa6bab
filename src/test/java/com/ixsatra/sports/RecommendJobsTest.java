/*
 * Robolectric tests that drive the recommend and guarantee screens and check them against replies
 * from the server, read through api(...). Each test logs in under its own name, builds data with
 * api-backed helpers, opens a screen, acts on its views, then asserts rows, toasts, started
 * intents or the server's stored lists. Several tests share the helpers rows, tab, recommends and
 * sms, and sms is only called after an action that brings up the invitation chooser.
 * WXTool.IS_SHARE_SUCCESS is static state shared by all tests in the run, so it is cleared after
 * each one.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ixsatra.sports.activity.AddGuaranteeActivity;
import com.ixsatra.sports.activity.AddRecommendActivity;
import com.ixsatra.sports.activity.GuaranteeActivity;
import com.ixsatra.sports.activity.RecommendActivity;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommend and guarantee. */
public class RecommendJobsTest extends ItemTestBase {

	/** An invitation sets this flag for the list screen's next resume; it must not carry over to another test's screen. */
	@After
	public void forgetShare() {
		// The field is static, so a true value left by recommendNewPerson would otherwise still be
		// set when a later test's list screen resumes.
		WXTool.IS_SHARE_SUCCESS = false;
	}

	private static ListView rows(Activity screen) {
		View list = screen.findViewById(R.id.list_recommend);
		// list_recommend is a plain ListView on one layout and a PullToRefreshListView on another;
		// the latter wraps the real list, which getRefreshableView returns, so callers always get
		// a ListView.
		return list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
	}

	private static void tab(Activity screen, int tabs, int index) {
		// tabs is the id of the tab container and index picks its child, so index 1 is the second
		// tab; performClick returns true only if a click listener ran, and the assert checks that.
		assertTrue(((ViewGroup) screen.findViewById(tabs)).getChildAt(index).performClick());
	}

	private static JSONArray recommends(String token, int status) throws Exception {
		// Tests read status 1 to find a recommendee who has joined, as Eve does after recLogin,
		// and status 0 for recommendations not yet taken up.
		return api("/user/recommend/all", token, "status", status).getJSONArray("recommends");
	}

	/** Chooses SMS in the invitation chooser; returns the SMS the host is asked to send. */
	private static Intent sms(Activity screen) throws Exception {
		// Waits until the latest dialog has a list view, so the chooser is showing before an item
		// is clicked.
		waitUntil("the invitation chooser", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog().getListView() != null;
			}
		});
		// Index 1 is the chooser's second item, the one these tests use for SMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Runs the queued main-looper work so the click handler has started its activity before
		// the next started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		return sms;
	}

	/** Joined and not joined recommendees, the name filter, a filtered row's profile and the letter bar. */
	@Test
	public void seeRecommendees() throws Exception {
		String token = loggedIn("推荐达人").getString("token");
		recommendee(token, "Alice");
		String bob = recommendee(token, "Bob").getString("user_id");
		// Carol is only invited and has not joined, so she appears under the second tab and is
		// counted there as 1 person.
		invite(token, "Carol", newPhone());
		RecommendActivity screen = open(RecommendActivity.class, null);
		ListView list = rows(screen);
		waitForRow(list, "Bob");
		// Only the two joined recommendees, Alice and Bob, are rows on the first tab.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("已入驻(2人)|未入住(1人)|", text(screen.findViewById(R.id.tab_recommend)));
		// The filter matches names, so "Bo" keeps only Bob, and "zz" later matches no one and
		// brings up the empty view.
		type(screen, R.id.filter_edit, "Bo");
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, "Bob");
		Intent profile = waitForStart(UserInfoActivity.class);
		assertEquals(bob, profile.getStringExtra("user_id"));
		assertTrue(profile.getBooleanExtra("is_recommend", false));
		type(screen, R.id.filter_edit, "zz");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.title_layout_no_friends).getVisibility());
		// Clearing the filter restores the full list before the letter bar is touched.
		type(screen, R.id.filter_edit, "");
		View bar = screen.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// The touch lands on the bar's lowest pixel, at y = height - 1, and the letter it selects
		// is shown in the dialog view, here "B".
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
		assertEquals("B", text(screen.findViewById(R.id.dialog)));
		tab(screen, R.id.tab_recommend, 1);
		waitForRow(list, "Carol");
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A recommended member invites a new person by SMS, who then joins with the code; unrecommended members may not. */
	@Test
	public void recommendNewPerson() throws Exception {
		loggedIn("普通会员");
		click(open(RecommendActivity.class, null), R.id.btn_action);
		assertEquals("非推荐用户不能推荐别人", ShadowToast.getTextOfLatestToast());
		// A new member recommends Dave, and Dave's reply is saved as the login, so the screen now
		// runs as a recommended user.
		JSONObject me = recommendee(newUser("老会员", "secret123").getString("token"), "Dave");
		SharedPrefHelper.saveLogInInfo(User.parse(me));
		RecommendActivity list = open(RecommendActivity.class, null);
		// Waits for the tab counts, so the list has loaded before the add button is pressed.
		waitForText(list.findViewById(R.id.tab_recommend), "人");
		click(list, R.id.btn_action);
		AddRecommendActivity add = open(AddRecommendActivity.class, waitForStart(AddRecommendActivity.class).getExtras());
		assertEquals("您仅有10粒人脉种子，提示您甄选为宜!", text(add.findViewById(R.id.recommend_tips)));
		// Checks run in order: the empty name is refused first, then the seven-digit phone, then
		// the missing province.
		refused(add, R.id.btn_recommend, RuntimeEnvironment.getApplication().getString(R.string.usernameNull));
		type(add, R.id.et_username, "Eve");
		type(add, R.id.et_phone, "1390000");
		refused(add, R.id.btn_recommend, RuntimeEnvironment.getApplication().getString(R.string.reg_phone_err));
		String phone = newPhone();
		type(add, R.id.et_phone, phone);
		refused(add, R.id.btn_recommend, "请填写省份名称！");
		type(add, R.id.et_province, "广东");
		type(add, R.id.et_city, "深圳");
		click(add, R.id.btn_recommend);
		Intent sms = sms(add);
		assertEquals("smsto:" + phone, sms.getDataString());
		assertTrue(add.isFinishing());
		assertTrue(WXTool.IS_SHARE_SUCCESS);
		String body = sms.getStringExtra("sms_body");
		// The code is the text after the last 推荐码 in the SMS body; adding 3 skips those three
		// characters.
		String code = body.substring(body.lastIndexOf("推荐码") + 3);
		// next_step 1 from recLogin shows that the code is accepted for that phone, after which
		// Eve counts under status 1.
		assertEquals(1, api("/passport/recLogin", null, "phone_number", phone, "rec_code", code).getInt("next_step"));
		assertEquals("Eve", recommends(me.getString("token"), 1).getJSONObject(0).getString("user_name"));
	}

	/** An invitation is sent again, with the same code, to a recommendee who has not joined. */
	@Test
	public void resendInvitation() throws Exception {
		String token = loggedIn("重发者").getString("token");
		String phone = newPhone();
		String code = invite(token, "Gina", phone);
		RecommendActivity screen = open(RecommendActivity.class, null);
		tab(screen, R.id.tab_recommend, 1);
		ListView list = rows(screen);
		waitForRow(list, "Gina");
		// In a not-joined row, btn_forbid sends the invitation again, and its SMS ends with the
		// code that invite returned.
		clickInRow(list, "Gina", R.id.btn_forbid);
		Intent sms = sms(screen);
		assertEquals("smsto:" + phone, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("推荐码" + code));
	}

	/** A recommendation not yet taken up is deleted; a row checked before, reused for another recommendee, shows that one's own check. */
	@Test
	public void deleteRecommendation() throws Exception {
		String token = loggedIn("删除者").getString("token");
		invite(token, "Hank", newPhone());
		invite(token, "Iris", newPhone());
		RecommendActivity screen = open(RecommendActivity.class, null);
		tab(screen, R.id.tab_recommend, 1);
		ListView list = rows(screen);
		waitForRow(list, "Hank");
		// Of the two rows, hank is Hank's position, so 1 - hank is Iris's.
		int hank = find(list, "Hank");
		View reused = row(list, hank);
		((CheckBox) reused.findViewById(R.id.cb_recommend)).setChecked(true);
		// Hank's checked view is reused as the convertView for Iris's position; her box must come
		// back unchecked, while Hank's own position must keep its check.
		assertFalse(((CheckBox) list.getAdapter().getView(1 - hank, reused, list).findViewById(R.id.cb_recommend)).isChecked());
		assertTrue(((CheckBox) list.getAdapter().getView(hank, reused, list).findViewById(R.id.cb_recommend)).isChecked());
		clickInRow(list, "Hank", R.id.btn_delete);
		assertEquals("确认要删除该用户吗？", dialogMessage());
		// The positive button confirms the delete; afterwards only Iris is left under status 0.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForToast("删除成功！");
		waitForNoRow(list, "Hank");
		assertEquals(1, recommends(token, 0).length());
	}

	/** Whom I guarantee and whom not yet, in two tabs; a row opens the profile. */
	@Test
	public void seeGuarantees() throws Exception {
		String token = loggedIn("担保人").getString("token");
		String ivy = recommendee(token, "Ivy").getString("user_id");
		recommendee(token, "Jack");
		// Ivy is guaranteed with money 100 and 4 stars, so she alone is on the first tab and Jack
		// waits on the second.
		api("/user/guarantee", token, "user_id", ivy, "money", 100, "star", 4);
		GuaranteeActivity screen = open(GuaranteeActivity.class, null);
		ListView list = rows(screen);
		waitForRow(list, "Ivy");
		assertEquals(1, list.getAdapter().getCount());
		tab(screen, R.id.tab_guarantee, 1);
		waitForRow(list, "Jack");
		// A row on the not-yet tab offers 立即担保.
		assertTrue(text(row(list, 0)).contains("立即担保"));
		clickRow(list, "Jack");
		assertTrue(waitForStart(UserInfoActivity.class).hasExtra("user_id"));
	}

	/** A user is guaranteed with an amount (required, a whole number: the field takes no decimal point) and a star rating. */
	@Test
	public void guaranteeUser() throws Exception {
		String token = loggedIn("新担保人").getString("token");
		String kate = recommendee(token, "Kate").getString("user_id");
		GuaranteeActivity screen = open(GuaranteeActivity.class, null);
		tab(screen, R.id.tab_guarantee, 1);
		ListView list = rows(screen);
		waitForRow(list, "Kate");
		clickInRow(list, "Kate", R.id.btn_guarantee);
		AddGuaranteeActivity add = open(AddGuaranteeActivity.class, waitForStart(AddGuaranteeActivity.class).getExtras());
		assertEquals("Kate", text(add.findViewById(R.id.tv_username)));
		refused(add, R.id.btn_guarantee, "请输入担保金额");
		EditText price = (EditText) add.findViewById(R.id.et_guarantee_price);
		// Key events come from the virtual keyboard's map for "88.5"; the field drops the '.',
		// leaving "885".
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("88.5".toCharArray())) {
			price.dispatchKeyEvent(key);
		}
		assertEquals("885", text(price));
		((RatingBar) add.findViewById(R.id.rb_user_score)).setRating(4);
		click(add, R.id.btn_guarantee);
		waitForToast("担保成功！");
		// The guarantee just made is the first entry the server lists for this user.
		JSONObject row = api("/user/guarantee/list", token).getJSONArray("guarantees").getJSONObject(0);
		assertEquals(kate, row.getString("user_id"));
		assertEquals(1, row.getInt("guarantee"));
		// A tolerance of 0.01 lets the stored star, read as a double, match the rating of 4.
		assertEquals(4.0, row.getDouble("star"), 0.01);
	}
}
