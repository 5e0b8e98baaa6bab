/*
 * Runs the demand screens against a live server, both the plain demand lists and demands posted in
 * a channel. Demands are set up directly through the API by other users or the logged-in one, then
 * each test works a screen through its tabs, buttons and dialogs. Results are checked in the UI
 * and by querying the server through the mine and inChannel helpers. Titles come from name so each
 * test's rows can be told apart, and fixed contact fields in the demand helper feed the contact
 * test's expected phone, QQ and link.
 */
package com.ixsatra.sports;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.AddDemandActivity;
import com.ixsatra.sports.activity.ChannelDemandActivity;
import com.ixsatra.sports.activity.ChannelDemandDetailActivity;
import com.ixsatra.sports.activity.DemandActivity;
import com.ixsatra.sports.activity.DemandDetailActivity;
import com.ixsatra.sports.activity.MyDemandActivity;
import com.ixsatra.sports.activity.SearchActivity;
import com.ixsatra.sports.activity.SearchResultActivity;
import com.ixsatra.sports.activity.ShareStoreActivity;
import com.ixsatra.sports.activity.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Demands, plain and in a channel. */
public class DemandJobsTest extends ItemTestBase {

	/**
	 * A title made unique by newPhone, so find and waitForRow match only this test's demand.
	 */
	private static String name() {
		return "需求" + newPhone();
	}

	/** A demand published by another client; returns its id. */
	private static int demand(JSONObject user, String name) throws Exception {
		// Publishes with no photos; an empty photo_ids string sends none.
		return demand(user, name, "");
	}

	private static int demand(JSONObject user, String name, String photoIds) throws Exception {
		// The fixed phone, QQ and description link are the values contactPublisher later expects
		// from the detail screen.
		return api("/demand/add", user.getString("token"), "name", name, "price", "100", "desc", "说明 www.example.cn", "category", "教育",
				"city", "北京", "photo_ids", photoIds, "phone", "13900001111", "email", "a@b.cn", "qq", "12345", "weixin", "wx1", "channel_type", 0)
				.getInt("demand_id");
	}

	/**
	 * Lists the user's own demands with one status; in these tests 0 holds the live ones and 1 the
	 * paused or cancelled ones.
	 */
	private static JSONArray mine(JSONObject user, int status) throws Exception {
		return api("/demand/gets", user.getString("token"), "user_id", user.getString("user_id"), "status", status, "start", 0, "count", 10)
				.getJSONArray("demands");
	}

	/** The store's demand button opens all demands; the third tab shows the completed ones. */
	@Test
	public void browseAllDemandsByStatus() throws Exception {
		JSONObject other = newUser("张三", "secret123");
		String live = name(), done = name();
		demand(other, live);
		// Cancelling at once moves this demand out of the live list, so it shows only under the
		// completed tab.
		api("/demand/cancel", other.getString("token"), "demand_id", demand(other, done));
		loggedIn("李四");
		click(open(ShareStoreActivity.class, null), R.id.btn_demand);
		DemandActivity screen = open(DemandActivity.class, waitForStart(DemandActivity.class).getExtras());
		ListView list = list(screen);
		waitForRow(list, live);
		assertEquals(-1, find(list, done));
		click(screen, R.id.tab3);
		waitForRow(list, done);
		assertEquals(-1, find(list, live));
	}

	/** My demands by status, and the ones I collected. */
	@Test
	public void myAndCollectedDemands() throws Exception {
		JSONObject me = loggedIn("王五");
		String live = name(), done = name(), theirs = name();
		demand(me, live);
		api("/demand/cancel", me.getString("token"), "demand_id", demand(me, done));
		// The collect call uses op 0 on a demand from another user, which must then appear under
		// the third tab.
		api("/demand/collect", me.getString("token"), "demand_id", demand(newUser("赵六", "secret123"), theirs), "op", 0);
		Bundle extras = new Bundle();
		extras.putString("user_id", me.getString("user_id"));
		extras.putString("user_name", "王五");
		MyDemandActivity screen = open(MyDemandActivity.class, extras);
		ListView list = list(screen);
		waitForRow(list, live);
		click(screen, R.id.tab2);
		waitForRow(list, done);
		click(screen, R.id.tab3);
		waitForRow(list, theirs);
	}

	/** A second page of my demands: the pull-up adds my oldest demand; the first row still opens the newest, and coming back shows the first page again. */
	@Test
	public void myDemandsSecondPage() throws Exception {
		JSONObject me = loggedIn("卫五");
		// The oldest demand is made first and ten newer ones after it, so the oldest only comes in
		// with the second page.
		String oldest = name(), newest = null;
		demand(me, oldest);
		for (int i = 0; i < 10; i++) {
			demand(me, newest = name());
		}
		secondPage(MyDemandActivity.class, oldest, newest, DemandDetailActivity.class);
	}

	/** Publish a demand with a photo, its contacts prefilled from my profile. */
	@Test
	public void publishDemandWithPhoto() throws Exception {
		final JSONObject me = loggedIn("孙七");
		api("/user/info/update", me.getString("token"), "city", "上海", "email", "sun@qq.com", "qq", "777");
		click(open(MyDemandActivity.class, null), R.id.btn_action);
		final AddDemandActivity add = open(AddDemandActivity.class, waitForStart(AddDemandActivity.class).getExtras());
		// The form prefills the city from the profile in the background; waiting for it keeps the
		// prefill from overwriting what is typed next.
		waitForText(add.findViewById(R.id.et_address), "上海");
		String title = name();
		type(add, R.id.et_share_name, title);
		type(add, R.id.et_share_price, "200");
		type(add, R.id.et_share_content, "找教练");
		pickPhoto(add);
		waitUntil("the photo shown", new Callable<Boolean>() {
			public Boolean call() {
				return add.findViewById(R.id.ll_photos1).isShown();
			}
		});
		click(add, R.id.btn_action);
		waitForToast("添加成功");
		JSONObject saved = mine(me, 0).getJSONObject(0);
		assertEquals(title, saved.getString("name"));
		// The e-mail was never typed, so the saved one proves the profile prefill was sent with
		// the demand.
		assertEquals("sun@qq.com", saved.getString("email"));
		assertEquals(1, saved.getJSONArray("photos").length());
	}

	/** Edit my demand from its detail screen; the detail closes with the list's refresh. */
	@Test
	public void editDemand() throws Exception {
		JSONObject me = loggedIn("周八");
		String old = name(), renamed = name();
		demand(me, old);
		DemandDetailActivity detail = openRow(open(MyDemandActivity.class, null), old, DemandDetailActivity.class);
		click(detail, R.id.btn_edit);
		Intent edit = waitForStart(AddDemandActivity.class);
		AddDemandActivity add = open(AddDemandActivity.class, edit.getExtras());
		assertEquals("编辑需求", text(add.findViewById(R.id.tv_title)));
		assertEquals(old, text(add.findViewById(R.id.et_share_name)));
		type(add, R.id.et_share_name, renamed);
		click(add, R.id.btn_action);
		waitForToast("编辑成功");
		assertTrue(add.isFinishing());
		assertEquals(renamed, mine(me, 0).getJSONObject(0).getString("name"));
		// The edit form's result is handed back to the detail screen by hand, since the test
		// opened the form itself; the detail must then finish.
		shadowOf(detail).receiveResult(edit, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(detail.isFinishing());
	}

	/** Delete my demand from my list, after confirming. */
	@Test
	public void deleteDemand() throws Exception {
		JSONObject me = loggedIn("吴九");
		String gone = name();
		demand(me, gone);
		MyDemandActivity screen = open(MyDemandActivity.class, null);
		waitForRow(list(screen), gone);
		clickInRow(list(screen), gone, R.id.btn_delete);
		// The negative button confirms the delete on this dialog, as the row vanishing shows.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForNoRow(list(screen), gone);
		assertEquals(0, mine(me, 0).length());
	}

	/** Pause my demand from my list; it moves to the completed ones. */
	@Test
	public void pauseDemand() throws Exception {
		JSONObject me = loggedIn("郑十");
		String paused = name();
		demand(me, paused);
		MyDemandActivity screen = open(MyDemandActivity.class, null);
		waitForRow(list(screen), paused);
		// A live demand's row offers the pause action by its text.
		assertTrue(text(row(list(screen), 0)).contains("暂停需求"));
		clickInRow(list(screen), paused, R.id.btn_cancel);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The shown-toast wait is used here rather than the plain toast wait.
		waitForShownToast("暂停需求成功");
		assertEquals(paused, mine(me, 1).getJSONObject(0).getString("name"));
	}

	/** Re-publish a completed demand from its detail screen. */
	@Test
	public void republishDemand() throws Exception {
		JSONObject me = loggedIn("钱一");
		String again = name();
		api("/demand/cancel", me.getString("token"), "demand_id", demand(me, again));
		MyDemandActivity screen = open(MyDemandActivity.class, null);
		click(screen, R.id.tab2);
		DemandDetailActivity detail = openRow(screen, again, DemandDetailActivity.class);
		// A completed demand's cancel button is labelled for re-publishing and turns back to pause
		// once it succeeds.
		assertEquals("重新发布", text(detail.findViewById(R.id.btn_cancel)));
		click(detail, R.id.btn_cancel);
		waitForToast("重新发布成功");
		assertEquals("暂停需求", text(detail.findViewById(R.id.btn_cancel)));
		assertEquals(again, mine(me, 0).getJSONObject(0).getString("name"));
	}

	/** Read a demand with its photo, comments and likes, like and collect it, then take the like back. */
	@Test
	public void readLikeAndCollectDemand() throws Exception {
		JSONObject owner = newUser("冯二", "secret123"), fan = newUser("陈三", "secret123"), me = loggedIn("褚四");
		String title = name();
		int id = demand(owner, title, photoId());
		api("/demand/comment/add", fan.getString("token"), "demand_id", id, "text", "不错");
		api("/demand/like", fan.getString("token"), "demand_id", id, "op", 0);
		DemandDetailActivity detail = openRow(open(DemandActivity.class, null), title, DemandDetailActivity.class);
		assertEquals(title, text(detail.findViewById(R.id.tv_name)));
		// One other user liked it, so the like row names that user and a count of 1.
		waitForRow(list(detail), "陈三 等1人觉得很赞");
		waitForRow(list(detail), " : 不错");
		// The bottom bar stays hidden for this user, who is only reading another user's demand.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
		tapPhoto(detail);
		// Row 0 is the like and collect row; its views are kept so the later taps and reads hit
		// the same row.
		View likes = row(list(detail), 0);
		likes.findViewById(R.id.tv_like_count).performClick();
		// The like adds to the other user's one, giving 2; tapping again takes it back to 1.
		waitForText(detail.findViewById(R.id.tv_like_count), "2");
		likes.findViewById(R.id.tv_collect_count).performClick();
		waitForToast("已收藏至个人中心");
		assertEquals("已收藏", text(likes.findViewById(R.id.tv_collect_count)));
		assertEquals(title, api("/demand/collect/list", me.getString("token"), "start", 0, "count", 10)
				.getJSONArray("demands").getJSONObject(0).getString("name"));
		likes.findViewById(R.id.tv_like_count).performClick();
		waitForText(likes.findViewById(R.id.tv_like_count), "1");
		// After the unlike only the other user's like is left on the server.
		assertEquals(1, api("/demand/like/list", me.getString("token"), "demand_id", id, "start", 0, "count", 10).getJSONArray("likes").length());
	}

	/** Comment on a demand, reply to another's comment, delete my comment. */
	@Test
	public void commentReplyAndDelete() throws Exception {
		JSONObject owner = newUser("卫五", "secret123"), other = newUser("蒋六", "secret123");
		String title = name();
		int id = demand(owner, title);
		api("/demand/comment/add", other.getString("token"), "demand_id", id, "text", "多少钱");
		JSONObject me = loggedIn("沈七");
		DemandDetailActivity detail = openRow(open(DemandActivity.class, null), title, DemandDetailActivity.class);
		// The shared base routine does the comment, reply and delete steps with the other user's
		// comment and the demand's id.
		commentReplyAndDelete(detail, "多少钱", "蒋六", "demand", id, me.getString("token"));
	}

	/** Call the publisher, copy the QQ number, open the link in the description. */
	@Test
	public void contactPublisher() throws Exception {
		String title = name();
		demand(newUser("韩八", "secret123"), title);
		loggedIn("杨九");
		DemandDetailActivity detail = openRow(open(DemandActivity.class, null), title, DemandDetailActivity.class);
		click(detail, R.id.btn_tel);
		// Confirming the dial dialog must start a call intent to the demand's fixed phone number.
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001111", call.getDataString());
		click(detail, R.id.btn_copy_qq);
		assertEquals("12345", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		TextView content = (TextView) detail.findViewById(R.id.tv_content);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		assertEquals("http://www.example.cn", waitForStart(WebViewActivity.class).getStringExtra("url"));
	}

	/** Search demands by a keyword; the result screen searches it on its share tab first (none), its demand tab finds it; a result opens its detail. */
	@Test
	public void searchDemands() throws Exception {
		String title = name();
		demand(newUser("朱十", "secret123"), title);
		loggedIn("秦一");
		SearchActivity search = open(SearchActivity.class, null);
		type(search, R.id.et_search, title);
		click(search, R.id.btn_search);
		SearchResultActivity results = open(SearchResultActivity.class, waitForStart(SearchResultActivity.class).getExtras());
		// The result screen searches its share tab first and finds nothing, shown by the
		// empty-result toast, before the demand tab is picked.
		waitForToast("抱歉，暂时未找到相关结果");
		click(results, R.id.tab2);
		openRow(results, title, DemandDetailActivity.class);
	}

	/** The demand form's checks: a name, a city and a valid e-mail are asked for before anything is sent. */
	@Test
	public void publishChecksTheForm() throws Exception {
		JSONObject me = loggedIn("尤二");
		api("/user/info/update", me.getString("token"), "city", "杭州", "email", "you@qq.com");
		click(open(DemandActivity.class, null), R.id.btn_action);
		AddDemandActivity add = open(AddDemandActivity.class, waitForStart(AddDemandActivity.class).getExtras());
		waitForText(add.findViewById(R.id.et_address), "杭州");
		click(add, R.id.btn_action);
		assertEquals("请输入产品名称", dialogMessage());
		// The positive button closes each alert so the form can be corrected and sent again.
		answer(DialogInterface.BUTTON_POSITIVE);
		type(add, R.id.et_share_name, name());
		// The city is cleared after the prefill so the city check is reached.
		type(add, R.id.et_address, "");
		click(add, R.id.btn_action);
		assertEquals("请输入所在城市！", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		type(add, R.id.et_address, "杭州");
		type(add, R.id.et_email, "you.qq.com");
		click(add, R.id.btn_action);
		assertEquals("请输入正确的邮箱地址", dialogMessage());
		// None of the rejected sends created a demand on the server.
		assertEquals(0, mine(me, 0).length());
	}

	/**
	 * A channel id parsed from newPhone's value past its fourth character; the channel tests then
	 * expect only their own demands there.
	 */
	private static int channel() {
		return Integer.parseInt(newPhone().substring(4));
	}

	/** A demand in a channel, published by another client; returns its id. */
	private static int channelDemand(JSONObject user, int channel, String name) throws Exception {
		// Unlike the plain demand, the phone, QQ and WeChat fields are sent empty.
		return api("/channel/demand/add", user.getString("token"), "channel_id", channel, "name", name, "price", "50", "desc", "球杆",
				"category", "体育", "city", "深圳", "photo_ids", "", "phone", "", "email", "c@d.cn", "qq", "", "weixin", "").getInt("demand_id");
	}

	private static JSONArray inChannel(JSONObject user, int channel) throws Exception {
		return api("/channel/demand/list", user.getString("token"), "channel_id", channel, "start", 0, "count", 10).getJSONArray("demands");
	}

	/** In a channel: the channel's demands, and a new one published into it. */
	@Test
	public void channelDemandsBrowseAndPublish() throws Exception {
		int channel = channel();
		String theirs = name(), title = name();
		channelDemand(newUser("许三", "secret123"), channel, theirs);
		JSONObject me = loggedIn("何四");
		Bundle extras = new Bundle();
		extras.putInt("channel_id", channel);
		extras.putString("channel_name", "球具");
		ChannelDemandActivity screen = open(ChannelDemandActivity.class, extras);
		// The title is the channel_name extra followed by the word for demands.
		assertEquals("球具需求", text(screen.findViewById(R.id.tv_title)));
		waitForRow(list(screen), theirs);
		click(screen, R.id.btn_action);
		// The add form is started with the channel in its extras, so the new demand is published
		// into that channel.
		AddDemandActivity add = open(AddDemandActivity.class, waitForStart(AddDemandActivity.class).getExtras());
		type(add, R.id.et_share_name, title);
		type(add, R.id.et_address, "深圳");
		type(add, R.id.et_email, "he@qq.com");
		click(add, R.id.btn_action);
		waitForToast("添加成功");
		assertEquals(title, inChannel(me, channel).getJSONObject(0).getString("name"));
	}

	/** In a channel: like and comment, edit (it stays in the channel), pause and delete my channel demand. */
	@Test
	public void channelDemandDetail() throws Exception {
		int channel = channel();
		JSONObject me = loggedIn("吕五");
		String title = name(), renamed = name();
		int id = channelDemand(me, channel, title);
		Bundle extras = new Bundle();
		extras.putInt("channel_id", channel);
		final ChannelDemandDetailActivity detail = openRow(open(ChannelDemandActivity.class, extras), title, ChannelDemandDetailActivity.class);
		row(list(detail), 0).findViewById(R.id.tv_like_count).performClick();
		waitForRow(list(detail), "吕五 等1人觉得很赞");
		type(detail, R.id.et_comment, "顶");
		click(detail, R.id.btn_submit);
		waitForRow(list(detail), " : 顶");
		click(detail, R.id.btn_cancel);
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("暂停需求成功");
		// A paused channel demand also shows in the user's own status-1 list.
		assertEquals(title, mine(me, 1).getJSONObject(0).getString("name"));
		click(detail, R.id.btn_edit);
		Intent editing = waitForStart(AddDemandActivity.class);
		// The edit intent carries the channel id, which is what keeps the edited demand in the
		// channel.
		assertEquals(channel, editing.getIntExtra("channel_id", -1));
		AddDemandActivity edit = open(AddDemandActivity.class, editing.getExtras());
		type(edit, R.id.et_share_name, renamed);
		click(edit, R.id.btn_action);
		waitForToast("编辑成功");
		assertEquals(renamed, inChannel(me, channel).getJSONObject(0).getString("name"));
		click(detail, R.id.btn_delete);
		// Here the positive button confirms the delete, unlike the plain list's dialog.
		answer(DialogInterface.BUTTON_POSITIVE);
		// The detail closes once the delete succeeds, so the test polls for it finishing before
		// checking the server.
		waitUntil("the detail closed", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(0, inChannel(me, channel).length());
	}
}
