/*
 * Job tests for the personal center, profiles, members, events, feedback, about and log out.
 * Helpers on top of ItemTestBase open a profile by user id and wait until its username is filled,
 * which shows its server data arrived; shown and visible read single views. Each test makes its
 * accounts over the API and often changes roles or profile fields there first. It then drives the
 * screens and checks both the views and the server's records through info. When a screen starts
 * another, the test builds the next screen from the recorded intent's extras, because Robolectric
 * does not launch it.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.AboutActivity;
import com.ixsatra.sports.activity.EditUserInfoActivity;
import com.ixsatra.sports.activity.EventActivity;
import com.ixsatra.sports.activity.FeedBackActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.activity.RecommendActivity;
import com.ixsatra.sports.activity.SearchUserActivity;
import com.ixsatra.sports.activity.UserCenterActivity;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.activity.WelcomeActivity;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, members, events, feedback, about, log out. */
public class ProfileJobsTest extends ItemTestBase {

	/**
	 * Opens the profile of the given user id and returns it once loaded.
	 */
	private static UserInfoActivity profile(String userId) throws Exception {
		Bundle extras = new Bundle();
		extras.putString("user_id", userId);
		return loaded(open(UserInfoActivity.class, extras));
	}

	/**
	 * Generic so callers keep the concrete screen type; tv_username gets text only once the
	 * profile has arrived.
	 */
	private static <T extends Activity> T loaded(final T screen) throws Exception {
		waitUntil("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return shown(screen, R.id.tv_username).length() > 0;
			}
		});
		return screen;
	}

	/**
	 * Text of a TextView by id; a view missing from the screen throws NullPointerException.
	 */
	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Any user's profile as read with the given token; api fails the test unless the server
	 * accepts the call.
	 */
	private static JSONObject info(String token, String userId) throws Exception {
		return api("/user/info/get", token, "user_id", userId);
	}

	/** Logging out ends the session at the server and here, stops XMPP and opens the welcome screen. */
	@Test
	public void logOut() throws Exception {
		// XMPP is started by hand so that logging out has a manager to stop.
		String token = loggedIn("退出者").getString("token");
		AppApplication.getInstance().startXmppManager();
		UserCenterActivity center = open(UserCenterActivity.class, null);
		click(center, R.id.btn_logout);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForStart(WelcomeActivity.class);
		assertEquals("退出登陆成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPrefHelper.hasLogin());
		// Logging out leaves no XMPP manager behind.
		assertNull(AppApplication.getInstance().getXmppManager());
		boolean valid = true;
		// The old token must be rejected. api signals a rejection with the AssertionError from
		// fail, caught here, while a successful call leaves valid true and fails the test.
		try {
			info(token, "");
		} catch (AssertionError expected) {
			valid = false;
		}
		assertFalse("token still valid", valid);
	}

	/** The personal center shows the server's profile, the members entry of a manager and the big avatar. */
	@Test
	public void profileSummary() throws Exception {
		JSONObject me = loggedIn("中心用户");
		// The name changes only at the server, so seeing it on screen shows the center loads the
		// profile from the server rather than from the saved login.
		api("/user/info/update", me.getString("token"), "user_name", "中心新名");
		// Role 1 makes the user a manager, which shows the all-members entry.
		stub("/user/role", "user_id", me.getString("user_id"), "role", 1);
		final UserCenterActivity center = open(UserCenterActivity.class, null);
		waitUntil("the server's name", new Callable<Boolean>() {
			public Boolean call() {
				return "中心新名".equals(shown(center, R.id.tv_username));
			}
		});
		assertTrue(visible(center, R.id.all_members));
		assertEquals("全体会员", shown(center, R.id.tv_all_members));
		// Tapping the avatar shows the big one, and tapping the big one hides it.
		click(center, R.id.iv_userface);
		assertTrue(visible(center, R.id.ll_big_userface));
		click(center, R.id.ll_big_userface);
		assertFalse(visible(center, R.id.ll_big_userface));
	}

	/** 个人资料 opens my own profile with its fields and the edit action. */
	@Test
	public void viewMyProfile() throws Exception {
		JSONObject me = loggedIn("资料用户");
		// These fields are set at the server before the screen opens.
		api("/user/info/update", me.getString("token"), "province", "江苏", "city", "苏州", "email", "me@example.com", "qq", "10001");
		UserCenterActivity center = open(UserCenterActivity.class, null);
		click(center, R.id.my_info);
		// The center only records the start; the profile screen is built from that intent's extras
		// and waited on until loaded.
		UserInfoActivity mine = loaded(open(UserInfoActivity.class, waitForStart(UserInfoActivity.class).getExtras()));
		assertEquals("资料用户", shown(mine, R.id.tv_username));
		assertEquals("苏州", shown(mine, R.id.tv_city));
		assertEquals("me@example.com", shown(mine, R.id.tv_email));
		assertEquals(me.getString("phone_number"), shown(mine, R.id.tv_phone));
		// The edit action shows on one's own profile.
		assertTrue(visible(mine, R.id.btn_action));
	}

	/** A recommender edits his recommendee's profile; province, city and (for another user) the name are required. */
	@Test
	public void editRecommendeeProfile() throws Exception {
		JSONObject me = loggedIn("推荐人甲");
		// The recommendee was invited with 北京 as city, which the edit screen then shows.
		String friend = recommendee(me.getString("token"), "被推荐乙").getString("user_id");
		UserInfoActivity info = profile(friend);
		assertTrue(visible(info, R.id.ll_recommend_user));
		assertEquals("推荐人甲", shown(info, R.id.tv_recommend_user));
		click(info, R.id.btn_action);
		EditUserInfoActivity edit = open(EditUserInfoActivity.class, waitForStart(EditUserInfoActivity.class).getExtras());
		assertEquals("北京", shown(edit, R.id.et_city));
		// A single space counts as empty, so the province check trims its input.
		type(edit, R.id.et_province, " ");
		// Checks run in order: province, city, then user name. Each refusal is closed before the
		// next field is fixed.
		refused(edit, R.id.btn_action, "请输入省份！");
		type(edit, R.id.et_province, "上海");
		type(edit, R.id.et_city, "");
		refused(edit, R.id.btn_action, "请输入城市！");
		type(edit, R.id.et_city, "浦东");
		type(edit, R.id.et_username, "");
		refused(edit, R.id.btn_action, "请输入用户名！");
		type(edit, R.id.et_username, "乙新名");
		// The certificate field is stored at the server as identity.
		type(edit, R.id.et_certificate, "教练证");
		type(edit, R.id.et_email, "yi@example.com");
		click(edit, R.id.btn_action);
		waitForToast("修改成功！");
		// Read back with the recommender's token.
		JSONObject saved = info(me.getString("token"), friend);
		assertEquals("乙新名", saved.getString("user_name"));
		assertEquals("浦东", saved.getString("city"));
		assertEquals("教练证", saved.getString("identity"));
		assertEquals("yi@example.com", saved.getString("email"));
	}

	/** A photo from the gallery, cropped, becomes my avatar at the server. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeAvatar() throws Exception {
		// The native graphics mode lets the crop decode and scale the real PNG.
		JSONObject me = loggedIn("换头像");
		// Null extras open the logged-in user's own profile, whose action leads to the edit
		// screen.
		click(loaded(open(UserInfoActivity.class, null)), R.id.btn_action);
		EditUserInfoActivity edit = open(EditUserInfoActivity.class, waitForStart(EditUserInfoActivity.class).getExtras());
		click(edit, R.id.iv_userface);
		// Item 1 of the avatar dialog must be the gallery choice, since pickFromGallery expects a
		// pick request next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The request the edit screen started for a result goes to pickFromGallery, which returns
		// the cropped photo to the edit screen.
		pickFromGallery(edit, shadowOf(edit).getNextStartedActivityForResult().intent);
		waitForToast("头像上传成功!");
		// The server now holds an http url for the head image, and the app saved the same url
		// under USER_FACE.
		String face = info(me.getString("token"), me.getString("user_id")).getString("headurl");
		assertTrue(face.startsWith("http"));
		assertEquals(face, SharedPrefHelper.getSharedPref().getString(NetConsts.USER_FACE, ""));
	}

	/** The phone icon on a profile asks, then dials the user's number. */
	@Test
	public void phoneUser() throws Exception {
		// The caller is logged in; the other user is only registered.
		loggedIn("拨号者");
		JSONObject other = newUser("被拨打", "secret123");
		UserInfoActivity info = profile(other.getString("user_id"));
		click(info, R.id.icon_tel);
		assertEquals("确认拨打电话？", dialogMessage());
		// The negative button is the one that dials.
		answer(DialogInterface.BUTTON_NEGATIVE);
		// An ACTION_CALL intent whose tel: Uri carries the registered phone.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + other.getString("phone_number"), call.getDataString());
	}

	/** The big avatar, long pressed, is saved to the pictures folder. */
	@Test
	public void saveBigAvatar() throws Exception {
		// The owner uploads a portrait while logged in; the second loggedIn then makes another
		// user the viewer.
		JSONObject owner = loggedIn("大头像");
		// An upload with no form fields and one file part named portrait.
		HttpUploader.upload(Collections.<String, String>emptyMap(), Collections.singletonMap("portrait", photoFile()),
				"http://api.example/v1/user/info/portrait", ".png");
		loggedIn("看头像者");
		UserInfoActivity info = profile(owner.getString("user_id"));
		click(info, R.id.iv_userface);
		assertTrue(visible(info, R.id.ll_big_userface));
		// performLongClick returns true only if a long-click listener handled it.
		assertTrue(info.findViewById(R.id.iv_userface_big).performLongClick());
		assertEquals("保存图片？", dialogMessage());
		// The negative button saves here too.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("保存图片成功！");
	}

	/** A manager browses all members, searches them and opens one; a city manager sees his city only. */
	@Test
	public void browseMembers() throws Exception {
		// A city name unique to this run, so only this test's users match it.
		String city = "城" + newPhone();
		JSONObject near = newUser("同城会员", "secret123");
		api("/user/info/update", near.getString("token"), "city", city);
		JSONObject me = loggedIn("管理员");
		// Role 1 makes the user a manager over all members.
		stub("/user/role", "user_id", me.getString("user_id"), "role", 1);
		final UserCenterActivity center = open(UserCenterActivity.class, null);
		waitUntil("the members entry", new Callable<Boolean>() {
			public Boolean call() {
				return visible(center, R.id.all_members);
			}
		});
		click(center, R.id.all_members);
		SearchUserActivity search = open(SearchUserActivity.class, waitForStart(SearchUserActivity.class).getExtras());
		ListView rows = list(search);
		// The title shows the member count, including 人, once the list has loaded.
		waitForText(search.findViewById(R.id.tv_title), "人");
		// The first page holds ten rows, so the server must have at least ten members by now.
		assertEquals(10, rows.getAdapter().getCount());
		// Searching by phone narrows the list to the one member, whose row shows the unique city.
		type(search, R.id.et_search, near.getString("phone_number"));
		click(search, R.id.btn_search);
		waitForRow(rows, city);
		assertEquals(1, rows.getAdapter().getCount());
		clickRow(rows, "同城会员");
		// Clicking the row opens that member's profile by user id.
		assertEquals(near.getString("user_id"), waitForStart(UserInfoActivity.class).getStringExtra("user_id"));

		// The manager moves to the same city and becomes role 2, a city manager.
		api("/user/info/update", me.getString("token"), "city", city);
		stub("/user/role", "user_id", me.getString("user_id"), "role", 2);
		// Without extras the search screen lists the manager's city: the manager and the one other
		// member, hence 共2人.
		search = open(SearchUserActivity.class, null);
		waitForText(search.findViewById(R.id.tv_title), "共2人");
		assertTrue(find(list(search), "同城会员") >= 0);
	}

	/** A manager kicks a user from the profile and sees the new state. */
	@Test
	public void kickUser() throws Exception {
		// The role is set before logging in so the login reply carries it; the record from
		// registration would predate the change.
		JSONObject admin = newUser("踢人管理员", "secret123");
		stub("/user/role", "user_id", admin.getString("user_id"), "role", 1);
		SharedPrefHelper.saveLogInInfo(User.parse(api("/passport/login", null, "account", admin.getString("account"), "password", "secret123")));
		String other = newUser("被剔除者", "secret123").getString("user_id");
		UserInfoActivity info = profile(other);
		// A manager sees forbid and kick buttons on another user's profile.
		assertTrue(visible(info, R.id.btn_forbid));
		assertEquals("剔除", shown(info, R.id.btn_kick));
		click(info, R.id.btn_kick);
		// The button text changes once the kick has gone through.
		waitForText(info.findViewById(R.id.btn_kick), "已剔除");
		// The server's kicked field is 2 after a kick.
		assertEquals(2, info(admin.getString("token"), other).getInt("kicked"));
	}

	/** A recommender forbids a joined recommendee to share, from the recommend list. */
	@Test
	public void forbidRecommendee() throws Exception {
		JSONObject me = loggedIn("禁分享者");
		// The recommendee is named Frank so its row can be found by that name.
		String friend = recommendee(me.getString("token"), "Frank").getString("user_id");
		// The recommend list opens from one's own profile.
		click(loaded(open(UserInfoActivity.class, null)), R.id.btn_recommend);
		RecommendActivity recommends = open(RecommendActivity.class, waitForStart(RecommendActivity.class).getExtras());
		ListView rows = ((PullToRefreshListView) recommends.findViewById(R.id.list_recommend)).getRefreshableView();
		// Waits for the list to show a row reading 允许分享, the state before forbidding.
		waitForRow(rows, "允许分享");
		clickInRow(rows, "Frank", R.id.btn_forbid);
		assertEquals("确认要禁止该用户分享吗？", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForToast("操作成功！");
		// The row switches to 禁止分享.
		waitForRow(rows, "禁止分享");
		// The server's forbiden field is 2 after forbidding.
		assertEquals(2, info(me.getString("token"), friend).getInt("forbiden"));
	}

	/** My events: accept an invitation (I join the group), delete another. */
	@Test
	public void handleEvents() throws Exception {
		// The host creates two closed groups and invites the logged-in user to each, which gives
		// that user two events.
		JSONObject host = newUser("邀请人", "secret123");
		JSONObject me = loggedIn("受邀人");
		int[] groups = new int[2];
		for (int i = 0; i < 2; i++) {
			groups[i] = api("/group/create", host.getString("token"), "name", "球队" + i, "is_open", 0).getInt("group_id");
			api("/group/member/invite", host.getString("token"), "group_id", groups[i], "user_id", me.getString("user_id"));
		}
		UserCenterActivity center = open(UserCenterActivity.class, null);
		click(center, R.id.my_event);
		EventActivity events = open(EventActivity.class, waitForStart(EventActivity.class).getExtras());
		ListView rows = list(events);
		waitForRow(rows, "球队0");
		// Agreeing uses the btn_agree button inside the row for group 0.
		clickInRow(rows, "球队0", R.id.btn_agree);
		waitForRow(rows, "已同意");
		JSONArray members = api("/group/member/list", host.getString("token"), "group_id", groups[0]).getJSONArray("members");
		// The user id is matched with its quotes, so a longer id that contains it does not count.
		assertTrue(members.toString().contains("\"" + me.getString("user_id") + "\""));
		// A long press asks to delete, and the negative button confirms.
		longClickRow(rows, "球队1");
		assertEquals("确认删除？", dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForNoRow(rows, "球队1");
		final String token = me.getString("token");
		// The row disappears first; the server's event list is then polled until exactly one event
		// remains.
		waitUntil("the server to drop the event", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api("/notice/event/list", token).getJSONArray("events").length() == 1;
			}
		});
	}

	/** 意见反馈 in the personal center opens the app's feedback screen, which refuses empty text and sends the rest. */
	@Test
	public void sendFeedback() throws Exception {
		loggedIn("反馈者");
		click(open(UserCenterActivity.class, null), R.id.my_feedback);
		FeedBackActivity feedback = open(FeedBackActivity.class, waitForStart(FeedBackActivity.class).getExtras());
		// Text made only of spaces is refused with a toast at once.
		type(feedback, R.id.feedback_content, "  ");
		click(feedback, R.id.feedback_publish);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content, "希望增加球场预订");
		click(feedback, R.id.feedback_publish);
		// Sending shows a thank-you toast and closes the screen.
		waitForToast("非常感谢你的宝贵建议");
		assertTrue(feedback.isFinishing());
	}

	/** 检查升级 opens the about screen: version check, copy the download link, share to WeChat. */
	@Test
	public void aboutApp() throws Exception {
		loggedIn("关于者");
		// Opening the navigate screen fills the static aboutShareUrl, which the about screen
		// copies later; the test waits until it is set.
		open(NavigateActivity.class, null);
		waitUntil("the share link", new Callable<Boolean>() {
			public Boolean call() {
				return NavigateActivity.aboutShareUrl != null;
			}
		});
		// check_version opens the about screen, which checks the version and reports that it is
		// the newest.
		click(open(UserCenterActivity.class, null), R.id.check_version);
		AboutActivity about = open(AboutActivity.class, waitForStart(AboutActivity.class).getExtras());
		waitForToast("已经是最新版本");
		click(about, R.id.btn_action);
		assertTrue(visible(about, R.id.menu_panel));
		click(about, R.id.web_copy);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the share url.
		assertEquals(NavigateActivity.aboutShareUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());
		click(about, R.id.web_weixin_timeline);
		// Clicking the panel hides it again.
		click(about, R.id.menu_panel);
		assertFalse(visible(about, R.id.menu_panel));
	}
}
