/*
 * Drives the channel screens end to end against a live server and checks each change through the
 * server's own API. Every test first logs in a fresh user through the base class, opens screens
 * with chosen extras and follows any screen one starts by opening the recorded intent's extras.
 * Row lookups, waits and the shared create and query helpers at the bottom tie UI actions to
 * server state. Names built with newPhone give each test its own channels, so list positions and
 * first-row reads only see that test's data.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.ChannelActivity;
import com.ixsatra.sports.activity.ChannelInfoActivity;
import com.ixsatra.sports.activity.ChannelMenberActivity;
import com.ixsatra.sports.activity.FollowChannelActivity;
import com.ixsatra.sports.activity.NewChannelActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.activity.SearchChannelActivity;
import com.ixsatra.sports.activity.SearchUserActivity;
import com.ixsatra.sports.activity.SecondChannelActivity;
import com.ixsatra.sports.activity.baojian.BaojiangChannelActivity;
import com.ixsatra.sports.activity.golf.CreateGolfChannelActivity;
import com.ixsatra.sports.activity.golf.GolfChannelActivity;
import com.ixsatra.sports.activity.golf.GolfChannelInfoActivity;
import com.ixsatra.sports.activity.share.ChannelUnionActivity;
import com.ixsatra.sports.bean.Channel;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channels, and the form checks they rest on. */
public class ChannelJobsTest extends ItemTestBase {

	/** The directory shows hot and first-level channels; a first-level one lists its channels, searched by 搜索. */
	@Test
	public void browseDirectory() throws Exception {
		loggedIn("浏览者");
		// The module extra picks which directory the screen shows; the tests use the values 0, 1,
		// 2 and 4 as they stand.
		NewChannelActivity home = open(NewChannelActivity.class, module(1));
		waitForRow(list(home), "热门分享会");
		// Opening the first-level row must start the second-level list, whose title then shows the
		// tapped row's name.
		SecondChannelActivity second = openRow(home, "球具分享会", SecondChannelActivity.class);
		assertEquals("球具分享会", text(second.findViewById(R.id.tv_title)));
		type(second, R.id.et_search, "球杆");
		click(second, R.id.btn_search);
		waitForRow(list(second), "球杆交流");
		// The baojian screen is opened on its own with module 2 and is expected to list its own
		// channel.
		waitForRow(list(open(BaojiangChannelActivity.class, module(2))), "运动保健");
	}

	/** The search box opens the channel search, which finds channels by name, of any category. */
	@Test
	public void searchChannels() throws Exception {
		loggedIn("搜索者");
		// The search box only starts the search screen, so the test opens that screen itself from
		// the recorded intent's extras.
		click(open(NewChannelActivity.class, module(0)), R.id.rl_searchbox);
		SearchChannelActivity search = open(SearchChannelActivity.class, waitForStart(SearchChannelActivity.class).getExtras());
		waitForRow(list(search), "新品装备");
		type(search, R.id.et_search, "运动");
		click(search, R.id.btn_search);
		waitForRow(list(search), "运动康复");
		// -1 from find means no row shows the text, so the keyword search has replaced the
		// unfiltered first list.
		assertEquals(-1, find(list(search), "新品装备"));
		type(search, R.id.et_search, "湖畔");
		click(search, R.id.btn_search);
		waitForRow(list(search), "湖畔球场");
	}

	/** After the user pulls up a second page, a new search shows its first page. */
	@Test
	public void searchAgainAfterNextPage() throws Exception {
		String token = loggedIn("翻页者").getString("token");
		// The newPhone suffix makes the prefix match only the channels this test creates, so the
		// row count below counts just them.
		String prefix = "翻页" + newPhone();
		// Eleven channels are more than the first load shows, so the count only reaches 11 after
		// the pull has added a second page.
		for (int i = 0; i < 11; i++) {
			api("/channel/create", token, "name", prefix + "频道" + i);
		}
		SearchChannelActivity search = open(SearchChannelActivity.class, module(0));
		type(search, R.id.et_search, prefix);
		click(search, R.id.btn_search);
		waitForRow(list(search), prefix);
		// The pull on the refresh list asks for the next page, which is appended to the rows
		// already shown.
		pull((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list_weibo), true);
		final ListView list = list(search);
		waitUntil("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 11;
			}
		});
		// A new keyword after paging must reset to the first page; if the page counter carried
		// over, the other channel could be skipped.
		type(search, R.id.et_search, "湖畔");
		click(search, R.id.btn_search);
		waitForRow(list(search), "湖畔球场");
	}

	/** A hot channel's 订阅 follows it; its info screen, opened from the row's logo, unfollows it. */
	@Test
	public void followAndUnfollow() throws Exception {
		String token = loggedIn("订阅者").getString("token");
		ListView list = list(open(NewChannelActivity.class, module(4)));
		waitForRow(list, "新品装备");
		tapShown(list, "新品装备", R.id.btn_right);
		waitForToast("操作成功");
		// A fresh user follows nothing else, so the followed channel is the first entry of their
		// channel list.
		JSONObject followed = mine(token).getJSONObject(0);
		assertEquals("新品装备", followed.getString("name"));
		tapShown(list, "新品装备", R.id.iv_logo);
		final ChannelInfoActivity info = open(ChannelInfoActivity.class, waitForStart(ChannelInfoActivity.class).getExtras());
		// The fan count is read from the server after the follow, so the info screen is checked
		// against the number it should load rather than a fixed one.
		final String fans = followed.getInt("fan_count") + "人";
		// The info screen fills its fields from a server call, so the test polls until that view
		// shows the server's count.
		waitUntil("the channel as the server has it", new Callable<Boolean>() {
			public Boolean call() {
				return fans.equals(text(info.findViewById(R.id.tv_team_leader)));
			}
		});
		assertEquals("高尔夫球队", text(info.findViewById(R.id.tv_category)));
		press(info, R.id.btn_quit_team);
		waitForToast("操作成功！");
		// After the unfollow the join button shows again and the server list is empty, which
		// proves both the UI and the server changed.
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_join_team).getVisibility());
		assertEquals(0, mine(token).length());
	}

	/** A subscription added under a category tab shows among my channels. */
	@Test
	public void myChannelsAndSubscriptions() throws Exception {
		loggedIn("我的频道");
		final FollowChannelActivity follow = open(FollowChannelActivity.class, null);
		waitForRow(list(follow), "运动康复");
		// performClick returns true only if the tab has a click listener, so this also checks the
		// label found by view is a working tab.
		assertTrue(view(follow.findViewById(R.id.indicator), "户外运动").performClick());
		waitForRow(list(follow), "京郊球场分享");
		// The first tab's channel is gone, showing the tab switch reloaded the list instead of
		// adding to it.
		assertEquals(-1, find(list(follow), "运动康复"));
		tapShown(list(follow), "京郊球场分享", R.id.btn_right);
		waitForToast("操作成功");
		NewChannelActivity home = open(NewChannelActivity.class, module(1));
		// With module 1 the action button is labelled for my channels, and pressing it must start
		// the channel list.
		assertEquals("我的分享会", text(home.findViewById(R.id.btn_action)));
		press(home, R.id.btn_action);
		waitForRow(list(open(ChannelActivity.class, waitForStart(ChannelActivity.class).getExtras())), "京郊球场分享");
	}

	/** A channel unsubscribed on its info screen, opened from my channels, leaves my channels. */
	@Test
	public void unsubscribeFromMyChannels() throws Exception {
		String name = "退订频道" + newPhone();
		// The channel is created by another user, so the user who unsubscribes is only a follower.
		int id = api("/channel/create", newUser("频道主", "secret123").getString("token"), "name", name).getInt("channel_id");
		api("/channel/follow", loggedIn("退订者").getString("token"), "channel_id", id, "op", 0);
		// The controller keeps the my-channels screen alive so the test can drive its lifecycle by
		// hand.
		ActivityController<ChannelActivity> mine = Robolectric.buildActivity(ChannelActivity.class).setup();
		waitForRow(list(mine.get()), name);
		tapShown(list(mine.get()), name, R.id.iv_logo);
		ChannelInfoActivity info = open(ChannelInfoActivity.class, waitForStart(ChannelInfoActivity.class).getExtras());
		// The list is paused while the info screen is in front and resumed afterwards; the test
		// expects the resume to reload the list without the dropped channel.
		mine.pause();
		press(info, R.id.btn_quit_team);
		waitForToast("操作成功！");
		mine.resume();
		waitForNoRow(list(mine.get()), name);
	}

	/** A golf channel's info shows its followers' count; its follower row lists them. */
	@Test
	public void channelInfoAndFollowers() throws Exception {
		String name = "信息球场" + newPhone();
		int id = newChannel(loggedIn("频道主").getString("token"), name);
		api("/channel/follow", newUser("关注者", "secret123").getString("token"), "channel_id", id, "op", 0);
		GolfChannelInfoActivity info = golfInfo(name);
		// The count is 2 because the creator is counted along with the one follower, as the member
		// list below also shows.
		waitForText(info.findViewById(R.id.tv_channel_member), "2");
		click(info, R.id.rl_team_member);
		ChannelMenberActivity members = open(ChannelMenberActivity.class, waitForStart(ChannelMenberActivity.class).getExtras());
		waitForRow(list(members), "关注者");
		assertTrue(find(list(members), "频道主") >= 0);
		assertEquals("共2人", text(members.findViewById(R.id.tv_title)));
	}

	/** The channel's admin mutes and removes a follower, then invites a user. */
	@Test
	public void moderateFollowers() throws Exception {
		JSONObject admin = loggedIn("管理员");
		int id = newChannel(admin.getString("token"), "管理球场" + newPhone());
		api("/channel/follow", newUser("粉丝", "secret123").getString("token"), "channel_id", id, "op", 0);
		String guestName = "受邀" + newPhone();
		JSONObject guest = newUser(guestName, "secret123");
		Bundle extras = new Bundle();
		extras.putInt("channel_id", id);
		ChannelMenberActivity members = open(ChannelMenberActivity.class, extras);
		waitForRow(list(members), "粉丝");
		tapShown(list(members), "粉丝", R.id.btn_forbid);
		waitForToast("操作成功");
		// The admin is taken to be the first member, so index 1 is the follower whose muted flag
		// must now be 1.
		assertEquals(1, followers(admin, id).getJSONArray("members").getJSONObject(1).getInt("forbidden"));
		tapShown(list(members), "粉丝", R.id.btn_delete);
		waitForToast("剔除成功");
		// After the removal only the admin is left, so the member count drops to 1.
		assertEquals(1, followers(admin, id).getInt("member_count"));
		press(members, R.id.btn_action);
		Intent invite = waitForStart(SearchUserActivity.class);
		// The members screen reuses the user search, telling it through the type extra to show
		// invite buttons.
		assertEquals("invite", invite.getStringExtra("type"));
		SearchUserActivity search = open(SearchUserActivity.class, invite.getExtras());
		// The first rows are awaited before typing so the initial load is finished before the
		// search runs.
		waitForFirstRows(list(search));
		type(search, R.id.et_search, guestName);
		click(search, R.id.btn_search);
		waitForRow(list(search), guestName);
		clickInRow(list(search), guestName, R.id.btn_invite);
		// On this dialog the negative button is the one that sends the invite, as the wait for the
		// guest's notice shows.
		answer(DialogInterface.BUTTON_NEGATIVE);
		final String guestToken = guest.getString("token");
		// The invitation reaches the guest as a notice event, so the guest's events are polled
		// until exactly one is there.
		waitUntil("the invitation", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api("/notice/event/list", guestToken, "start", 0, "count", 10).getJSONArray("events").length() == 1;
			}
		});
	}

	/** 创建 opens the form; the logo picked from the album is uploaded and the channel is created with it. */
	@Test
	public void createGolfChannel() throws Exception {
		String token = loggedIn("创建者").getString("token");
		click(open(GolfChannelActivity.class, null), R.id.btn_action);
		final CreateGolfChannelActivity form = open(CreateGolfChannelActivity.class, waitForStart(CreateGolfChannelActivity.class).getExtras());
		// The placeholder drawable is kept so the wait below can tell when the uploaded logo has
		// replaced it.
		final Drawable before = ((ImageView) form.findViewById(R.id.iv_logo)).getDrawable();
		click(form, R.id.rl_logo);
		// Item 1 of the logo dialog is the album choice, which must start the photo picker for a
		// result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(PickHeadPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
		// pickFromGallery feeds the picker's result back to the form, which then uploads the
		// chosen image.
		pickFromGallery(form, pick.intent);
		waitUntil("the uploaded logo", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) form.findViewById(R.id.iv_logo)).getDrawable() != before;
			}
		});
		String name = "新建球场" + newPhone();
		type(form, R.id.et_name, name);
		type(form, R.id.et_introduction, "十八洞");
		click(form, R.id.btn_action);
		waitForToast("创建成功！");
		JSONObject channel = golfChannels(token, name).getJSONObject(0);
		assertEquals("十八洞", channel.getString("description"));
		// An http logo URL shows the form sent the uploaded photo's id and the server resolved it.
		assertTrue(channel.getString("logo_url").startsWith("http"));
	}

	/** The admin's 编辑 opens the filled form; the new name is saved. */
	@Test
	public void editGolfChannel() throws Exception {
		String token = loggedIn("编辑者").getString("token");
		String name = "旧球场" + newPhone();
		// On the admin's own channel the action button opens the create form in edit mode, filled
		// from the channel.
		press(ownChannelInfo(token, name), R.id.btn_action);
		CreateGolfChannelActivity form = open(CreateGolfChannelActivity.class, waitForStart(CreateGolfChannelActivity.class).getExtras());
		assertEquals(name, text(form.findViewById(R.id.et_name)));
		type(form, R.id.et_name, "新" + name);
		click(form, R.id.btn_action);
		waitForToast("编辑成功！");
		// Exactly one channel now matches the new name, so the edit renamed the channel instead of
		// creating a second one.
		assertEquals(1, golfChannels(token, "新" + name).length());
	}

	/** The admin dismisses the channel from its info screen, which closes. */
	@Test
	public void dismissChannel() throws Exception {
		String token = loggedIn("解散者").getString("token");
		String name = "解散球场" + newPhone();
		GolfChannelInfoActivity info = ownChannelInfo(token, name);
		// For the admin the join button dismisses the channel; on success the info screen finishes
		// and the server no longer lists it.
		press(info, R.id.btn_join_team);
		waitForToast("操作成功！");
		assertTrue(info.isFinishing());
		assertEquals(0, golfChannels(token, name).length());
	}

	/** 置顶 on a first-level channel of the union list puts it first for this user. */
	@Test
	public void pinChannelInUnion() throws Exception {
		String token = loggedIn("置顶者").getString("token");
		final ListView list = list(open(ChannelUnionActivity.class, null));
		waitForRow(list, "艺品会");
		tapShown(list, "艺品会", R.id.btn_up);
		waitForToast("操作成功");
		waitUntil("艺品会 first", new Callable<Boolean>() {
			public Boolean call() {
				// The pinned channel must sit right after the all-channels row and offer the unpin
				// text, since a pinned row swaps 置顶 for 取消置顶.
				return find(list, "艺品会") == find(list, "所有频道") + 1 && text(row(list, find(list, "艺品会"))).contains("取消置顶");
			}
		});
		assertEquals("艺品会", api("/channel/listUnion", token, "start", 0, "count", 10).getJSONArray("firstChannels").getJSONObject(0).getString("name"));
	}

	/** The channel form asks for a logo, then a name, then a description, and sends nothing until all are there. */
	@Test
	public void golfChannelFormChecks() throws Exception {
		String token = loggedIn("表单者").getString("token");
		// Without extras the form is a blank create form with no logo, so the first check to fail
		// is the logo one.
		CreateGolfChannelActivity form = open(CreateGolfChannelActivity.class, null);
		type(form, R.id.et_name, "无标球场");
		type(form, R.id.et_introduction, "简介");
		click(form, R.id.btn_action);
		alerted("请选择一个球队logo！");
		String name = "表单球场" + newPhone();
		int id = newChannel(token, name);
		Bundle extras = new Bundle();
		// Passing a server channel as the channel extra opens the form in edit mode with a logo
		// already set, so the later checks can be reached.
		extras.putSerializable("channel", Channel.prase(api("/group/get", token, "group_id", id).getJSONObject("channel")));
		form = open(CreateGolfChannelActivity.class, extras);
		// A name of only a space is rejected like an empty one, so the form trims before it
		// checks.
		type(form, R.id.et_name, " ");
		click(form, R.id.btn_action);
		alerted("请输入球队名字！");
		type(form, R.id.et_name, "改名");
		type(form, R.id.et_introduction, "");
		click(form, R.id.btn_action);
		alerted("请输入球队简介！");
		// Neither the rejected edit nor the logo-less form reached the server: the old name is
		// still there once and the blank form created nothing.
		assertEquals(1, golfChannels(token, name).length());
		assertEquals(0, golfChannels(token, "无标球场").length());
	}

	/**
	 * Builds the extras that select which module a channel screen shows.
	 */
	private static Bundle module(int module) {
		Bundle extras = new Bundle();
		extras.putInt("module", module);
		return extras;
	}

	/** Clicks a view of the row showing the text, checking the user can see it. */
	private static void tapShown(ListView list, String shown, int id) {
		// clickInRow would click a hidden view as well, so visibility is checked first to prove
		// the user could tap it.
		assertEquals(View.VISIBLE, row(list, find(list, shown)).findViewById(id).getVisibility());
		clickInRow(list, shown, id);
	}

	/**
	 * Clicks a screen's view only after checking it is visible, for the same reason as tapShown.
	 */
	private static void press(Activity screen, int id) {
		assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		click(screen, id);
	}

	/** The view inside root that shows exactly the text, or null. */
	private static View view(View root, String shown) {
		// Depth-first search that matches a TextView's whole text exactly; it returns the first
		// match in child order and null when none matches.
		if (root instanceof TextView && shown.equals(((TextView) root).getText().toString())) {
			return root;
		}
		View found = null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = view(((ViewGroup) root).getChildAt(i), shown);
		}
		return found;
	}

	/**
	 * Checks the latest alert's message, then dismisses it so the form is back in front for the
	 * next step.
	 */
	private static void alerted(String message) {
		assertEquals(message, dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** The golf channel list opened as the golf hub opens it, searched for the name; the row's logo opens the info. */
	private static GolfChannelInfoActivity golfInfo(String name) throws Exception {
		// An empty bundle rather than null is passed, as the golf hub sends, and typing the name
		// filters the list without pressing search.
		GolfChannelActivity golf = open(GolfChannelActivity.class, new Bundle());
		type(golf, R.id.et_search, name);
		waitForRow(list(golf), name);
		tapShown(list(golf), name, R.id.iv_logo);
		return open(GolfChannelInfoActivity.class, waitForStart(GolfChannelInfoActivity.class).getExtras());
	}

	/**
	 * Creates a channel owned by the token's user, then opens its info screen, where that user is
	 * the admin.
	 */
	private static GolfChannelInfoActivity ownChannelInfo(String token, String name) throws Exception {
		newChannel(token, name);
		return golfInfo(name);
	}

	/** A golf course channel of the logged-in user, with an uploaded logo, created as the create form sends it. */
	private static int newChannel(String token, String name) throws Exception {
		// The logo is uploaded first as a multipart photo; the returned photo_id is then passed to
		// the create call.
		Map<String, File> files = new HashMap<String, File>();
		files.put("photo", photoFile());
		String photo = new JSONObject(HttpUploader.upload(new HashMap<String, String>(), files, "http://sport.example/v1/res/photo", ".png"))
				.getString("photo_id");
		// The channel_type and club_type values match the ones golfChannels queries with, so the
		// channels made here are found there.
		return api("/channel/create", token, "name", name, "description", name + "简介", "photo_id", photo, "channel_type", 1, "club_type", 0)
				.getInt("channel_id");
	}

	private static JSONArray golfChannels(String token, String keyword) throws Exception {
		// Searches the golf channels by keyword; an empty array means no channel name matched.
		return api("/channel/channelList", token, "start", 0, "count", 10, "keyword", keyword, "channel_type", 1, "club_type", 0).getJSONArray("channels");
	}

	private static JSONArray mine(String token) throws Exception {
		return api("/channel/mine/list", token, "start", 0, "count", 10).getJSONArray("channels");
	}

	private static JSONObject followers(JSONObject user, int channel) throws Exception {
		return api("/channel/followList", user.getString("token"), "channel_id", channel, "start", 0, "count", 10);
	}
}
