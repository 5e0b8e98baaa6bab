/*
 * Shows one channel's feed list with paging, likes, comments, deletion and a full-screen photo
 * viewer, and can save a long-pressed photo to storage. onCreate reads the channel extras, builds
 * the views and asks ApiClient for a page. Results come back through parseResponse, keyed by
 * request type, which fills the feeds list and hands it to the adapter's static setFeeds. Adapter
 * callbacks set up in initViews change feeds in place and call ApiClient, while onComment stores
 * the target feed and reply id that submitComment later sends. The page counter is shared by
 * refresh, pull-up, resume and activity results, and each of them sets it before loadFeeds reads
 * it.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewFeedAdapter;
import com.ixsatra.sports.adapter.ZoomImageAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.bean.Like;
import com.ixsatra.sports.listener.MatchListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.NonSwipeableViewPager;
import com.ixsatra.sports.widget.TouchImageView;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo.Mode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private ListViewFeedAdapter feedAdapter;
	private NonSwipeableViewPager bigPager;
	private LinearLayout bigPhotoLayout;
	private ZoomImageAdapter zoomAdapter;
	private List<Feed> feeds;
	private RelativeLayout inputLayout;
	private EditText commentInput;
	private Button submitButton;
	private TextView actionButton;
	private int channelId;
	private String channelName;
	private int moduleType = 0;
	/**
	 * Zero-based page index; loadFeeds turns it into a row offset of pageSize * page.
	 */
	private int page = 0;
	private int pageSize = 10;
	private String feedId;
	private String commentId;
	private TextView titleView;
	private ImageView backButton;
	/**
	 * Index into feeds saved by onComment, so that the comment returned for request type 165 is
	 * attached to the feed that was being replied to.
	 */
	private int feedPosition;
	/**
	 * Admin flag read from the list response; 1 makes the publish button visible, and the value is
	 * also forwarded to the share screen.
	 */
	private int admin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.channel_detail_layout);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 when a key is missing, so a launch without these extras
				// loads channel 0.
				channelId = extras.getInt("channel_id");
				channelName = extras.getString("channel_name");
				moduleType = extras.getInt("module");
			}
			// Views are built and the first page requested only when an intent is present.
			initViews();
			loadFeeds();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The flag is cleared again when a list response (type 161) arrives, so each request for a
		// refresh causes one reload of the first page.
		if(RefreshState.isNeedRefresh()){
			page = 0;
			loadFeeds();
		}
	}

	private void initViews() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		// The button is shown here, but parseResponse hides it again unless the response reports
		// admin == 1.
		actionButton.setText("发布");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(channelName);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
		inputLayout.setVisibility(View.INVISIBLE);
		commentInput = (EditText) findViewById(R.id.et_comment);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Both pull directions start enabled; parseResponse narrows this to pull-down only once a
		// short or empty page shows there is nothing more to load.
		refreshList.setMode(Mode.BOTH);
		refreshList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				loadFeeds();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page += 1;
				loadFeeds();
			}
			
		});
		listView = refreshList.getRefreshableView();
		View headerView = LayoutInflater.from(this).inflate(R.layout.channel_sharelist_title, null);
		// The header is added before setAdapter, which older Android list views require.
		listView.addHeaderView(headerView);
		feedAdapter = new ListViewFeedAdapter(this, listView);
		listView.setAdapter(feedAdapter);
		feedAdapter.setListener(new MatchListener(){

			@Override
			public void onLike(int i) {
				Feed info = feeds.get(i);
				// The request carries the like state from before the toggle, so liked == 1 is sent
				// when unliking, and the local state is flipped only afterwards.
				ApiClient.doChannelFeedLike(ChannelDetailActivity.this, info.feedId, info.liked);
				if(info.liked == 1){
					info.liked = 0;
					// Keeps the displayed count from going below zero.
					if(info.likeCount > 0){
						info.likeCount --;
					}
					// Removes only the first like entry whose userId matches the current user.
					for(int j = 0; j < info.likes.size(); j++){
						if(info.likes.get(j).userId.equals(SharedPrefHelper.getUserId())){
							info.likes.remove(j);
							break;
						}
					}
				} else {
					info.liked = 1;
					info.likeCount += 1;
					Like like = new Like();
					like.userName = SharedPrefHelper.getNickName();
					like.userId= SharedPrefHelper.getUserId();
					// The locally added like has no timestamp; it is a placeholder until the list
					// is next reloaded.
					like.time = "";  
					if(info.likes == null){
						info.likes = new ArrayList<Like>();
					}
					info.likes.add(like);
				}
				feedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPin(int i) {
				
			}

			@Override
			public void onEdit(int i) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_edit", true);
				bundle.putInt("position", i);
				// Opens the publish screen in edit mode with the tapped position, through
				// startActivity rather than startActivityForResult, so the reload in
				// onActivityResult for request 1 does not follow it.
				UIHelper.startActivity(ChannelPublishedActivity.class, bundle, 0);
			}

			@Override
			public void onComment(int position, String username, String commentId) {
				Feed feed = feeds.get(position);
				// These three values are the reply context read later by submitComment and by the
				// 165 response handler.
				feedPosition = position;
				ChannelDetailActivity.this.feedId = feed.feedId;
				ChannelDetailActivity.this.commentId = commentId;
				inputLayout.setVisibility(View.VISIBLE);
				commentInput.setFocusableInTouchMode(true);
				commentInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// The scroll listener is attached only while the input is open; it removes itself
				// on the first scroll.
				listView.setOnScrollListener(scrollListener);
				listView.setSelection(position);
				// A non-empty username sets a reply hint to that user; otherwise a plain comment
				// hint is shown.
				if(!TextUtils.isEmpty(username)){
					commentInput.setHint("回复" + username);
				} else {
					commentInput.setHint("评论");
				}
			}

			@Override
			public void onPhotoClick(int position, int index) {
				Feed feed = feeds.get(position);
				if(feed.photos!= null && !feed.photos.isEmpty()){
					// Builds a list of the large image URLs in the same order as feed.photos, so
					// the tapped index goes straight into the pager.
					String[] urls = new String[feed.photos.size()];
					for(int i = 0; i < feed.photos.size(); i++){
						urls[i] = feed.photos.get(i).largeUrl;
					}
					// Each tap creates a new ZoomImageAdapter over the feed's large URLs,
					// replacing whatever adapter the pager held before.
					bigPhotoLayout.setVisibility(View.VISIBLE);
					zoomAdapter = new ZoomImageAdapter(ChannelDetailActivity.this, urls);
					zoomAdapter.setPager(bigPager);
					bigPager.setAdapter(zoomAdapter);
					bigPager.setEnabled(true);
					zoomAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener(){

						@Override
						public void onPhotoTap(int position, String url) {
							// A tap closes the viewer, drops the long-press handler, releases the
							// loaded images and resets the static TouchImageView.isShowing flag.
							bigPhotoLayout.setVisibility(View.GONE);
							zoomAdapter.clearLongClickListener();
							zoomAdapter.releaseAll();
							bigPager.setEnabled(true);
							bigPager.removeAllViews();
							TouchImageView.isShowing = false;
						}
						
					});
					zoomAdapter.setLongClickListener(new ShareDetailActivity.OnPhotoLongPressListener(){

						@Override
						public void onPhotoLongPress(int position, String url) {
							showSaveImageDialog(url);
						}
						
					});
					// The current item is set after the adapter is attached, so the tapped index
					// opens directly; for example, tapping the third photo opens index 2.
					bigPager.setCurrentItem(index);
				}
			}

			@Override
			public void onDeleteFeed(int position) {
				final Feed feed = feeds.get(position);
				// The positive button carries the cancel label and only dismisses; the delete
				// request is sent from the negative button. Removing the feed from the list is
				// left to the reload that request type 162 triggers.
				new AlertDialog.Builder(ChannelDetailActivity.this).setMessage("确认删除？").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApiClient.deleteChannelFeed(ChannelDetailActivity.this, feed.feedId);
					}
				}).create().show();
			}

			@Override
			public void onDeleteComment(int position, final String commentId, final int idx) {
				final Feed feed = feeds.get(position);
				new AlertDialog.Builder(ChannelDetailActivity.this).setMessage("确认删除该条评论？").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The count and the local list are changed at once, before the server call
						// and without waiting for its result; idx is the comment's position inside
						// feed.comments.
						feed.commentCount -= 1;
						feed.comments.remove(idx);
						ApiClient.deleteChannelFeedComment(ChannelDetailActivity.this, feed.feedId, commentId);
					}
				}).create().show();
			}
			
		});
		bigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
		bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int id) {
				// When page id is selected, the pages on either side are reset; for example,
				// selecting 3 resets 4 and 2.
				zoomAdapter.resetItem(id + 1);
				zoomAdapter.resetItem(id - 1);
			}
			
		});
		bigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_photo);
		bigPhotoLayout.setOnClickListener(this);
		findViewById(R.id.btn_deal).setOnClickListener(this);
		findViewById(R.id.btn_demand).setOnClickListener(this);
	}
	
	private void loadFeeds(){
		// For example, page 2 with pageSize 10 asks for 10 items starting at offset 20.
		ApiClient.getChannelFeedList(ChannelDetailActivity.this, channelId, pageSize * page, pageSize);
	}
	
	// Hides the comment input as soon as the list is scrolled
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires once per opened input: it hides the input and keyboard and detaches itself
			// until onComment attaches it again.
			if (inputLayout.getVisibility() == View.VISIBLE) {
				inputLayout.setVisibility(View.GONE);
				listView.setOnScrollListener(null);
				hideSoftkeboard();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_back:
				// Clears the adapter's static feed list before finishing, so this channel's feeds
				// are not left behind in it.
				ListViewFeedAdapter.setFeeds(new ArrayList<Feed>());
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.btn_action:
				Bundle bundle = new Bundle();
				bundle.putInt("channel_id", channelId);
				// Request code 1 is the one onActivityResult checks to reload the first page.
				UIHelper.startActivityForResult(ChannelDetailActivity.this, ChannelPublishedActivity.class, bundle, 1);
				break;
			case R.id.btn_submit:
				this.submitComment();
				break;
			case R.id.btn_deal:
				Bundle b1 = new Bundle();
				b1.putInt("channel_id", channelId);
				b1.putString("channel_name", channelName);
				b1.putInt("admin", admin);
				UIHelper.startActivity(ChannelShareActivity.class, b1, 0);
				break;
			case R.id.btn_demand:
				Bundle b2 = new Bundle();
				b2.putInt("channel_id", channelId);
				b2.putString("channel_name", channelName);
				UIHelper.startActivity(ChannelDemandActivity.class, b2, 0);
				break;
			default:
				break;
		}
	}
	
	private void submitComment(){
		String text = commentInput.getText().toString();
		// Empty text is ignored silently; text over 200 characters (for example 201) shows a toast
		// and keeps the input as it is.
		if(!TextUtils.isEmpty(text)){
			if(text.length() > 200) {
				Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
				return;
			}
			// commentId holds the comment being replied to; it is whatever onComment last stored.
			ApiClient.addChannelFeedComment(ChannelDetailActivity.this, text, feedId, commentId);
			commentInput.setText("");
			commentInput.setHint("写评论");
			// The reply target and feed are cleared after sending, so the next comment must be
			// started again through onComment.
			commentId = "";
			feedId = "";
			hideSoftkeboard();
		}
	}

	@Override
	public void parseResponse(ApiResponse response) {
		switch (response.getRequestType()) {
			// Feed list response. It completes the pull-to-refresh animation and clears the
			// refresh flag checked in onResume.
			case 161:
				refreshList.onRefreshComplete();
				RefreshState.setNeedRefresh(false);
				JSONObject jsonObject = response.getData();
				if(jsonObject != null && jsonObject.has("admin")){
					admin = jsonObject.optInt("admin");
					if(admin == 1){
						actionButton.setVisibility(View.VISIBLE);
					} else {
						actionButton.setVisibility(View.INVISIBLE);
					}
				}
				List<Feed> list = Feed.praseList(jsonObject);
				if (list != null && !list.isEmpty()) {
					// A page shorter than pageSize marks the end of the list; for example, 7 items
					// with pageSize 10 turns off pull-up.
					if(list.size() < pageSize) {
						refreshList.setMode(Mode.PULL_DOWN_TO_REFRESH);
					} else {
						refreshList.setMode(Mode.BOTH);
					}
					// Page 0 replaces the list, and later pages append to it, so feeds must
					// already hold the earlier pages when page is above 0.
					if(page == 0){
						feeds = list;
					} else {
						for(Feed f : list){
							feeds.add(f);
						}
					}
					ListViewFeedAdapter.setFeeds(feeds);
					feedAdapter.notifyDataSetChanged();
				} else { 
					// An empty or null page disables pull-up; only an empty first page also clears
					// the list, while a null list leaves the shown feeds unchanged.
					refreshList.setMode(Mode.PULL_DOWN_TO_REFRESH);
					if(page == 0 && list != null){
						feeds = list;
						ListViewFeedAdapter.setFeeds(feeds);
						feedAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Response to a feed deletion request; the first page is reloaded to show the result.
			case 162:
				page = 0;
				loadFeeds();
				break;
			// Response to a new comment. It is appended to the feed at feedPosition, creating the
			// comment list if needed, and the input is hidden only if the comment parsed.
			case 165:
				JSONObject jsonObject2 = response.getData();
				if (jsonObject2 != null) {
					Comment comment = Comment.prase(jsonObject2.optJSONObject("comment"));
					if(comment != null) {
						List<Comment> comments = feeds.get(feedPosition).comments;
						if(comments == null) {
							comments = new ArrayList<Comment>();
							feeds.get(feedPosition).comments = comments;
						}
						comments.add(comment);
						feedAdapter.notifyDataSetChanged();
						inputLayout.setVisibility(View.GONE);
					}
					
				}
				break;
			// Only redraws the list from the data already held in feeds.
			case 166:
				feedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key auto-repeats are ignored. Back first closes the photo viewer if it is open, and only
		// otherwise clears the static feeds and finishes, as the back button does.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(bigPhotoLayout.getVisibility() == View.VISIBLE) {
				bigPhotoLayout.setVisibility(View.GONE);
				return true;
			} else {
				ListViewFeedAdapter.setFeeds(new ArrayList<Feed>());
				AppManager.getAppManager().finishActivity(this);
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, whatever the request code.
		if (resultCode == RESULT_OK) {
			// Request 1 is the publish screen. After it returns, the first page is reloaded.
			if (requestCode == 1) {
				page = 0;
				loadFeeds();
			}
		}
	}
	
	private void showSaveImageDialog(final String imageUrl){
		new AlertDialog.Builder(ChannelDetailActivity.this).setMessage("保存图片？").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loading indicator shown here is dismissed by handler3 on both the success
				// and the failure message.
				showNetLoading();
				new SaveImageTask().execute(imageUrl);
			}
		}).create().show();
	}
	
	@Override
	public void onDestroy(){
		// Releases the viewer's images and empties the feed list before the activity is destroyed.
		if(zoomAdapter != null){
			zoomAdapter.releaseAll();
		}
		if(feeds != null){
			feeds.clear();
		}
		super.onDestroy();
	}
	
	/**
	 * Created during activity construction, so it runs on the main thread; SaveImageTask posts 1
	 * for a saved image and 2 for a failure, and both dismiss the loading indicator.
	 */
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The toast is shown only while the activity is not finishing.
					if(null != ChannelDetailActivity.this && !ChannelDetailActivity.this.isFinishing()){
						Toast.makeText(ChannelDetailActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
					}
					dismissNetLoading();
					break;
				case 2:
					if(!ChannelDetailActivity.this.isFinishing()){
						Toast.makeText(ChannelDetailActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
					}
					dismissNetLoading();
					break;
			}
		}
	};
	
	/**
	 * Downloads and saves one image off the main thread and reports the outcome through handler3
	 * messages rather than onPostExecute.
	 */
	class SaveImageTask extends AsyncTask<String, Void, String> {

		private String imageUrl;

		@Override
		protected String doInBackground(String... params) {
			return downloadImage(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public String downloadImage(String... imageUrl) {
			this.imageUrl = imageUrl[0];
			InputStream is = null;
			try {
				URL url = new URL(this.imageUrl);
				is = url.openStream();
				Bitmap map = BitmapFactory.decodeStream(is);
				// A stream that does not decode to a bitmap is treated like an I/O error, so it
				// leads to failure message 2.
				if (map == null) throw new IOException("image decode failed");
				// A fresh UUID name per save keeps separate saves from overwriting each other.
				String imageName = Tool.getUUID();
				BitmapUtil.saveBmpToSd(map, imageName + ".jpg", 100);
				// The path handed to scanMediaFile is built from the public DCIM directory plus
				// the same file name passed to saveBmpToSd.
				String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + imageName + ".jpg";
				scanMediaFile(path);
				// Success is signalled only when no IOException was thrown. On failure a separate
				// message is sent, which dismisses the loading indicator shown by the caller.
				handler3.sendEmptyMessage(1);
				// The bitmap is recycled only after the save and the success message, since
				// nothing reads it after that point.
				map.recycle();
			} catch (IOException e) {
				handler3.sendEmptyMessage(2);
			} finally {
				// The stream is closed on both success and failure, and any error while closing is
				// ignored.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			// Returns the URL that was given, whether or not the save succeeded.
			return this.imageUrl;
		}
	}
}
