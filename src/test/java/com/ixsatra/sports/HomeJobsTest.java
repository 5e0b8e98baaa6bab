/*
 * Drives the home tab and the screens it opens under Robolectric, checking what each screen shows
 * or starts against what api returns for the same request. Most tests log a user in and call
 * home() first, so the ads and the messages reply are in place before any tile, tab or site is
 * checked. Later screens are opened from the extras of the intent a click started, so each test
 * follows the path a user would take. waitUntil covers results that arrive after the click that
 * asked for them.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsatra.sports.activity.AboutActivity;
import com.ixsatra.sports.activity.EventActivity;
import com.ixsatra.sports.activity.MainActivity;
import com.ixsatra.sports.activity.MainSearchActivity;
import com.ixsatra.sports.activity.ManagementActivity;
import com.ixsatra.sports.activity.MessageActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.activity.QiuchangActivity;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.activity.game.TeamRegistSelectActivity;
import com.ixsatra.sports.activity.hutong.TeachTeamActivity;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, the league pages, the official web site and the search tab. */
public class HomeJobsTest extends JobTestBase {

	/** What the stand-in sends to the home tab. */
	private static JSONObject messages(String token) throws Exception {
		// Asks with version 1.0, unlike the 0.9 in olderVersionIsOfferedUpdate; the tests read
		// their URLs, badge counts and phone number from this reply.
		return api("/app/messages", token, "version", "1.0");
	}

	/** The home tab once its ads and /app/messages reply have been handled (a new user has unread notices). */
	private static NavigateActivity home() throws Exception {
		final NavigateActivity nav = open(NavigateActivity.class, null);
		// Both conditions must hold before tests go on: more than one banner page means the ads
		// are bound, and a visible badge on the first tile means the messages reply is applied;
		// returning earlier would let a test read empty badges.
		waitUntil("ads and badges", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) nav.findViewById(R.id.pager)).getAdapter().getCount() > 1
						&& nav.findViewById(R.id.grid_item_00).findViewById(R.id.ItemIcon).getVisibility() == View.VISIBLE;
			}
		});
		return nav;
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// root does not hold it.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String loaded(Activity activity) {
		// The shadow records the last URL passed to the WebView, so this checks what the screen
		// asked to load, not a rendered page.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static ListView list(Activity activity) {
		// The pull-to-refresh widget wraps the ListView that holds the adapter and rows.
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly: with count 1 it keeps waiting while the list still
				// holds more rows.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter (null convertView) instead of reading one on
		// screen, so rows off screen can be checked too.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** A notification's extras pick the tab when the main screen is created and when it gets a new intent. */
	@Test
	public void notificationOpensItsTab() throws Exception {
		loggedIn("通知用户");
		// A type of 3 must select tab index 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "notificatoin").putExtra("type", 3);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		assertEquals(1, tabs.getCurrentTab());
		// A new intent on the running screen selects the tab again: type 4 gives tab 3.
		main.newIntent(new Intent(intent).putExtra("type", 4));
		assertEquals(3, tabs.getCurrentTab());
		// Type 5 selects no tab here; it starts EventActivity.
		main.newIntent(new Intent(intent).putExtra("type", 5));
		waitForStart(EventActivity.class);
	}

	/** The banner shows the stand-in's ads; a tap opens the ad's link. */
	@Test
	public void adOpensItsLink() throws Exception {
		loggedIn("广告读者");
		NavigateActivity nav = home();
		// The same ad list the banner shows, so index 0 is the ad whose page is clicked.
		JSONObject ad = api("/app/advertise", null).getJSONArray("advertisement").getJSONObject(0);
		ViewPager pager = (ViewPager) nav.findViewById(R.id.pager);
		// A ViewPager's child order need not follow page order, so the page on screen is the child
		// whose left edge equals the scroll offset; only the first two children are checked.
		View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
		assertTrue(page.findViewById(R.id.view).performClick());
		Intent intent = waitForStart(WebViewActivity.class);
		assertEquals(ad.getString("link_url"), intent.getStringExtra("url"));
		// Opened from the same extras to check that the screen loads that link and sets its title.
		WebViewActivity web = open(WebViewActivity.class, intent.getExtras());
		assertEquals(ad.getString("link_url"), loaded(web));
		assertEquals("球会", text(web.getWindow().getDecorView(), R.id.tv_title));
	}

	/** The home tiles, 报名注册 and 球队资讯 among them: the tiles show their badges and open the league pages at the stand-in's URLs. */
	@Test
	public void tilesOpenLeaguePages() throws Exception {
		// The token lets messages() ask as this user, so its counts are the ones the badges show.
		String token = loggedIn("联赛读者").getString("token");
		NavigateActivity nav = home();
		JSONObject config = messages(token);
		assertEquals(String.valueOf(config.getJSONObject("message").getInt("notice_count")), text(nav.findViewById(R.id.grid_item_00), R.id.ItemIcon));
		assertEquals(String.valueOf(config.getJSONObject("message").getInt("news_count")), text(nav.findViewById(R.id.grid_item_01), R.id.ItemIcon));
		// Parallel arrays: tile i must open the URL under key i, so both must keep the same order
		// and length.
		int[] tiles = { R.id.grid_item_00, R.id.grid_item_01, R.id.grid_item_02, R.id.grid_item_07 };
		String[] keys = { "zuweihui_url", "news_url", "chengjibang_url", "zanzhushang_url" };
		Intent intent = null;
		for (int i = 0; i < tiles.length; i++) {
			click(nav, tiles[i]);
			// Each click is checked against its own started intent before the next click, so no
			// intent can be matched to the wrong tile.
			intent = waitForStart(WebViewActivity.class);
			assertEquals(config.getString(keys[i]), intent.getStringExtra("url"));
		}
		// Only the last intent, the one for zanzhushang_url, is opened as a screen.
		WebViewActivity web = open(WebViewActivity.class, intent.getExtras());
		assertEquals(config.getString("zanzhushang_url"), loaded(web));
		click(nav, R.id.grid_item_04);
		// This tile passes its URL under its own extra name instead of url.
		assertEquals(config.getString("huiyuanzu_url"), waitForStart(TeamRegistSelectActivity.class).getStringExtra("huiyuanzu_url"));
		click(nav, R.id.grid_item_06);
		waitForStart(TeachTeamActivity.class);
	}

	/** An older installed version is offered the update on the home tab and on the about screen; accepting hands the download link to the host. */
	@Test
	public void olderVersionIsOfferedUpdate() throws Exception {
		loggedIn("老版本用户");
		Context app = RuntimeEnvironment.getApplication();
		// The installed version must read 0.9 before home() runs, since the update check happens
		// when the home tab loads.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		home();
		// Asks as the 0.9 app, so app_version holds what that version is offered.
		JSONObject version = api("/app/messages", null, "version", "0.9").getJSONObject("app_version");
		String offer = "检测到最新版本" + version.getString("latest_version");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offer, dialogMessage());
		// In this dialog the negative button is the one that accepts the update.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A one-element array lets the anonymous Callable keep the intent it found, since captured
		// locals must be final.
		final Intent[] view = new Intent[1];
		waitUntil("the download link handed to the host", new Callable<Boolean>() {
			public Boolean call() {
				// Assigning inside the condition keeps the intent; getNextStartedActivity removes
				// it from the queue, so it could not be read a second time.
				return (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals(version.getString("download_url"), view[0].getDataString());
		open(AboutActivity.class, null);
		waitUntil("the about screen's offer", new Callable<Boolean>() {
			public Boolean call() {
				// Both dialogs carry the same message, so the about screen's dialog is told apart
				// from the home one by identity.
				return ShadowAlertDialog.getLatestAlertDialog() != dialog;
			}
		});
		assertEquals(offer, dialogMessage());
		// Here the positive button declines, and the offer must close.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("以后再说 to close the offer", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
	}

	/** The course guide shows its web page (copy, WeChat share) and, on its second tab, the guide board's posts. */
	@Test
	public void courseGuideShowsPageAndBoard() throws Exception {
		String token = loggedIn("攻略作者").getString("token");
		// The nanoTime suffix makes the post unique, so the later search can match only this one.
		String post = "球场攻略" + System.nanoTime();
		// Group 4 is the board the guide tile opens, as the group_id check below confirms.
		api("/group/feed/publish", token, "group_id", 4, "text", post);
		NavigateActivity nav = home();
		click(nav, R.id.grid_item_03);
		Intent intent = waitForStart(QiuchangActivity.class);
		assertEquals(4, intent.getIntExtra("group_id", 0));
		QiuchangActivity guide = open(QiuchangActivity.class, intent.getExtras());
		String url = messages(token).getString("club_url");
		assertEquals(url, loaded(guide));
		// Share opens the panel; the WeChat button is tapped before copy, and afterwards the
		// clipboard must hold the page URL.
		click(guide, R.id.btn_share);
		click(guide, R.id.web_weixin_friend);
		click(guide, R.id.web_copy);
		waitForToast("已复制链接");
		ClipboardManager clip = (ClipboardManager) guide.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
		type(guide, R.id.et_search, post);
		// Child 1 of tab_publish is the second tab, the board; with the post's text typed, exactly
		// one row is expected.
		assertTrue(((ViewGroup) guide.findViewById(R.id.tab_publish)).getChildAt(1).performClick());
		ListView list = list(guide);
		waitForRows(list, 1);
		assertTrue(row(list, 0, R.id.tv_content).contains(post));
	}

	/** The 官网 tab shows the site that the home tab got from the stand-in, and 官网首页 goes back to it. */
	@Test
	public void officialSiteTab() throws Exception {
		loggedIn("官网访客");
		home();
		ManagementActivity site = open(ManagementActivity.class, null);
		String link = messages(null).getString("link_url");
		assertEquals(link, loaded(site));
		((WebView) site.findViewById(R.id.webView)).loadUrl(link + "/about");
		click(site, R.id.btn_back);
		assertEquals(link, loaded(site));
	}

	/** The news tab lists the stand-in's news for a keyword (all for none) and opens one; no match says so and leaves no row. */
	@Test
	public void searchNews() throws Exception {
		String token = loggedIn("新闻读者").getString("token");
		MainSearchActivity search = open(MainSearchActivity.class, null);
		ListView list = list(search);
		// Waits until the screen's first request has filled the list, so that reply cannot land
		// after the keyword search and replace its rows.
		waitForRows(list, api("/game/search/url", token, "keyword", "").getJSONArray("search_data").length());
		// The expected item comes from the same keyword request the screen makes.
		JSONObject news = api("/game/search/url", token, "keyword", "须知").getJSONArray("search_data").getJSONObject(0);
		type(search, R.id.et_search, "须知");
		click(search, R.id.btn_search);
		waitForRows(list, 1);
		assertEquals(news.getString("name"), row(list, 0, R.id.tv_username));
		// Clicks position 0 without a view; the started intent must carry that row's link as url
		// and its name as title.
		list.performItemClick(null, 0, 0);
		Intent intent = waitForStart(WebViewActivity.class);
		assertEquals(news.getString("link_url"), intent.getStringExtra("url"));
		assertEquals(news.getString("name"), intent.getStringExtra("title"));
		// A keyword with no match must both show the toast and empty the list, not leave the
		// previous row.
		type(search, R.id.et_search, "没有这条新闻");
		click(search, R.id.btn_search);
		waitForToast("抱歉，暂时未找到相关结果");
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The member tab finds a member by name and opens the profile; a search without a match empties the list and says so. */
	@Test
	public void searchMembers() throws Exception {
		loggedIn("会员搜索者");
		// A name made unique with nanoTime, so exactly one member matches.
		String name = "球友" + System.nanoTime();
		String id = newUser(name, "secret123").getString("user_id");
		MainSearchActivity search = open(MainSearchActivity.class, null);
		ListView list = list(search);
		// Child 1 of tab_search switches to the member tab before typing.
		assertTrue(((ViewGroup) search.findViewById(R.id.tab_search)).getChildAt(1).performClick());
		type(search, R.id.et_search, name);
		click(search, R.id.btn_search);
		waitForRows(list, 1);
		assertEquals(name, row(list, 0, R.id.tv_username));
		list.performItemClick(null, 0, 0);
		assertEquals(id, waitForStart(UserInfoActivity.class).getStringExtra("user_id"));
		// Appending text gives a name that no member has.
		type(search, R.id.et_search, name + "不在");
		click(search, R.id.btn_search);
		waitForToast("抱歉，暂时未找到相关结果");
		assertEquals(0, list.getAdapter().getCount());
	}


	/** 组委会电话 on the 信息栏 tab dials the number the home tab got from the stand-in. */
	@Test
	public void hotLineDials() throws Exception {
		loggedIn("热线用户");
		home();
		MessageActivity board = open(MessageActivity.class, null);
		click(board, R.id.btn_phone);
		// Read right after the click with no wait, so the dial intent must be started during the
		// click itself.
		Intent dial = shadowOf(board).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL with a tel: URI fills in the dialer without placing the call.
		assertEquals("tel:" + messages(null).getString("zuweihui_phone"), dial.getDataString());
	}
}
