/*
 * Covers shares (type 1) and deals (type 0) end to end: browsing, my lists by status, publishing,
 * editing, pausing, republishing, deleting, liking, collecting, commenting, contacting the sharer,
 * searching, and the same flows inside a channel. Each test seeds data as other members through
 * api calls, saves one member as the app's login, and drives the screens from a menu activity into
 * its list and then a detail or edit screen, opening every started activity by hand from its
 * intent's extras. name() and channel() give each test fresh titles and channel ids, so rows are
 * told apart by text. Results are checked on screen and then again on the server through mine or
 * inChannel.
 */
package com.ixsatra.sports;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.AddShareActivity;
import com.ixsatra.sports.activity.ChannelShareActivity;
import com.ixsatra.sports.activity.ChannelShareDetailActivity;
import com.ixsatra.sports.activity.MyShareActivity;
import com.ixsatra.sports.activity.MyShareSelectActivity;
import com.ixsatra.sports.activity.SearchActivity;
import com.ixsatra.sports.activity.SearchResultActivity;
import com.ixsatra.sports.activity.ShareActivity;
import com.ixsatra.sports.activity.ShareDetailActivity;
import com.ixsatra.sports.activity.ShareSelectActivity;
import com.ixsatra.sports.activity.ShareStoreActivity;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.utils.SharedPrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shares and deals, plain and in a channel. */
public class ShareJobsTest extends ItemTestBase {

	private static String name() {
		// A fresh phone number makes every title unique, so row lookups by text never match data
		// left by other tests.
		return "分享" + newPhone();
	}

	/** A recommended member (only they may share), saved in the app as its logged-in user when asked. */
	private static JSONObject member(String name, boolean login) throws Exception {
		// A new user acts as the recommender, because only a recommended member may publish.
		JSONObject user = recommendee(newUser("推荐人", "secret123").getString("token"), name);
		if (login) {
			SharedPrefHelper.saveLogInInfo(User.parse(user));
		}
		return user;
	}

	/** A share (type 1) or deal (type 0) published by another client; returns its id. */
	private static int share(JSONObject user, String name, int type) throws Exception {
		// The fixed values here are the ones later assertions read back: the city shown when
		// editing, the phone used for the call intent, and the WeChat id copied to the clipboard.
		// The id of the new share is returned.
		return api("/share/add", user.getString("token"), "name", name, "category", "科技", "price", "300", "desc", "九成新", "photo_ids", "",
				"city", "广州", "phone", "13800002222", "email", "s@t.cn", "qq", "", "weixin", "wx2", "range", 0, "type", type, "channel_type", 0)
				.getInt("share_id");
	}

	private static JSONArray mine(JSONObject user, int status, int type) throws Exception {
		// status 0 is live and status 1 is paused (the tests read status 1 after a cancel).
		// share_type picks shares or deals, and only the first 10 come back.
		return api("/share/gets", user.getString("token"), "user_id", user.getString("user_id"), "status", status, "share_type", type,
				"start", 0, "count", 10).getJSONArray("shares");
	}

	private static MyShareActivity myShares(JSONObject me) throws Exception {
		Bundle extras = new Bundle();
		extras.putString("user_id", me.getString("user_id"));
		extras.putString("user_name", me.getString("user_name"));
		// The select menu needs the owner's id and name, and the list title is built from the
		// name, as "<name>的分享" in myAndCollectedShares shows.
		click(open(MyShareSelectActivity.class, extras), R.id.btn_shares);
		return open(MyShareActivity.class, waitForStart(MyShareActivity.class).getExtras());
	}

	private static ShareActivity allShares() throws Exception {
		click(open(ShareStoreActivity.class, null), R.id.btn_shares);
		return open(ShareActivity.class, waitForStart(ShareActivity.class).getExtras());
	}

	/** All deals from the store, the paused ones in the third tab; all shares from the share menu. */
	@Test
	public void browseAllSharesAndDeals() throws Exception {
		JSONObject other = member("黄一", false);
		String deal = name(), paused = name(), shared = name();
		share(other, deal, 0);
		share(other, shared, 1);
		// Cancelling right after creating puts this deal among the paused ones.
		api("/share/cancel", other.getString("token"), "share_id", share(other, paused, 0));
		loggedIn("林二");
		click(open(ShareStoreActivity.class, null), R.id.btn_deals);
		ShareActivity deals = open(ShareActivity.class, waitForStart(ShareActivity.class).getExtras());
		assertEquals("所有交易", text(deals.findViewById(R.id.tv_title)));
		waitForRow(list(deals), deal);
		// find returns -1 when no row has the text, so a share must not appear in the deals list.
		assertEquals(-1, find(list(deals), shared));
		// The third tab of the all-deals screen holds the paused deals.
		click(deals, R.id.tab3);
		waitForRow(list(deals), paused);
		click(open(ShareSelectActivity.class, null), R.id.btn_shares);
		ShareActivity shares = open(ShareActivity.class, waitForStart(ShareActivity.class).getExtras());
		waitForRow(list(shares), shared);
		assertEquals(-1, find(list(shares), deal));
	}

	/** My shares by status and the ones I collected, reached through the share/deal menu. */
	@Test
	public void myAndCollectedShares() throws Exception {
		JSONObject me = member("郭三", true);
		String live = name(), paused = name(), theirs = name();
		share(me, live, 1);
		api("/share/cancel", me.getString("token"), "share_id", share(me, paused, 1));
		// op 0 collects another member's share, which should then appear under my third tab.
		api("/share/collect", me.getString("token"), "share_id", share(member("马四", false), theirs, 1), "op", 0);
		MyShareActivity screen = myShares(me);
		assertEquals("郭三的分享", text(screen.findViewById(R.id.tv_title)));
		waitForRow(list(screen), live);
		click(screen, R.id.tab2);
		waitForRow(list(screen), paused);
		click(screen, R.id.tab3);
		waitForRow(list(screen), theirs);
	}

	/** A second page of my deals: the pull-up adds the oldest; the first row still opens the newest, and coming back shows the first page again. */
	@Test
	public void myDealsSecondPage() throws Exception {
		JSONObject me = member("曹九", true);
		// newest is overwritten in the loop and ends as the last deal created. Eleven deals in all
		// leave the oldest for the second page if a page holds ten.
		String oldest = name(), newest = null;
		share(me, oldest, 0);
		for (int i = 0; i < 10; i++) {
			share(me, newest = name(), 0);
		}
		secondPage(MyShareActivity.class, oldest, newest, ShareDetailActivity.class);
	}

	/** Publish a share to members only, with a photo, its contacts prefilled from my profile. */
	@Test
	public void publishShareWithPhoto() throws Exception {
		JSONObject me = member("罗五", true);
		// City and email are set on the profile so the add screen's prefill can be checked.
		api("/user/info/update", me.getString("token"), "city", "成都", "email", "luo@qq.com");
		MyShareActivity screen = myShares(me);
		click(screen, R.id.btn_action);
		final AddShareActivity add = open(AddShareActivity.class, waitForStart(AddShareActivity.class).getExtras());
		assertEquals("添加分享", text(add.findViewById(R.id.tv_title)));
		// The profile loads asynchronously, so the test waits for the email to be prefilled before
		// typing.
		waitForText(add.findViewById(R.id.et_email), "luo@qq.com");
		String title = name();
		type(add, R.id.et_share_name, title);
		type(add, R.id.et_share_content, "闲置球拍");
		// Picking the members-only range saves range 1, which is checked at the end.
		add.findViewById(R.id.rb_vip_range).performClick();
		pickPhoto(add);
		// The photo row is shown only once the picked photo has been processed, and the post must
		// wait for it.
		waitUntil("the photo shown", new Callable<Boolean>() {
			public Boolean call() {
				return add.findViewById(R.id.ll_photos1).isShown();
			}
		});
		click(add, R.id.btn_action);
		waitForToast("分享成功！");
		JSONObject saved = mine(me, 0, 1).getJSONObject(0);
		assertEquals(title, saved.getString("name"));
		assertEquals("成都", saved.getString("city"));
		assertEquals(1, saved.getInt("range"));
		// The saved share carries the one uploaded photo.
		assertEquals(1, saved.getJSONArray("photos").length());
	}

	/** The rules of sharing: not recommended or forbidden members may not share; a name and a short content are asked for. */
	@Test
	public void publishRules() throws Exception {
		loggedIn("高六");
		ShareActivity all = open(ShareActivity.class, null);
		click(all, R.id.btn_action);
		waitForToast("非推荐用户不能分享");
		// My shares hides the action button for a member without a recommendation; the empty list
		// then gives the no-results toast.
		assertEquals(View.INVISIBLE, open(MyShareActivity.class, null).findViewById(R.id.btn_action).getVisibility());
		waitForToast("抱歉，暂时未找到相关结果");
		JSONObject recommender = newUser("梁七", "secret123");
		JSONObject banned = recommendee(recommender.getString("token"), "宋八");
		api("/user/forbid", recommender.getString("token"), "user_id", banned.getString("user_id"), "op", 1);
		// The fetched profile is saved with the token put back into it, so the app acts as the
		// forbidden member.
		SharedPrefHelper.saveLogInInfo(User.parse(api("/user/info/get", banned.getString("token")).put("token", banned.getString("token"))));
		click(all, R.id.btn_action);
		waitForToast("您已被禁止分享");
		// A forbidden member gets only a toast and no add screen.
		assertNull(shadowOf(all).getNextStartedActivity());
		JSONObject me = member("唐九", true);
		click(all, R.id.btn_action);
		AddShareActivity add = open(AddShareActivity.class, waitForStart(AddShareActivity.class).getExtras());
		click(add, R.id.btn_action);
		// A missing name is reported in a dialog, which must be dismissed before the next try.
		assertEquals("请输入分享名称！", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		type(add, R.id.et_share_name, name());
		type(add, R.id.et_address, "南京");
		type(add, R.id.et_email, "tang@qq.com");
		// new char[101] is 101 NUL chars, and replace turns them into 101 copies of one character,
		// which the screen reports as over the maximum.
		type(add, R.id.et_share_content, new String(new char[101]).replace('\0', '长'));
		click(add, R.id.btn_action);
		assertEquals("分享内容超过最大限制！", dialogMessage());
		// Neither refused attempt leaves a live deal on the server.
		assertEquals(0, mine(me, 0, 0).length());
	}

	/** Edit my share from my list. */
	@Test
	public void editShare() throws Exception {
		JSONObject me = member("韩十", true);
		String title = name();
		share(me, title, 1);
		MyShareActivity screen = myShares(me);
		waitForRow(list(screen), title);
		clickInRow(list(screen), title, R.id.btn_edit);
		AddShareActivity add = open(AddShareActivity.class, waitForStart(AddShareActivity.class).getExtras());
		assertEquals("编辑分享", text(add.findViewById(R.id.tv_title)));
		// The edit screen is prefilled with the city that share() posted.
		assertEquals("广州", text(add.findViewById(R.id.et_address)));
		type(add, R.id.et_share_price, "250");
		click(add, R.id.btn_action);
		waitForToast("编辑成功！");
		// The server returns the price as a string.
		assertEquals("250", mine(me, 0, 1).getJSONObject(0).getString("price"));
	}

	/** Delete my share from its detail screen, after confirming. */
	@Test
	public void deleteShare() throws Exception {
		JSONObject me = member("冯一", true);
		String title = name();
		share(me, title, 1);
		final ShareDetailActivity detail = openRow(myShares(me), title, ShareDetailActivity.class);
		click(detail, R.id.btn_delete);
		// The positive button confirms the delete; the detail screen then finishes.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil("the detail closed", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(0, mine(me, 0, 1).length());
	}

	/** Pause my share from my list. */
	@Test
	public void pauseShare() throws Exception {
		JSONObject me = member("邓二", true);
		String title = name();
		share(me, title, 1);
		MyShareActivity screen = myShares(me);
		waitForRow(list(screen), title);
		clickInRow(list(screen), title, R.id.btn_cancel);
		// On the pause dialog the negative button is the one that goes ahead.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForShownToast("暂停分享成功");
		// The paused share is now listed under status 1.
		assertEquals(title, mine(me, 1, 1).getJSONObject(0).getString("name"));
	}

	/** Share a paused share again from its detail screen. */
	@Test
	public void republishShare() throws Exception {
		JSONObject me = member("曹三", true);
		String title = name();
		api("/share/cancel", me.getString("token"), "share_id", share(me, title, 1));
		MyShareActivity screen = myShares(me);
		// The second tab lists paused shares; their detail shows the republish label on the cancel
		// button.
		click(screen, R.id.tab2);
		ShareDetailActivity detail = openRow(screen, title, ShareDetailActivity.class);
		assertEquals("重新分享", text(detail.findViewById(R.id.btn_cancel)));
		click(detail, R.id.btn_cancel);
		waitForToast("重新分享成功！");
		// Republishing moves the share back to status 0.
		assertEquals(title, mine(me, 0, 1).getJSONObject(0).getString("name"));
	}

	/** Read a share with its comments and likes, like and collect it. */
	@Test
	public void readLikeAndCollectShare() throws Exception {
		JSONObject owner = member("彭四", false), fan = member("曾五", false);
		String title = name();
		int id = share(owner, title, 1);
		api("/share/comment/add", fan.getString("token"), "share_id", id, "text", "想要");
		api("/share/like", fan.getString("token"), "share_id", id, "op", 0);
		JSONObject me = loggedIn("肖六");
		ShareDetailActivity detail = openRow(allShares(), title, ShareDetailActivity.class);
		assertEquals("分享详情", text(detail.findViewById(R.id.tv_title)));
		// The like summary names the one other member who liked the share.
		waitForRow(list(detail), "曾五 等1人觉得很赞");
		waitForRow(list(detail), " : 想要");
		// The bottom bar stays hidden for a reader who does not own the share.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
		View header = row(list(detail), 0);
		header.findViewById(R.id.tv_like_count).performClick();
		// Liking from the header raises the count from 1 to 2.
		waitForText(header.findViewById(R.id.tv_like_count), "2");
		header.findViewById(R.id.tv_collect_count).performClick();
		waitForToast("已收藏至个人中心");
		assertEquals(title, api("/share/collect/list", me.getString("token"), "share_type", 1, "start", 0, "count", 10)
				.getJSONArray("shares").getJSONObject(0).getString("name"));
		// The server agrees there are two likes: the other member's and mine.
		assertEquals(2, api("/share/like/list", me.getString("token"), "share_id", id, "start", 0, "count", 10).getJSONArray("likes").length());
	}

	/** Comment on a share, reply to another's comment, delete my comment. */
	@Test
	public void commentReplyAndDelete() throws Exception {
		JSONObject owner = member("董七", false), other = member("袁八", false);
		String title = name();
		int id = share(owner, title, 1);
		api("/share/comment/add", other.getString("token"), "share_id", id, "text", "包邮吗");
		JSONObject me = loggedIn("潘九");
		ShareDetailActivity detail = openRow(allShares(), title, ShareDetailActivity.class);
		commentReplyAndDelete(detail, "包邮吗", "袁八", "share", id, me.getString("token"));
	}

	/** Call the sharer and copy the WeChat id. */
	@Test
	public void contactSharer() throws Exception {
		String title = name();
		share(member("蔡十", false), title, 0);
		loggedIn("田一");
		Bundle deals = new Bundle();
		// share_type 0 opens the list on deals, so the detail is titled as a deal.
		deals.putInt("share_type", 0);
		ShareDetailActivity detail = openRow(open(ShareActivity.class, deals), title, ShareDetailActivity.class);
		assertEquals("交易详情", text(detail.findViewById(R.id.tv_title)));
		row(list(detail), 0).findViewById(R.id.btn_tel).performClick();
		// The call is confirmed with the negative button; the dialed number is the phone set in
		// share().
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800002222", call.getDataString());
		row(list(detail), 0).findViewById(R.id.btn_copy_weixin).performClick();
		// The WeChat id set in share() ends up on the clipboard.
		assertEquals("wx2", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		waitForToast("微信号已复制到剪切板");
	}

	/** Search shares by a keyword; the result screen opens on its share tab with the keyword searched; a result opens its detail; a second keyword that finds nothing leaves none of the first one's results. */
	@Test
	public void searchShares() throws Exception {
		String title = name();
		share(member("樊二", false), title, 1);
		loggedIn("胡三");
		SearchActivity search = open(SearchActivity.class, null);
		type(search, R.id.et_search, title);
		click(search, R.id.btn_search);
		// The result screen's title holds the keyword that was searched.
		SearchResultActivity results = open(SearchResultActivity.class, waitForStart(SearchResultActivity.class).getExtras());
		assertEquals(title, text(results.findViewById(R.id.tv_title)));
		openRow(results, title, ShareDetailActivity.class);
		// A fresh keyword typed into the title field is searched again with the action button.
		type(results, R.id.tv_title, name());
		click(results, R.id.btn_action);
		waitForToast("抱歉，暂时未找到相关结果");
		assertEquals(-1, find(list(results), title));
		// An empty search hides the list and leaves none of the earlier rows.
		assertEquals(View.GONE, results.findViewById(R.id.pull_refresh_list_weibo).getVisibility());
	}

	private static int channel() {
		// Dropping the first four characters of a fresh phone and parsing the rest gives a channel
		// id that no other test uses. The digits that remain must fit in an int.
		return Integer.parseInt(newPhone().substring(4));
	}

	private static JSONArray inChannel(JSONObject user, int channel) throws Exception {
		return api("/channel/share/list", user.getString("token"), "channel_id", channel, "start", 0, "count", 10, "share_type", 0)
				.getJSONArray("shares");
	}

	private static ChannelShareActivity channelDeals(int channel) {
		Bundle extras = new Bundle();
		extras.putInt("channel_id", channel);
		extras.putString("channel_name", "球场");
		// The channel screen is opened with admin set to 1.
		extras.putInt("admin", 1);
		return open(ChannelShareActivity.class, extras);
	}

	/** In a channel: the channel's deals, and a new one published into it. */
	@Test
	public void channelDealsBrowseAndPublish() throws Exception {
		int channel = channel();
		String theirs = name(), title = name();
		api("/channel/share/add", member("杜四", false).getString("token"), "channel_id", channel, "name", theirs, "category", "体育",
				"price", "80", "desc", "果岭", "photo_ids", "", "city", "厦门", "phone", "", "email", "", "qq", "", "weixin", "", "range", 0, "type", 0);
		JSONObject me = member("程五", true);
		ChannelShareActivity screen = channelDeals(channel);
		// The title is the channel name with the deals suffix appended.
		assertEquals("球场交易", text(screen.findViewById(R.id.tv_title)));
		waitForRow(list(screen), theirs);
		click(screen, R.id.btn_action);
		AddShareActivity add = open(AddShareActivity.class, waitForStart(AddShareActivity.class).getExtras());
		type(add, R.id.et_share_name, title);
		type(add, R.id.et_address, "厦门");
		type(add, R.id.et_email, "cheng@qq.com");
		click(add, R.id.btn_action);
		waitForToast("分享成功！");
		// The deal published from the channel screen is saved in that channel, first in its list.
		assertEquals(title, inChannel(me, channel).getJSONObject(0).getString("name"));
	}

	/** In a channel: its photo, like and comment, edit (it stays in the channel), pause and delete my channel deal. */
	@Test
	public void channelDealDetail() throws Exception {
		int channel = channel();
		JSONObject me = member("魏六", true);
		String title = name();
		// A photo id is attached so the detail has a photo to tap.
		api("/channel/share/add", me.getString("token"), "channel_id", channel, "name", title, "category", "体育", "price", "80",
				"desc", "球车", "photo_ids", photoId(), "city", "厦门", "phone", "", "email", "w@qq.com", "qq", "", "weixin", "", "range", 0, "type", 0)
				.getInt("share_id");
		final ChannelShareDetailActivity detail = openRow(channelDeals(channel), title, ChannelShareDetailActivity.class);
		tapPhoto(detail);
		row(list(detail), 0).findViewById(R.id.tv_like_count).performClick();
		// After my like, the summary names me as the liker.
		waitForRow(list(detail), "魏六 等1人觉得很赞");
		type(detail, R.id.et_comment, "好");
		click(detail, R.id.btn_submit);
		waitForRow(list(detail), " : 好");
		click(detail, R.id.btn_cancel);
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("暂停分享成功！");
		// Pausing a channel deal puts it among my paused deals (status 1, type 0).
		assertEquals(title, mine(me, 1, 0).getJSONObject(0).getString("name"));
		click(detail, R.id.btn_edit);
		Intent editing = waitForStart(AddShareActivity.class);
		// The edit intent carries the channel id, so the edited deal stays in the channel.
		assertEquals(channel, editing.getIntExtra("channel_id", -1));
		AddShareActivity edit = open(AddShareActivity.class, editing.getExtras());
		type(edit, R.id.et_share_price, "60");
		click(edit, R.id.btn_action);
		waitForToast("编辑成功！");
		// The channel list shows the new price.
		assertEquals("60", inChannel(me, channel).getJSONObject(0).getString("price"));
		click(detail, R.id.btn_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming the delete finishes the detail screen, and the channel is then left with no
		// deals.
		waitUntil("the detail closed", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(0, inChannel(me, channel).length());
	}
}
