/*
 * Drives the group screens and their golf, health-archive and academy variants, and the hub
 * screens that lead to them. Setup goes through the server: group() creates groups for chosen
 * accounts, and info, groups and lastEvent read back the result after the UI acts. Screens are
 * reached the way a user reaches them: next opens each started screen with the extras it was sent.
 * choose, logo and refused handle the dialogs, and loaded waits out a screen's first load. List
 * screens used to create items are kept as ActivityControllers, so pause().resume() makes them
 * load again and show the new item.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.CreateTeamActivity;
import com.ixsatra.sports.activity.MyTeamDetailActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.activity.SearchUserActivity;
import com.ixsatra.sports.activity.TeamActivity;
import com.ixsatra.sports.activity.TeamMenberActivity;
import com.ixsatra.sports.activity.TeamSearchResultActivity;
import com.ixsatra.sports.activity.DemandActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.activity.NewChannelActivity;
import com.ixsatra.sports.activity.ShareActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.activity.baojian.BaojiangChannelActivity;
import com.ixsatra.sports.activity.baojian.CreateBaojianActivity;
import com.ixsatra.sports.activity.baojian.MyBaojianActivity;
import com.ixsatra.sports.activity.baojian.MyBaojianDetailActivity;
import com.ixsatra.sports.activity.golf.BizUnionActivity;
import com.ixsatra.sports.activity.golf.CreateGolfTeamActivity;
import com.ixsatra.sports.activity.golf.GolfChannelActivity;
import com.ixsatra.sports.activity.golf.GolfStoreActivity;
import com.ixsatra.sports.activity.golf.GolfSubUnionActivity;
import com.ixsatra.sports.activity.golf.MainGolfActivity;
import com.ixsatra.sports.activity.golf.MyGolfTeamDetailActivity;
import com.ixsatra.sports.activity.golf.NewGolfActivity;
import com.ixsatra.sports.activity.hutong.CreateTeachTeamActivity;
import com.ixsatra.sports.activity.hutong.MainHutongActivity;
import com.ixsatra.sports.activity.hutong.MyTeachTeamDetailActivity;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;
import com.ixsatra.sports.activity.hutong.TeachTeamSearchResultActivity;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.utils.SharedPrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups and their golf, health and academy variants, and the hubs. */
public class GroupJobsTest extends ItemTestBase {

	/** A group created at the stand-in by the account with the token; returns its id. */
	private static int group(String token, String name, int open, Object... more) throws Exception {
		// Twelve default values go first: an empty photo_id, category 1, range 0 and the given
		// is_open. The pairs in more are appended after them, so group(t, n, 1, "group_type", 6)
		// sends fourteen values ending in group_type and 6.
		Object[] kv = { "name", name, "description", name + "简介", "photo_id", "", "is_open", open, "category", 1, "range", 0 };
		Object[] all = new Object[kv.length + more.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		// Only group_id is taken from the reply; the tests read the rest back through info or
		// groups.
		return api("/group/create", token, all).getInt("group_id");
	}

	private static JSONObject info(String token, int id) throws Exception {
		// The group's fields are nested under "group", and joined, isForbid, member_count and name
		// are all read from that object.
		return api("/group/get", token, "group_id", id).getJSONObject("group");
	}

	/** The account's groups of a list type (1 groups, 7 archives, 10 teacher groups) whose names hold the keyword. */
	private static JSONObject groups(String token, int type, String keyword) throws Exception {
		// Only the first 20 matches come back; totalCount in the reply counts all of them, which
		// the delete tests rely on.
		return api("/group/list", token, "type", type, "keyword", keyword, "start", 0, "count", 20);
	}

	/** Checks the account's newest event: its group and type (1 an application, 2 an invitation). */
	private static void lastEvent(String token, int groupId, int type) throws Exception {
		// Only the first event is checked, so an earlier event for the same account would be
		// passed over.
		JSONObject event = api("/notice/event/list", token, "start", 0, "count", 20).getJSONArray("events").getJSONObject(0);
		assertEquals(groupId, event.getInt("group_id"));
		assertEquals(type, event.getInt("type"));
	}

	private static <T extends Activity> T next(Class<T> cls) throws Exception {
		// Waits for the screen's intent and opens it with those extras, so it sees exactly what
		// the caller sent.
		return open(cls, waitForStart(cls).getExtras());
	}

	private static boolean shown(Activity screen, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both give false.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String label(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the view until it shows a new list dialog (its items may still be loading), then picks the item. */
	private static void choose(final Activity screen, final int id, int item) throws Exception {
		// The dialog open before the click is kept so that only a newer dialog ends the wait; the
		// click repeats inside the poll, and the item is chosen by zero-based index in the latest
		// one.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil("a list from view " + id, new Callable<Boolean>() {
			public Boolean call() {
				screen.findViewById(id).performClick();
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks a logo from the album as the photo picker returns it; waits until the screen has uploaded and shows it. */
	private static void logo(final Activity screen) throws Exception {
		// Item 1 of the logo dialog starts the photo picker; its intent is then answered for the
		// screen.
		choose(screen, R.id.rl_logo, 1);
		Intent request = waitForStart(PickHeadPhotoActivity.class);
		pickFromGallery(screen, request);
		waitUntil("the logo uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) screen.findViewById(R.id.iv_logo)).getDrawable() != null;
			}
		});
	}

	/** Submits the form and checks the alert it shows, then closes the alert. */
	private static void refused(Activity form, String alert) {
		click(form, R.id.btn_action);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is compared exactly, so the check proves which validation fired.
		assertEquals(alert, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper until it is idle lets the dialog close and any posted work
		// finish before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the list screen's create form, checks that it asks for a logo first, and gives it one. */
	private static <T extends Activity> T form(ActivityController<?> list, Class<T> cls, String noLogo) throws Exception {
		// The list screen's action button opens the create form; refused checks the missing-logo
		// alert first, because that check runs before any other.
		click(list.get(), R.id.btn_action);
		T form = next(cls);
		refused(form, noLogo);
		logo(form);
		return form;
	}

	/** The group's detail as the user reaches it: my groups, the row's logo. */
	private static MyTeamDetailActivity detail(String name) throws Exception {
		ListView list = list(open(TeamActivity.class, null));
		waitForRow(list, name);
		clickInRow(list, name, R.id.iv_logo);
		// The name is checked only after the load dialog closes, because the detail fills in from
		// its first reply.
		MyTeamDetailActivity detail = loaded(next(MyTeamDetailActivity.class));
		assertEquals(name, label(detail, R.id.tv_name));
		return detail;
	}

	/** Waits until the screen's loading dialog has closed (its first reply handled), as the user waits before tapping. */
	private static <T extends Activity> T loaded(T screen) throws Exception {
		waitUntil("the screen's first reply", new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog is taken to be the screen's loading dialog, so its closing
				// marks the first reply as handled.
				return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return screen;
	}

	/** Confirms the dialog on top; these screens put confirm on the negative button. */
	private static void confirm() {
		answer(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void myGroupsListedAndPinned() throws Exception {
		// newPhone makes each group name unique, so rows left by other tests do not match.
		String token = loggedIn("置顶者").getString("token");
		String first = "甲组" + newPhone();
		group(token, first, 1);
		group(token, "乙组" + newPhone(), 1);
		TeamActivity screen = open(TeamActivity.class, null);
		ListView list = list(screen);
		waitForRow(list, first);
		// The title counts both groups this account just created.
		assertEquals("我的组群(共2个)", label(screen, R.id.tv_title));
		// Before pinning, the first group made sits at index 1, below the second; pinning moves it
		// to index 0.
		assertEquals(1, find(list, first));
		clickInRow(list, first, R.id.btn_team_detail);
		waitForToast("操作成功！");
		// The row's button changes to 取消置顶 once the pin reply is handled, which shows the list has
		// reloaded.
		waitForRow(list, "取消置顶");
		assertEquals(0, find(list, first));
		JSONArray mine = groups(token, 1, "").getJSONArray("groups");
		assertEquals(first, mine.getJSONObject(0).getString("name"));
		assertEquals(1, mine.getJSONObject(0).getInt("isTop"));
	}

	@Test
	public void groupsFoundByCategoryAndKeywordAndUsersByName() throws Exception {
		String owner = newUser("类别群主" + newPhone(), "secret123").getString("token");
		String name = "户外" + newPhone();
		// category 2 is passed through more and overrides nothing in the display, so only the
		// category tab shows this group.
		group(owner, name, 1, "category", 2);
		loggedIn("找群者");
		click(open(TeamActivity.class, null), R.id.rl_searchbox);
		TeamSearchResultActivity search = loaded(next(TeamSearchResultActivity.class));
		// The tabs are the children of the indicator's first child; there are four of them.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(4, tabs.getChildCount());
		ListView list = list(search);
		// Tab 1 lists the category-2 group, and tab 0 does not.
		assertTrue(tabs.getChildAt(1).performClick());
		waitForRow(list, name);
		assertTrue(tabs.getChildAt(0).performClick());
		// The switch back to tab 0 shows a load dialog, so it is waited out before checking the
		// row has gone.
		loaded(search);
		waitForNoRow(list, name);
		type(search, R.id.tv_title, name);
		click(search, R.id.btn_action);
		waitForRow(list, name);
		assertEquals(1, list.getAdapter().getCount());
		// A keyword search returns only the one match and hides the category tabs.
		assertFalse(shown(search, R.id.indicator));

		String user = "球友" + newPhone();
		newUser(user, "secret123");
		// Opened with no extras, the same screen's search finds the new account by its name.
		TeamSearchResultActivity users = loaded(open(TeamSearchResultActivity.class, null));
		type(users, R.id.tv_title, user);
		click(users, R.id.btn_action);
		waitForRow(list(users), user);
	}

	@Test
	public void joinOpenGroupAndApplyToClosedOne() throws Exception {
		String owner = newUser("审核人", "secret123").getString("token");
		String open = "开放" + newPhone();
		String closed = "私密" + newPhone();
		int openId = group(owner, open, 1);
		int closedId = group(owner, closed, 0);
		String token = loggedIn("申请人").getString("token");
		// search_type team makes the search return groups.
		TeamSearchResultActivity search = open(TeamSearchResultActivity.class, bundle("search_type", "team"));
		ListView list = list(search);
		type(search, R.id.tv_title, open);
		click(search, R.id.btn_action);
		waitForRow(list, open);
		// For an open group, the row's button joins at once, and the server then reports joined 1.
		clickInRow(list, open, R.id.btn_team_detail);
		waitForToast("加入成功！");
		assertEquals(1, info(token, openId).getInt("joined"));

		type(search, R.id.tv_title, closed);
		click(search, R.id.btn_action);
		waitForRow(list, closed);
		clickInRow(list, closed, R.id.iv_logo);
		MyTeamDetailActivity detail = next(MyTeamDetailActivity.class);
		// For a closed group, the detail's join button reads 申请加入, and tapping it sends an
		// application instead of joining.
		waitForText(detail.findViewById(R.id.btn_join_team), "申请加入");
		click(detail, R.id.btn_join_team);
		waitForToast("申请成功！");
		assertEquals(0, info(token, closedId).getInt("joined"));
		// The application reaches the owner as an event of type 1 for that group.
		lastEvent(owner, closedId, 1);
	}

	@Test
	public void groupCreatedWithLogoAfterItsChecks() throws Exception {
		String token = loggedIn("建群者").getString("token");
		// setup() runs the whole start-up; the controller is kept so that pause().resume() can
		// make the list load again after creating.
		ActivityController<TeamActivity> mine = Robolectric.buildActivity(TeamActivity.class).setup();
		CreateTeamActivity form = form(mine, CreateTeamActivity.class, "请选择一个群组logo！");
		assertEquals("创建群组", label(form, R.id.tv_title));
		// The checks run in form order: logo, name, category, then introduction.
		refused(form, "请输入群组名字！");
		String name = "新群" + newPhone();
		type(form, R.id.et_name, name);
		refused(form, "请选择一个群类别！");
		// Item 2 of the category list, counted from zero, shows 商务交流 and is stored as category 3
		// below.
		choose(form, R.id.et_category, 2);
		assertEquals("商务交流", label(form, R.id.et_category));
		refused(form, "请输入群组简介！");
		type(form, R.id.et_introduction, "每周交流");
		// Choosing not open is stored as isOpen 0.
		form.findViewById(R.id.rb_not_open).performClick();
		click(form, R.id.btn_action);
		waitForToast("创建成功！");
		// The list reloads on resume, which brings the new group into view.
		mine.pause().resume();
		waitForRow(list(mine.get()), name);
		JSONObject created = groups(token, 1, name).getJSONArray("groups").getJSONObject(0);
		assertEquals("每周交流", created.getString("description"));
		assertEquals(3, created.getInt("category"));
		assertEquals(0, created.getInt("isOpen"));
		assertTrue(created.getString("logo_url").startsWith("http"));
	}

	@Test
	public void groupEditedFromItsDetail() throws Exception {
		String token = loggedIn("改群者").getString("token");
		String name = "旧名" + newPhone();
		int id = group(token, name, 1);
		MyTeamDetailActivity detail = detail(name);
		// Only the owner sees the edit button; the member test below checks that it is hidden.
		assertTrue(shown(detail, R.id.btn_action));
		click(detail, R.id.btn_action);
		CreateTeamActivity form = next(CreateTeamActivity.class);
		assertEquals("编辑群组", label(form, R.id.tv_title));
		assertEquals(name, label(form, R.id.et_name));
		// The group was created with an empty photo_id; a logo is picked before saving.
		logo(form);
		type(form, R.id.et_name, "新名" + name);
		click(form, R.id.btn_action);
		waitForToast("编辑成功！");
		assertEquals("新名" + name, info(token, id).getString("name"));
	}

	@Test
	public void groupDetailsShownToAMember() throws Exception {
		String owner = newUser("详情群主", "secret123").getString("token");
		String name = "详情" + newPhone();
		int id = group(owner, name, 1);
		// The member applies to an open group through api, which makes them a member without any
		// review.
		api("/group/member/apply", loggedIn("详情成员").getString("token"), "group_id", id);
		MyTeamDetailActivity detail = detail(name);
		assertEquals("详情群主", label(detail, R.id.tv_team_leader));
		// Two members: the owner and the one who applied.
		assertEquals("2", label(detail, R.id.tv_team_member));
		assertEquals(name + "简介", label(detail, R.id.tv_team_introduction));
		assertEquals("退出群组", label(detail, R.id.btn_quit_team));
		// A member sees only 退出群组; the edit, mute and join buttons stay hidden.
		assertFalse(shown(detail, R.id.btn_action));
		assertFalse(shown(detail, R.id.btn_forbid_team));
		assertFalse(shown(detail, R.id.btn_join_team));
	}

	@Test
	public void groupDetailClosesOnlyOnBack() throws Exception {
		String name = "按键" + newPhone();
		group(loggedIn("按键成员").getString("token"), name, 1);
		MyTeamDetailActivity detail = detail(name);
		// A volume key leaves the detail open; only back finishes it.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(detail.isFinishing());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void memberQuitsAGroup() throws Exception {
		String owner = newUser("留守群主", "secret123").getString("token");
		String name = "退出" + newPhone();
		int id = group(owner, name, 1);
		String token = loggedIn("退群者").getString("token");
		api("/group/member/apply", token, "group_id", id);
		MyTeamDetailActivity detail = detail(name);
		click(detail, R.id.btn_quit_team);
		assertEquals("确认退出群组？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		waitForToast("退出成功！");
		// After quitting, the detail closes itself, and the server reports the account as no
		// longer joined.
		assertTrue(detail.isFinishing());
		assertEquals(0, info(token, id).getInt("joined"));
	}

	@Test
	public void ownerDismissesAGroup() throws Exception {
		String token = loggedIn("解散者").getString("token");
		String name = "解散" + newPhone();
		group(token, name, 1);
		MyTeamDetailActivity detail = detail(name);
		// For the owner, the same button reads 解散群组 and dismisses the group.
		assertEquals("解散群组", label(detail, R.id.btn_quit_team));
		click(detail, R.id.btn_quit_team);
		confirm();
		waitForToast("解散成功！");
		// totalCount 0 for the group's own name shows the group is gone from the owner's list.
		assertEquals(0, groups(token, 1, name).getInt("totalCount"));
	}

	@Test
	public void ownerMutesAndUnmutesEveryone() throws Exception {
		String token = loggedIn("禁言者").getString("token");
		String name = "禁言" + newPhone();
		int id = group(token, name, 1);
		MyTeamDetailActivity detail = detail(name);
		// The button's label changes with the mute state, and the server's isForbid changes with
		// it: 1 while muted, 0 after.
		assertEquals("一键禁言", label(detail, R.id.btn_forbid_team));
		click(detail, R.id.btn_forbid_team);
		confirm();
		waitForToast("禁言成功！");
		assertEquals("解除禁言", label(detail, R.id.btn_forbid_team));
		assertEquals(1, info(token, id).getInt("isForbid"));
		click(detail, R.id.btn_forbid_team);
		confirm();
		waitForToast("解除禁言！");
		assertEquals(0, info(token, id).getInt("isForbid"));
	}

	@Test
	public void ownerMutesOneMemberAndRemovesAnother() throws Exception {
		String muted = "被封" + newPhone();
		String removed = "被踢" + newPhone();
		String mutedToken = newUser(muted, "secret123").getString("token");
		String removedToken = newUser(removed, "secret123").getString("token");
		String token = loggedIn("管理员").getString("token");
		String name = "成员" + newPhone();
		int id = group(token, name, 1);
		// Two accounts join the open group, which makes three members with the owner.
		api("/group/member/apply", mutedToken, "group_id", id);
		api("/group/member/apply", removedToken, "group_id", id);
		click(detail(name), R.id.rl_team_member);
		TeamMenberActivity members = next(TeamMenberActivity.class);
		ListView list = list(members);
		waitForRow(list, removed);
		assertEquals("共3人", label(members, R.id.tv_title));
		// The owner's own row hides its delete button.
		assertEquals(View.GONE, row(list, find(list, "管理员")).findViewById(R.id.btn_delete).getVisibility());
		clickInRow(list, muted, R.id.btn_forbid);
		waitForToast("操作成功");
		// A muted member's row now offers 解除封禁.
		assertTrue(text(row(list, find(list, muted))).contains("解除封禁"));
		clickInRow(list, removed, R.id.btn_delete);
		waitForToast("剔除成功");
		waitForNoRow(list, removed);
		JSONArray left = api("/group/member/list", token, "group_id", id, "start", 0, "count", 10).getJSONArray("members");
		assertEquals(2, left.length());
		// Of the two members left, the entry at index 1 carries forbidden 1.
		assertEquals(1, left.getJSONObject(1).getInt("forbidden"));
	}

	@Test
	public void ownerInvitesAUser() throws Exception {
		String invitee = "受邀" + newPhone();
		String inviteeToken = newUser(invitee, "secret123").getString("token");
		String token = loggedIn("邀请人").getString("token");
		String name = "邀请" + newPhone();
		int id = group(token, name, 1);
		click(detail(name), R.id.rl_team_member);
		TeamMenberActivity members = next(TeamMenberActivity.class);
		// Waiting for the owner's own row makes sure the member list has loaded before the invite
		// button is used.
		waitForRow(list(members), "邀请人");
		click(members, R.id.btn_action);
		SearchUserActivity search = next(SearchUserActivity.class);
		assertEquals("邀请用户", label(search, R.id.tv_title));
		// The search screen's first rows are waited for before typing a name to search.
		waitForFirstRows(list(search));
		type(search, R.id.et_search, invitee);
		click(search, R.id.btn_search);
		ListView list = list(search);
		waitForRow(list, invitee);
		clickInRow(list, invitee, R.id.btn_invite);
		confirm();
		waitForToast("邀请成功");
		// The invitation reaches the invitee as an event of type 2 for the group.
		lastEvent(inviteeToken, id, 2);
	}

	@Test
	public void teacherGroupCreatedInAUnionShownAndPinned() throws Exception {
		String token = loggedIn("带队老师").getString("token");
		ActivityController<TeachTeamActivity> mine = Robolectric.buildActivity(TeachTeamActivity.class).setup();
		CreateTeachTeamActivity form = form(mine, CreateTeachTeamActivity.class, "请选择一个logo！");
		assertEquals("创建师生通", label(form, R.id.tv_title));
		String name = "师生" + newPhone();
		type(form, R.id.et_name, name);
		// Item 1 of this form's category list is the union 上海球队联盟.
		choose(form, R.id.et_category, 1);
		assertEquals("上海球队联盟", label(form, R.id.et_category));
		type(form, R.id.et_introduction, "周末课程");
		click(form, R.id.btn_action);
		waitForToast("创建成功！");
		// Resuming reloads the teacher-group list, so the new group appears and can be pinned.
		mine.pause().resume();
		ListView list = list(mine.get());
		waitForRow(list, name);
		clickInRow(list, name, R.id.btn_team_detail);
		waitForToast("操作成功！");
		waitForRow(list, "取消置顶");
		clickInRow(list, name, R.id.iv_logo);
		MyTeachTeamDetailActivity detail = next(MyTeachTeamDetailActivity.class);
		waitForText(detail.findViewById(R.id.tv_name), name);
		assertEquals("解散师生通", label(detail, R.id.btn_quit_team));
		// Teacher groups are listed under list type 10; a group created through this form carries
		// group_type 6 and team_type 12, and it stays pinned.
		JSONObject created = groups(token, 10, name).getJSONArray("groups").getJSONObject(0);
		assertEquals(6, created.getInt("group_type"));
		assertEquals(12, created.getInt("team_type"));
		assertEquals(1, created.getInt("isTop"));
	}

	/** A teacher group's detail as the golf-team screen shows it: search from the team list (its category tabs fill, its join button shows), the row's logo. */
	private static MyGolfTeamDetailActivity golfDetail(String name) throws Exception {
		click(open(TeachTeamActivity.class, null), R.id.rl_searchbox);
		TeachTeamSearchResultActivity search = next(TeachTeamSearchResultActivity.class);
		// The first tab's text shows that the category tabs have loaded.
		waitForText(search.findViewById(R.id.indicator), "高尔夫球队");
		type(search, R.id.tv_title, name);
		click(search, R.id.btn_action);
		ListView list = list(search);
		waitForRow(list, name);
		// The search row's join button has a background, which shows it is drawn.
		assertNotNull(row(list, find(list, name)).findViewById(R.id.btn_team_detail).getBackground());
		clickInRow(list, name, R.id.iv_logo);
		MyGolfTeamDetailActivity detail = next(MyGolfTeamDetailActivity.class);
		waitForText(detail.findViewById(R.id.tv_name), name);
		return detail;
	}

	@Test
	public void golfTeamJoinedFromItsDetailAndEditedByItsCaptain() throws Exception {
		JSONObject captain = newUser("球队队长", "secret123");
		String name = "球队" + newPhone();
		// group_type 6 is passed through more, so the group opens in the golf-team detail.
		int id = group(captain.getString("token"), name, 1, "group_type", 6);
		loggedIn("新队员");
		MyGolfTeamDetailActivity detail = golfDetail(name);
		assertEquals("球队简介", label(detail, R.id.team_introduction_title));
		assertEquals("申请加入", label(detail, R.id.btn_join_team));
		click(detail, R.id.btn_join_team);
		waitForToast("申请成功！");
		// member_count 2 shows the application added the member right away, since the group is
		// open.
		assertEquals(2, info(captain.getString("token"), id).getInt("member_count"));

		// Saving the captain's login locally switches accounts without a new login; the detail
		// then offers the captain's edit button.
		SharedPrefHelper.saveLogInInfo(User.parse(captain));
		click(golfDetail(name), R.id.btn_action);
		CreateGolfTeamActivity form = next(CreateGolfTeamActivity.class);
		assertEquals("球队编辑", label(form, R.id.tv_title));
		logo(form);
		type(form, R.id.et_name, "改" + name);
		click(form, R.id.btn_action);
		waitForToast("编辑成功！");
		JSONObject team = info(captain.getString("token"), id);
		assertEquals("改" + name, team.getString("name"));
		// Editing keeps group_type 6.
		assertEquals(6, team.getInt("group_type"));
	}

	@Test
	public void healthArchiveCreatedShownAndDeleted() throws Exception {
		String token = loggedIn("档案主人").getString("token");
		ActivityController<MyBaojianActivity> mine = Robolectric.buildActivity(MyBaojianActivity.class).setup();
		// Health archives use the same create form with a missing-logo prompt of their own.
		CreateBaojianActivity form = form(mine, CreateBaojianActivity.class, "请选择一个档案logo！");
		String name = "档案" + newPhone();
		type(form, R.id.et_name, name);
		refused(form, "请输入档案简介！");
		type(form, R.id.et_introduction, "体检记录");
		click(form, R.id.btn_action);
		waitForToast("创建成功！");
		mine.pause().resume();
		ListView list = list(mine.get());
		waitForRow(list, name);
		// The title counts this account's archives; the new one is the only one.
		assertEquals("我的档案(共1个)", label(mine.get(), R.id.tv_title));
		clickInRow(list, name, R.id.iv_logo);
		MyBaojianDetailActivity detail = next(MyBaojianDetailActivity.class);
		waitForText(detail.findViewById(R.id.tv_name), name);
		assertEquals("删除档案", label(detail, R.id.btn_quit_team));
		click(detail, R.id.btn_quit_team);
		confirm();
		// Deleting an archive shows the same toast as dismissing a group, and list type 7 then
		// reports none.
		waitForToast("解散成功！");
		assertEquals(0, groups(token, 7, "").getInt("totalCount"));
	}

	@Test
	public void teamNewsTileOpensMyTeams() throws Exception {
		String token = loggedIn("看资讯").getString("token");
		String name = "资讯" + newPhone();
		// group_type 0 is sent through more; the tile grid_item_06 leads to a list that shows this
		// group.
		group(token, name, 1, "group_type", 0);
		click(open(NavigateActivity.class, null), R.id.grid_item_06);
		waitForRow(list(next(TeachTeamActivity.class)), name);
	}

	@Test
	public void golfLeagueHubOpensItsTiles() throws Exception {
		String token = loggedIn("联盟会员").getString("token");
		String name = "战队" + newPhone();
		// A group of group_type 0 and team_type 11 is what the hub's golf_team tile lists.
		group(token, name, 1, "group_type", 0, "team_type", 11);
		NewGolfActivity hub = open(NewGolfActivity.class, null);
		click(hub, R.id.golf_team);
		waitForRow(list(next(TeachTeamActivity.class)), name);
		// Each share tile opens FriendsCircleActivity with a group_id of its own, and the two
		// channel tiles send modules 3 and 4.
		assertEquals(574, tile(hub, R.id.golf_share, FriendsCircleActivity.class).getInt("group_id"));
		assertEquals(643, tile(hub, R.id.golf_qiuchang_share, FriendsCircleActivity.class).getInt("group_id"));
		assertEquals(644, tile(hub, R.id.golf_tool_share, FriendsCircleActivity.class).getInt("group_id"));
		assertEquals(3, tile(hub, R.id.golf_qiuchang, NewChannelActivity.class).getInt("module"));
		assertEquals(4, tile(hub, R.id.golf_tool, NewChannelActivity.class).getInt("module"));
		click(hub, R.id.golf_jifen);
		waitForToast("敬请期待");
	}

	@Test
	public void olderGolfHubOpensItsTiles() throws Exception {
		loggedIn("老会员");
		MainGolfActivity hub = open(MainGolfActivity.class, null);
		click(hub, R.id.btn_shares);
		assertEquals("我的师生通", label(next(TeachTeamActivity.class), R.id.tv_title));
		// Only the started screen is checked for the deals tile; its extras are not read.
		tile(hub, R.id.btn_deals, GolfChannelActivity.class);
		assertEquals("环球分享高尔夫联合会章程", tile(hub, R.id.tv_introduction1, WebViewActivity.class).getString("title"));
		assertEquals("环球分享高尔夫城市队细则", tile(hub, R.id.tv_introduction2, WebViewActivity.class).getString("title"));
	}

	@Test
	public void unionsListTheirTeams() throws Exception {
		loggedIn("联盟队长");
		CreateGolfTeamActivity form = open(CreateGolfTeamActivity.class, null);
		logo(form);
		String vip = "会员队" + newPhone();
		type(form, R.id.et_name, vip);
		type(form, R.id.et_introduction, "会员球队");
		choose(form, R.id.et_category, 1);
		// The form's VIP-open choice is what puts this team under the union's VIP list.
		form.findViewById(R.id.rb_vip_open).performClick();
		click(form, R.id.btn_action);
		waitForToast("创建成功！");
		String all = "公开队" + newPhone();
		// This team is made by another account with team_type 12; the check below shows it is not
		// in the VIP list.
		group(newUser("公开队长", "secret123").getString("token"), all, 1, "group_type", 6, "team_type", 12);
		// The account switches to 联盟会员 before browsing the unions.
		loggedIn("联盟会员");
		Bundle golf = new Bundle();
		golf.putInt("team_type", 1);
		ListView unions = list(open(GolfSubUnionActivity.class, golf));
		waitForRow(unions, "上海球队联盟");
		clickInRow(unions, "上海球队联盟", R.id.btn_vip_team);
		ListView teams = list(next(TeachTeamActivity.class));
		waitForRow(teams, vip);
		// find returns -1 when no row matches.
		assertEquals(-1, find(teams, all));

		BizUnionActivity biz = open(BizUnionActivity.class, null);
		waitForRow(list(biz), "企业球队联盟");
		clickRow(list(biz), "企业球队联盟");
		Intent started = waitForStart(TeachTeamActivity.class);
		// The business union row opens the team list with group_type 2, and that list's search
		// hint asks for a chamber name.
		assertEquals(2, started.getIntExtra("group_type", 0));
		TeachTeamActivity chambers = open(TeachTeamActivity.class, started.getExtras());
		assertEquals("输入商会名称", ((TextView) chambers.findViewById(R.id.et_search)).getHint().toString());
	}

	@Test
	public void brandStoreHubOpensDemandsSharesAndDeals() throws Exception {
		loggedIn("逛店者");
		GolfStoreActivity hub = open(GolfStoreActivity.class, null);
		// The demand tile sends channel_type 1; the shares and deals tiles open the same screen
		// with share_type 1 and 0.
		assertEquals(1, tile(hub, R.id.btn_demand, DemandActivity.class).getInt("channel_type"));
		assertEquals(1, tile(hub, R.id.btn_shares, ShareActivity.class).getInt("share_type"));
		assertEquals(0, tile(hub, R.id.btn_deals, ShareActivity.class).getInt("share_type"));
	}

	@Test
	public void healthHubShowsItsChannelsArchivesAndCompanyPage() throws Exception {
		loggedIn("保健会员");
		Bundle health = new Bundle();
		// module 2 opens the health channel hub, which lists 运动保健.
		health.putInt("module", 2);
		BaojiangChannelActivity hub = open(BaojiangChannelActivity.class, health);
		waitForRow(list(hub), "运动保健");
		tile(hub, R.id.my_baojiang, MyBaojianActivity.class);
		// The company page tile opens the web view with a fixed url extra.
		assertEquals("http://m.teeoff.example/link", tile(hub, R.id.company_intro, WebViewActivity.class).getString("url"));
	}

	@Test
	public void academyHubOpensItsTiles() throws Exception {
		loggedIn("书院学员");
		MainHutongActivity hub = open(MainHutongActivity.class, null);
		// The academy hub's shares tile sends module 5, and its demand tile opens the friends
		// circle with group_id 585.
		assertEquals(5, tile(hub, R.id.btn_shares, NewChannelActivity.class).getInt("module"));
		assertEquals(585, tile(hub, R.id.btn_demand, FriendsCircleActivity.class).getInt("group_id"));
		click(hub, R.id.btn_deals);
		assertEquals("我的师生通", label(next(TeachTeamActivity.class), R.id.tv_title));
		assertEquals("远帆高尔夫联合会章程", tile(hub, R.id.tv_introduction1, WebViewActivity.class).getString("title"));
	}

	/** Clicks a hub's tile and returns the extras of the screen it starts. */
	private static Bundle tile(Activity hub, int id, Class<?> cls) throws Exception {
		// The tile's started intent is waited for, so the check fails if the tile opens some other
		// screen.
		click(hub, id);
		return waitForStart(cls).getExtras();
	}

	private static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}
}
