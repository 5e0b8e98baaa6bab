package com.ixsatra.sports;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.AboutActivity;
import com.ixsatra.sports.activity.CommentActivity;
import com.ixsatra.sports.activity.ImageZoomDialog;
import com.ixsatra.sports.activity.InputActivity;
import com.ixsatra.sports.activity.LoginActivity;
import com.ixsatra.sports.activity.NoticeActivity;
import com.ixsatra.sports.activity.OldManagementActivity;
import com.ixsatra.sports.activity.Search;
import com.ixsatra.sports.activity.SettingActivity;
import com.ixsatra.sports.activity.ShowPhotoActivity;
import com.ixsatra.sports.activity.TestActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices, web pages, WeChat sharing, photos, settings and the remaining screens. */
public class NoticeJobsTest extends JobTestBase {

	/** The notice list shows the notices, unread first time; a notice opens its page, and it counts as read. */
	@Test
	public void readNotices() throws Exception {
		String token = loggedIn("读公告").getString("token");
		NoticeActivity notices = open(NoticeActivity.class, null);
		final ListView lv = ((PullToRefreshListView) notices.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		waitUntil("notices", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("欢迎加入球友会，请完善个人资料。", ((TextView) row.findViewById(R.id.tv_notice_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.red_icon).getVisibility());
		assertTrue(lv.performItemClick(row, 0, 0));
		Intent page = waitForStart(WebViewActivity.class);
		assertEquals("http://m.teeoff.example/notice/1", page.getStringExtra("url"));
		assertEquals(0, api("/app/messages", token, "version", "1.0").getJSONObject("message").getInt("notice_count"));
	}

	/** A page opens with its title (the app's name without one); the menu (its button says 分享) copies its link; close and back leave the page. */
	@Test
	public void viewWebPage() throws Exception {
		WebViewActivity page = open(WebViewActivity.class, page("http://m.teeoff.example/news", "赛事新闻"));
		assertEquals("赛事新闻", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("分享", ((TextView) page.findViewById(R.id.btn_action)).getText().toString());
		click(page, R.id.btn_action);
		assertEquals(View.VISIBLE, page.findViewById(R.id.menu_panel).getVisibility());
		click(page, R.id.web_copy);
		waitForToast("已复制链接");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://m.teeoff.example/news", clip.getText().toString());
		click(page, R.id.menu_panel);
		assertEquals(View.GONE, page.findViewById(R.id.menu_panel).getVisibility());
		click(page, R.id.btn_close);
		assertTrue(page.isFinishing());
		page = open(WebViewActivity.class, page("http://m.teeoff.example/club", ""));
		assertEquals(page.getString(R.string.app_name), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		click(page, R.id.btn_back);
		assertTrue(page.isFinishing());
	}

	/** Sharing a page, or the app from 关于, to a WeChat friend or the timeline goes to the WeChat SDK, not installed here, with the packaged thumbnails; the screens stay. */
	@Test
	public void shareToWeixin() throws Exception {
		WebViewActivity page = open(WebViewActivity.class, page("http://m.teeoff.example/news", "赛事新闻"));
		click(page, R.id.btn_action);
		click(page, R.id.web_weixin_friend);
		click(page, R.id.web_weixin_timeline);
		assertFalse(page.isFinishing());
		assertNotNull(BitmapUtility.getImageFromAssetsFile(page, "share.png"));
		assertNotNull(BitmapUtility.getImageFromAssetsFile(page, "share.jpg"));
		AboutActivity about = open(AboutActivity.class, null);
		click(about, R.id.web_weixin_friend);
		assertFalse(about.isFinishing());
	}

	/** An item's photos show once, also after the screen comes back; one is saved to the gallery on a long press; a zoomed picture is saved to the app's folder. */
	@Test
	public void savePictures() throws Exception {
		String url = api("/game/list", loggedIn("存图").getString("token")).getJSONArray("games").getJSONObject(0).getString("photo_url");
		JSONObject share = new JSONObject().put("share_id", 1).put("photos",
				new JSONArray().put(new JSONObject().put("main_url", url).put("photo_id", "1").put("large_url", url)));
		Bundle b = new Bundle();
		b.putString("share", share.toString());
		ShowPhotoActivity photos = screen(ShowPhotoActivity.class, b).pause().resume().get();
		LinearLayout shown = (LinearLayout) photos.findViewById(R.id.ll_photos);
		assertEquals(1, shown.getChildCount());
		shown.getChildAt(0).performLongClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		waitForToast("保存图片成功！");
		assertEquals(1, shadowOf(photos.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(photos.getContentResolver()).getInsertStatements().get(0).getUri());
		final ImageZoomDialog zoomed = open(ImageZoomDialog.class, bundle("img_url", url));
		waitUntil("picture", new Callable<Boolean>() {
			public Boolean call() {
				return zoomed.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE;
			}
		});
		int before = new File(Tool.getFileDir()).list().length;
		click(zoomed, R.id.btn_save);
		waitForToast("保存成功");
		assertEquals(before + 1, new File(Tool.getFileDir()).list().length);
	}

	/** Settings show the logged-in state and the user's data from the server; the login button opens the login screen. */
	@Test
	public void settingsShowUser() throws Exception {
		JSONObject me = loggedIn("设置者");
		final SettingActivity settings = open(SettingActivity.class, null);
		waitUntil("user data", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) settings.findViewById(R.id.tv_play_age)).getText().toString().equals("球龄:0年");
			}
		});
		assertEquals(me.getString("account"), ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("男性", ((TextView) settings.findViewById(R.id.tv_gender)).getText().toString());
		assertEquals("差点:0", ((TextView) settings.findViewById(R.id.tv_handicap)).getText().toString());
		assertEquals("", ((TextView) settings.findViewById(R.id.btn_login)).getText().toString());
		click(settings, R.id.btn_login);
		waitForStart(LoginActivity.class);
	}

	/** The one-value editor shows the given value and hands the typed one back, kept while the screen was away, under the caller's result code. */
	@Test
	public void enterOneValue() throws Exception {
		Bundle b = bundle("title", "城市");
		b.putInt("result_code", 7);
		b.putString("value", "北京");
		ActivityController<InputActivity> screen = screen(InputActivity.class, b);
		InputActivity input = screen.get();
		assertEquals("输入城市", ((TextView) input.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("北京", ((TextView) input.findViewById(R.id.et_input)).getText().toString());
		type(input, R.id.et_input, "上海");
		screen.pause().stop().restart().resume();
		click(input, R.id.btn_action);
		assertTrue(input.isFinishing());
		assertEquals(7, shadowOf(input).getResultCode());
		assertEquals("上海", shadowOf(input).getResultIntent().getStringExtra("value"));
	}

	/** The comment screen as its code stands: 提交 does nothing, back closes it. */
	@Test
	public void commentScreen() throws Exception {
		CommentActivity comment = open(CommentActivity.class, null);
		assertEquals("添加评论", ((TextView) comment.findViewById(R.id.tv_title)).getText().toString());
		click(comment, R.id.btn_action);
		assertFalse(comment.isFinishing());
		click(comment, R.id.btn_back);
		assertTrue(comment.isFinishing());
	}

	/** The old management page opens its article in the web page screen. */
	@Test
	public void oldManagementPage() throws Exception {
		OldManagementActivity old = open(OldManagementActivity.class, null);
		click(old, R.id.iv_weixin_tips);
		Intent page = waitForStart(WebViewActivity.class);
		assertEquals("环球体育", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").startsWith("http://mp.weixin.qq.com/"));
	}

	/** The image-pager test screen holds one page and back closes it; the catalogue search wants a key and switches catalogues. */
	@Test
	public void leftoverScreens() throws Exception {
		TestActivity pager = open(TestActivity.class, null);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(pager.isFinishing());
		Search search = open(Search.class, null);
		click(search, R.id.search_btn);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(View.GONE, search.findViewById(R.id.search_listview).getVisibility());
		type(search, R.id.search_editer, "球杆");
		click(search, R.id.search_catalog_blog);
		assertFalse(search.findViewById(R.id.search_catalog_blog).isEnabled());
		assertTrue(search.findViewById(R.id.search_catalog_software).isEnabled());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_listview).getVisibility());
	}

	private static Bundle page(String url, String title) {
		Bundle b = bundle("url", url);
		b.putString("title", title);
		return b;
	}

	private static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}
}
