/*
 * Drives the board, info, channel and publish screens under Robolectric against the backend. Each
 * test seeds users, groups and posts through api, opens a screen with its extras, works it through
 * its views, and checks both the rows the screen renders and the server's feed lists. Loading and
 * uploading finish asynchronously, so checks poll through waitUntil rather than asserting at once.
 * Rows are found by rendering the unwrapped feed adapter's views and matching their content text,
 * and those rendered views are also what the tests click. Started activities are not launched by
 * Robolectric, so tests open them with the extras of the recorded intent.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.ChannelDetailActivity;
import com.ixsatra.sports.activity.ChannelPublishedActivity;
import com.ixsatra.sports.activity.FriendsCircleActivity;
import com.ixsatra.sports.activity.MessageActivity;
import com.ixsatra.sports.activity.PhotoActivity;
import com.ixsatra.sports.activity.PublishedActivity;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.activity.VideoRecordActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.utils.Bimp;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Boards and posts, and the channel board. */
public class BoardJobsTest extends JobTestBase {
	/** A phone starts with no board flagged for reload and no photos picked; earlier tests leave these statics set. */
	@Before
	public void clearBoardState() {
		// These statics outlive a test, so an earlier test could leave a reload pending or photo
		// ids counted. Without the reset, photoids.size() checks would be off.
		RefreshState.setNeedRefresh(false);
		Bimp.bmp.clear();
		Bimp.photoids.clear();
		Bimp.videoId = "";
	}

	@Test
	public void helpBoardOpensFromInfoTab() throws Exception {
		// The post goes to board 9, which is the board the help button is expected to open.
		String text = post(loggedIn("求助者").getString("token"), 9, "求助帖");
		MessageActivity info = open(MessageActivity.class, null);
		// Finding the pinned notice row only waits until the info list has loaded, before the
		// button is tapped.
		rowOf(info, "联赛报名正式开始，详情请点击查看。");
		click(info, R.id.btn_help);
		Activity help = open(FriendsCircleActivity.class, waitForStart(FriendsCircleActivity.class).getExtras());
		assertEquals("求助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
		rowOf(help, text);
	}

	@Test
	public void readBoardPagesAndSearches() throws Exception {
		String token = loggedIn("读者").getString("token");
		int group = newGroup(token);
		// Twelve posts make the first page of 10 show the newest post, "第12帖", at row 0.
		for (int i = 1; i <= 12; i++) {
			api("/group/feed/publish", token, "group_id", group, "text", "第" + i + "帖");
		}
		Activity board = openBoard(group).get();
		waitForRows(board, 10);
		assertEquals(0, rowOf(board, "第12帖"));
		// Pulling up loads the older page, so all 12 rows show.
		pull(board, true);
		waitForRows(board, 12);
		api("/group/feed/publish", token, "group_id", group, "text", "新来的帖子");
		// Pulling down reloads from the first page. The count goes back to 10 and the post made
		// meanwhile is at the top.
		pull(board, false);
		waitForRows(board, 10);
		assertEquals(0, rowOf(board, "新来的帖子"));
		type(board, R.id.et_search, "第3帖");
		// Among the twelve texts only "第3帖" contains the search term, so exactly one row remains.
		waitForRows(board, 1);
	}

	@Test
	public void publishTextWithGalleryAndCameraPhotos() throws Exception {
		String token = loggedIn("摄影师").getString("token");
		int group = newGroup(token);
		ActivityController<FriendsCircleActivity> board = openBoard(group);
		PublishedActivity publisher = startPublisher(board.get(), PublishedActivity.class);
		pickFromGallery(publisher, 2);
		ShadowActivity.IntentForResult camera = popup(publisher, R.id.item_popupwindows_camera);
		// The camera is not run, so an image is written at the output path the request asked for
		// before the result is delivered.
		picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(publisher).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// Photos upload after they are picked, and each finished upload adds one id. Three ids
		// means both gallery photos and the camera photo are done.
		waitUntil("3 photos uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return Bimp.photoids.size() == 3;
			}
		});
		((GridView) publisher.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		PhotoActivity photo = open(PhotoActivity.class, waitForStart(PhotoActivity.class).getExtras());
		// Tapping the first cell opens the preview at photo 1 of 3. Its action button removes that
		// photo and closes the preview.
		assertEquals("1/3", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
		click(photo, R.id.btn_action);
		assertTrue(photo.isFinishing());
		// The grid holds the two remaining photos plus the add cell, so its count is 3, and the
		// server later gets 2 photos.
		assertEquals(3, ((GridView) publisher.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		// The board is paused before publishing and resumed after, so its resume handling can
		// reload the list as it would when returning from the publish screen.
		board.pause();
		send(publisher, "三张选两张");
		waitForToast("发布成功");
		assertEquals(2, feeds(token, group).getJSONObject(0).getJSONArray("photos").length());
		board.resume();
		View row = row(board.get(), rowOf(board.get(), "三张选两张"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image2).getVisibility());
		// Tapping a thumbnail in the row opens the board's full-size photo overlay.
		row.findViewById(R.id.iv_image1).performClick();
		assertEquals(View.VISIBLE, board.get().findViewById(R.id.ll_big_photo).getVisibility());
	}

	/** The camera's own files in the gallery, a photo named in capitals beside a video: the picker offers the photo only. */
	@Test
	public void pickerOffersCameraPhotoOnly() throws Exception {
		PublishedActivity publisher = startPublisher(openBoard(newGroup(loggedIn("摄影师").getString("token"))).get(), PublishedActivity.class);
		picture(new File(pictures(), "IMG_0001.JPG").getPath());
		// The gallery gets an upper-case .JPG photo and an .mp4 video. The picker must list the
		// photo and leave the video out.
		assertTrue(new File(pictures(), "VID_0001.mp4").createNewFile());
		Activity picker = openPicker(popup(publisher, R.id.item_popupwindows_Photo).intent);
		Adapter grid = ((GridView) picker.findViewById(R.id.id_gridView)).getAdapter();
		assertEquals(1, grid.getCount());
		assertEquals("IMG_0001.JPG", grid.getItem(0));
	}

	@Test
	public void publishVoiceClip() throws Exception {
		String token = loggedIn("歌手").getString("token");
		int group = newGroup(token);
		PublishedActivity publisher = startPublisher(openBoard(group).get(), PublishedActivity.class);
		((ViewGroup) publisher.findViewById(R.id.tab_publish)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, publisher.findViewById(R.id.ll_voice).getVisibility());
		View recordButton = publisher.findViewById(R.id.record_button);
		recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(1100);
		// The recorder does not really record, so a file is written at the button's savePath while
		// it is held. The hold of just over a second is published as a 1-second clip.
		picture((String) ReflectionHelpers.getField(recordButton, "savePath"));
		recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, publisher.findViewById(R.id.voice_item).getVisibility());
		click(publisher, R.id.btn_action);
		waitForToast("发布成功");
		assertEquals(1, feeds(token, group).getJSONObject(0).getJSONObject("audio").getInt("duration"));
		final Activity board = openBoard(group).get();
		waitForRows(board, 1);
		View row = row(board, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_item).getVisibility());
		// The clip length is shown as whole seconds followed by a double quote, so 1 second reads
		// 1".
		assertEquals("1\"", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());
		waitUntil("clip downloaded", new Callable<Boolean>() {
			public Boolean call() {
				// The voice area becomes clickable only after the clip file has been fetched, so
				// this waits for the download.
				return row(board, 0).findViewById(R.id.rl_voice).isClickable();
			}
		});
	}

	@Test
	public void publishRecordedVideo() throws Exception {
		String token = loggedIn("导演").getString("token");
		int group = newGroup(token);
		PublishedActivity publisher = startPublisher(openBoard(group).get(), PublishedActivity.class);
		ShadowActivity.IntentForResult request = popup(publisher, R.id.item_popupwindows_video);
		VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, request.intent).setup().get();
		click(recorder, R.id.btn_record);
		assertEquals("停止", ((TextView) recorder.findViewById(R.id.btn_record)).getText().toString());
		// idleFor advances the looper's clock by five seconds without real waiting, which is why
		// the recorder reports 5.0 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		click(recorder, R.id.btn_record);
		Intent result = shadowOf(recorder).getResultIntent();
		assertEquals(5d, result.getDoubleExtra("duration", 0), 0.01);
		picture(result.getStringExtra("path"));
		// The recorder's own result code and intent are handed back to the publisher, as if the
		// recorder had finished normally.
		shadowOf(publisher).receiveResult(request.intent, shadowOf(recorder).getResultCode(), result);
		assertEquals(View.VISIBLE, publisher.findViewById(R.id.ll_video).getVisibility());
		click(publisher, R.id.btn_action);
		waitForToast("发布成功");
		assertTrue(feeds(token, group).getJSONObject(0).has("video"));
		Activity board = openBoard(group).get();
		waitForRows(board, 1);
		assertEquals(View.VISIBLE, row(board, 0).findViewById(R.id.video_view).getVisibility());
	}

	@Test
	public void publishChecks() throws Exception {
		// The group belongs to another user and the logged-in user has not joined it. Publishing
		// is refused, and the publisher stays open.
		int group = newGroup(newUser("别人", "secret123").getString("token"));
		loggedIn("路人");
		PublishedActivity publisher = startPublisher(openBoard(group).get(), PublishedActivity.class);
		send(publisher, "插一句");
		waitForToast("请先加入后再发布");
		assertFalse(publisher.isFinishing());
		((ViewGroup) publisher.findViewById(R.id.tab_publish)).getChildAt(1).performClick();
		click(publisher, R.id.btn_action);
		// On the voice tab with nothing recorded, publishing asks for a recording first.
		waitForToast("请录入语音内容");
	}

	@Test
	public void editMyPost() throws Exception {
		String token = loggedIn("作者").getString("token");
		int group = newGroup(token);
		api("/group/feed/publish", token, "group_id", group, "text", "初稿");
		Activity board = openBoard(group).get();
		row(board, rowOf(board, "初稿")).findViewById(R.id.btn_edit_feed).performClick();
		PublishedActivity editor = open(PublishedActivity.class, waitForStart(PublishedActivity.class).getExtras());
		assertEquals("初稿", ((TextView) editor.findViewById(R.id.et_content)).getText().toString());
		send(editor, "定稿");
		waitForToast("编辑成功");
		assertEquals("定稿", feeds(token, group).getJSONObject(0).getString("text"));
	}

	@Test
	public void deleteMyPost() throws Exception {
		String token = loggedIn("删帖人").getString("token");
		int group = newGroup(token);
		api("/group/feed/publish", token, "group_id", group, "text", "发错了");
		Activity board = openBoard(group).get();
		row(board, rowOf(board, "发错了")).findViewById(R.id.btn_delete_feed).performClick();
		// confirm() taps the dialog's negative button. These tests rely on that button to carry
		// out the action.
		confirm();
		waitForRows(board, 0);
		assertEquals(0, feeds(token, group).length());
	}

	@Test
	public void adminPinsAndUnpinsPost() throws Exception {
		String token = loggedIn("群主").getString("token");
		int group = newGroup(token);
		api("/group/feed/publish", token, "group_id", group, "text", "群规");
		api("/group/feed/publish", token, "group_id", group, "text", "闲聊");
		Activity board = openBoard(group).get();
		// Posts list newest first, so the later post "闲聊" is row 0 and "群规" is row 1 until it is
		// pinned.
		assertEquals(1, rowOf(board, "群规"));
		TextView pin = (TextView) row(board, 1).findViewById(R.id.btn_up_feed);
		assertEquals("置顶", pin.getText().toString());
		pin.performClick();
		waitForToast("操作成功！");
		// Pinning moves the post to row 0 and flips its button label. Unpinning puts the newer
		// post back on top.
		waitForRow(board, 0, "群规");
		pin = (TextView) row(board, 0).findViewById(R.id.btn_up_feed);
		assertEquals("取消置顶", pin.getText().toString());
		pin.performClick();
		waitForRow(board, 0, "闲聊");
	}

	@Test
	public void likeAndUnlikeForumPost() throws Exception {
		String text = post(newUser("楼主", "secret123").getString("token"), 5, "论坛帖");
		String token = loggedIn("点赞者").getString("token");
		Activity forum = openBoard(5).get();
		int position = rowOf(forum, text);
		row(forum, position).findViewById(R.id.tv_like_count).performClick();
		// The count changes on screen at once, before the server confirms. The server state is
		// checked separately by polling.
		assertEquals("1", ((TextView) row(forum, position).findViewById(R.id.tv_like_count)).getText().toString());
		waitForFeedField(token, 5, text, "liked", 1);
		row(forum, position).findViewById(R.id.tv_like_count).performClick();
		waitForFeedField(token, 5, text, "liked", 0);
	}

	@Test
	public void commentAndReplyOnInfoBoard() throws Exception {
		JSONObject other = newUser("老张", "secret123");
		String text = post(other.getString("token"), 7, "信息");
		String feedId = feed(other.getString("token"), 7, text).getString("feed_id");
		// The other user's comment, "沙发", is the first comment. Its id is later matched by the
		// reply.
		String first = api("/group/feed/comment/add", other.getString("token"), "feed_id", feedId, "text", "沙发").getJSONObject("comment")
				.getString("comment_id");
		String token = loggedIn("小李").getString("token");
		MessageActivity info = open(MessageActivity.class, null);
		int position = rowOf(info, text);
		row(info, position).findViewById(R.id.tv_comment_count).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.input_layout).getVisibility());
		// This builds 201 copies of one character, one over the 200-character limit, so submitting
		// shows the limit toast.
		type(info, R.id.et_comment, new String(new char[201]).replace('\0', '长'));
		click(info, R.id.btn_submit);
		waitForToast("最多只能输入200字！");
		type(info, R.id.et_comment, "说得好");
		click(info, R.id.btn_submit);
		// Two comments means the seeded one plus the new one.
		waitForComments(info, position, 2);
		((ListView) row(info, position).findViewById(R.id.comment_list)).performItemClick(null, 0, 0);
		assertEquals("回复老张", ((TextView) info.findViewById(R.id.et_comment)).getHint().toString());
		type(info, R.id.et_comment, "同意");
		click(info, R.id.btn_submit);
		waitForComments(info, position, 3);
		JSONObject reply = feed(token, 7, text).getJSONArray("comments").getJSONObject(2);
		// The third comment is the reply, and it points at the first comment's id.
		assertEquals(first, reply.getString("reply_comment_id"));
	}

	@Test
	public void deleteMyCommentOnInfoBoard() throws Exception {
		String token = loggedIn("评论者").getString("token");
		String text = post(token, 7, "信息");
		api("/group/feed/comment/add", token, "feed_id", feed(token, 7, text).getString("feed_id"), "text", "多余的话");
		MessageActivity info = open(MessageActivity.class, null);
		int position = rowOf(info, text);
		((ListView) row(info, position).findViewById(R.id.comment_list)).performItemClick(null, 0, 0);
		confirm();
		waitForComments(info, position, 0);
		waitForFeedField(token, 7, text, "comment_count", 0);
	}

	@Test
	public void openLinkCardAndAuthor() throws Exception {
		JSONObject author = newUser("王作者", "secret123");
		String text = post(author.getString("token"), 7, "作者帖");
		loggedIn("读者甲");
		MessageActivity info = open(MessageActivity.class, null);
		row(info, rowOf(info, "联赛报名正式开始，详情请点击查看。")).findViewById(R.id.ll_link).performClick();
		assertEquals("http://m.teeoff.example/news/1", waitForStart(WebViewActivity.class).getStringExtra("url"));
		row(info, rowOf(info, text)).findViewById(R.id.tv_username).performClick();
		assertEquals(author.getString("user_id"), waitForStart(UserInfoActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void managerPublishesOnInfoBoardAndItReloads() throws Exception {
		JSONObject me = newUser("会长", "secret123");
		// The server is told the user has role 1 and the saved login carries the same role, so the
		// info screen offers publishing.
		stub("/user/role", "user_id", me.getString("user_id"), "role", 1);
		SharedPrefHelper.saveLogInInfo(User.parse(me.put("role", 1)));
		ActivityController<MessageActivity> info = Robolectric.buildActivity(MessageActivity.class).setup();
		rowOf(info.get(), "联赛报名正式开始，详情请点击查看。");
		PublishedActivity publisher = startPublisher(info.get(), PublishedActivity.class);
		String text = "通知" + newPhone();
		info.pause();
		send(publisher, text);
		waitForToast("发布成功");
		info.resume();
		rowOf(info.get(), text);
	}

	@Test
	public void channelPublishAndEdit() throws Exception {
		String token = loggedIn("频道主").getString("token");
		int channel = api("/channel/create", token, "name", "球具交流").getInt("channel_id");
		ActivityController<ChannelDetailActivity> detail = openChannel(channel);
		ChannelPublishedActivity publisher = startPublisher(detail.get(), ChannelPublishedActivity.class);
		pickFromGallery(publisher, 1);
		waitUntil("photo uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return Bimp.photoids.size() == 1;
			}
		});
		detail.pause();
		send(publisher, "新球杆");
		waitForToast("发布成功");
		// A later post pushes the edited one to index 1 of the server's newest-first list, which
		// is the index read below.
		api("/channel/feed/publish", token, "channel_id", channel, "text", "后来者");
		detail.resume();
		row(detail.get(), rowOf(detail.get(), "新球杆")).findViewById(R.id.btn_edit_feed).performClick();
		ChannelPublishedActivity editor = open(ChannelPublishedActivity.class, waitForStart(ChannelPublishedActivity.class).getExtras());
		assertEquals("新球杆", ((TextView) editor.findViewById(R.id.et_content)).getText().toString());
		send(editor, "新球杆九成新");
		waitForToast("编辑成功");
		JSONObject feed = api("/channel/feed/list", token, "channel_id", channel).getJSONArray("feeds").getJSONObject(1);
		assertEquals("新球杆九成新", feed.getString("text"));
		// Editing only the text keeps the photo that was uploaded at publish time.
		assertEquals(1, feed.getJSONArray("photos").length());
	}

	@Test
	public void channelLikeCommentAndDelete() throws Exception {
		String token = loggedIn("频道主").getString("token");
		int channel = api("/channel/create", token, "name", "球场点评").getInt("channel_id");
		api("/channel/feed/publish", token, "channel_id", channel, "text", "先到先评");
		api("/channel/feed/publish", token, "channel_id", channel, "text", "湖畔球场不错");
		// The later post "湖畔球场不错" is row 0, so after the like and comment the checks use row 0.
		final Activity detail = openChannel(channel).get();
		View row = row(detail, rowOf(detail, "湖畔球场不错"));
		row.findViewById(R.id.tv_like_count).performClick();
		row.findViewById(R.id.tv_comment_count).performClick();
		type(detail, R.id.et_comment, "同感");
		click(detail, R.id.btn_submit);
		waitForComments(detail, 0, 1);
		JSONObject feed = api("/channel/feed/list", token, "channel_id", channel).getJSONArray("feeds").getJSONObject(0);
		assertEquals(1, feed.getInt("liked"));
		assertEquals("同感", feed.getJSONArray("comments").getJSONObject(0).getString("text"));
		((ListView) row(detail, 0).findViewById(R.id.comment_list)).performItemClick(null, 0, 0);
		confirm();
		waitForComments(detail, 0, 0);
		row(detail, 0).findViewById(R.id.btn_delete_feed).performClick();
		confirm();
		// Deleting that post leaves only "先到先评".
		waitForRows(detail, 1);
		assertEquals(1, api("/channel/feed/list", token, "channel_id", channel).getJSONArray("feeds").length());
	}

	/** Publishes a post with a text of its own on the board; returns the text. */
	private static String post(String token, int group, String prefix) throws Exception {
		// The value of newPhone() is appended to the prefix. rowOf and feed look the post up by
		// this whole text.
		String text = prefix + newPhone();
		api("/group/feed/publish", token, "group_id", group, "text", text);
		return text;
	}

	private static int newGroup(String token) throws Exception {
		return api("/group/create", token, "name", "群" + newPhone()).getInt("group_id");
	}

	private static ActivityController<FriendsCircleActivity> openBoard(int group) {
		Bundle extras = new Bundle();
		extras.putInt("group_id", group);
		extras.putString("group_name", "群组话题");
		// setup() runs create, start and resume. The board reads the group from its extras, and
		// the name is fixed because no test checks it.
		return Robolectric.buildActivity(FriendsCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsCircleActivity.class).putExtras(extras)).setup();
	}

	private static ActivityController<ChannelDetailActivity> openChannel(int channel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class);
		return Robolectric.buildActivity(ChannelDetailActivity.class, intent.putExtra("channel_id", channel).putExtra("channel_name", "频道"))
				.setup();
	}

	/** Clicks the board's 发布 and opens the publish screen it starts. */
	private static <T extends Activity> T startPublisher(final Activity board, Class<T> cls) throws Exception {
		// The publish button is polled because it may become visible only after the screen has
		// loaded.
		waitUntil("发布 shown", new Callable<Boolean>() {
			public Boolean call() {
				return board.findViewById(R.id.btn_action).getVisibility() == View.VISIBLE;
			}
		});
		click(board, R.id.btn_action);
		return open(cls, waitForStart(cls).getExtras());
	}

	private static void send(Activity publisher, String text) {
		type(publisher, R.id.et_content, text);
		click(publisher, R.id.btn_action);
	}

	/** Taps the grid's add cell and a button of the popup; returns the request the button started. */
	private static ShadowActivity.IntentForResult popup(Activity publisher, int button) {
		GridView grid = (GridView) publisher.findViewById(R.id.noScrollgridview);
		// The add cell is always the grid's last cell, after any picked photos.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// This returns the request the button started for a result, read from the publisher's
		// recorded starts.
		return shadowOf(publisher).getNextStartedActivityForResult();
	}

	/** Picks the first pictures of the phone's gallery through the photo picker. */
	private static void pickFromGallery(Activity publisher, int count) throws Exception {
		selectPhotos(publisher, popup(publisher, R.id.item_popupwindows_Photo).intent, count);
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static JSONArray feeds(String token, int group) throws Exception {
		return api("/group/feed/list", token, "group_id", group).getJSONArray("feeds");
	}

	private static JSONObject feed(String token, int group, String text) throws Exception {
		// The keyword search returns matches, and the first one is taken. With no match
		// getJSONObject throws.
		return api("/group/feed/list", token, "group_id", group, "key_word", text).getJSONArray("feeds").getJSONObject(0);
	}

	private static void waitForFeedField(final String token, final int group, final String text, final String key, final int value)
			throws Exception {
		waitUntil(key + " " + value, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return feed(token, group, text).getInt(key) == value;
			}
		});
	}

	/** Waits until the row's comment list shows n comments (it hides when empty). */
	private static void waitForComments(final Activity a, final int position, final int n) throws Exception {
		waitUntil(n + " comments", new Callable<Boolean>() {
			public Boolean call() {
				ListView comments = (ListView) row(a, position).findViewById(R.id.comment_list);
				// A hidden comment list counts as 0 comments even if its adapter still holds
				// items.
				return n == (comments.getVisibility() == View.VISIBLE ? comments.getAdapter().getCount() : 0);
			}
		});
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static Adapter feedAdapter(Activity a) {
		Adapter adapter = list(a).getAdapter();
		// A list with header or footer views wraps the feed adapter. Unwrapping it keeps position
		// 0 on the first post rather than the header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The row as the list draws it: its views call the screen back with their position. */
	private static View row(Activity a, int position) {
		// Each call builds a new view from the adapter's current data, because convertView is
		// null. Repeated calls therefore see fresh state after reloads.
		return feedAdapter(a).getView(position, null, list(a));
	}

	private static String rowText(Activity a, int position) {
		return ((TextView) row(a, position).findViewById(R.id.tv_content)).getText().toString();
	}

	/** Waits until a row shows the text; returns its position. */
	private static int rowOf(final Activity a, final String text) throws Exception {
		// The result is kept in a one-element array because the anonymous Callable cannot assign a
		// local variable.
		final int[] found = { -1 };
		waitUntil("row " + text, new Callable<Boolean>() {
			public Boolean call() {
				// The scan stops at the first matching row. Another row with the same text would
				// not be reported.
				for (int i = 0; i < feedAdapter(a).getCount() && found[0] < 0; i++) {
					found[0] = text.equals(rowText(a, i)) ? i : -1;
				}
				return found[0] >= 0;
			}
		});
		return found[0];
	}

	private static void waitForRow(final Activity a, final int position, final String text) throws Exception {
		waitUntil("row " + position + " " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Checking the count first keeps the row lookup from going past the end of a list
				// that is still loading.
				return feedAdapter(a).getCount() > position && text.equals(rowText(a, position));
			}
		});
	}

	private static void waitForRows(final Activity a, final int count) throws Exception {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return feedAdapter(a).getCount() == count;
			}
		});
	}

	private static void pull(Activity a, boolean up) {
		// up=true loads the next, older page, and false reloads from the top, as the paging test
		// shows.
		pull((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list), up);
	}
}
