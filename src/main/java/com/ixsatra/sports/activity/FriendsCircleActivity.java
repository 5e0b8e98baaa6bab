/*
 * Shows a paged, searchable feed of posts for one group and lets the user like, comment on,
 * delete, pin, edit and publish posts, and view or save their photos. Each user action fires an
 * ApiClient request with this activity as the receiver. Results come back through parseResponse,
 * keyed by request code, which either reloads from the first page or patches the feeds list in
 * place and then refreshes the adapter. The feeds list is also handed to the adapter class through
 * its static setFeeds. Paging uses pageIndex and pageSize, and pageIndex is reset to 0 before
 * every full reload. The comment target chosen in onComment must be set before sendComment runs.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.ixsatra.sports.listener.MatchListener;
import com.ixsatra.sports.adapter.ListViewFeedAdapter;
import com.ixsatra.sports.adapter.ZoomImageAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.bean.Like;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.NonSwipeableViewPager;
import com.ixsatra.sports.widget.TouchImageView;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsCircleActivity extends BaseActivity implements View.OnClickListener {
 
    private TextView titleView;
    private ListView listView;
    private ListViewFeedAdapter feedAdapter;
    private NonSwipeableViewPager bigPager;
    private LinearLayout bigPhotoLayout;
    private ZoomImageAdapter zoomAdapter;
    private ImageView backButton;
    private TextView actionButton;
    private RelativeLayout inputLayout;
    private EditText commentEdit;
    private Button submitButton;
    private PullToRefreshListView refreshListView;
    private List<Feed> feeds = new ArrayList<Feed>();
    private EditText searchEdit;
    /**
     * Index into feeds of the post whose comment box was last opened; the branch that receives a
     * new comment appends it to this post.
     */
    private int currentPosition;
    /**
     * Target post and comment for the next sendComment call. Both are set in onComment and reset
     * to empty after a comment is sent.
     */
    private String feedId;
    private String commentId;
    private String groupName = "群组话题";
    /**
     * Zero-based page number. loadFeeds sends pageIndex * pageSize as the offset, so page 2 with
     * size 10 requests items from offset 20.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private int groupId;
    /**
     * Only ever switched to true, when a feed response reports admin 1, and is then passed to the
     * adapter.
     */
    private boolean isAdmin = false;
    private String keyword = ""; // 搜索关键字

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_circle_layout);
        
        Intent i = getIntent();
        // The intent extras supply the group. A group_type of 1 or 2 replaces the passed
        // group_name with a fixed title. Views are set up and the first page is loaded only when
        // an intent is present.
        if(i != null){
            Bundle b = i.getExtras();
            if(b != null){
                groupName = b.getString("group_name");
                groupId = b.getInt("group_id");
                if(b.getInt("group_type") == 1){
                    groupName = "球队话题";
                }else if(b.getInt("group_type") == 2){
                    groupName = "商会话题";
                }
            }
            initViews();
            this.showLoading();
            this.loadFeeds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Another screen can flag the feed as stale, and the feed is then reloaded from the first
        // page. The flag is cleared when a feed page arrives.
        if(RefreshState.needRefresh()){
            pageIndex = 0;
            this.showLoading();
            loadFeeds();
        }
    }

    private void initViews() {
        actionButton = (TextView) this.findViewById(R.id.btn_action);
        actionButton.setText("发布");
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);
        
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(groupName);
        backButton = (ImageView) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        inputLayout.setVisibility(View.INVISIBLE);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH allows pull-down and pull-up. A short page later narrows this to pull-down only,
        // and loadFeeds restores BOTH.
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts at the first page, and the response replaces the list.
				pageIndex = 0;
				
				loadFeeds();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up advances one page, and the response appends to the list.
				pageIndex++;
				
				loadFeeds();
			}
		});
        listView = refreshListView.getRefreshableView();
        
        // Attached only while the comment box is open (see onComment). The first scroll state
        // change hides the box and keyboard and detaches the listener, so later scrolling does
        // nothing here.
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (inputLayout.getVisibility() == View.VISIBLE) {
                    inputLayout.setVisibility(View.GONE);
                    hideSoftkeboard();
                    listView.setOnScrollListener(null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };

        feedAdapter = new ListViewFeedAdapter(this, listView);
        listView.setAdapter(feedAdapter);
        feedAdapter.setListener(new MatchListener() {
            @Override
            public void onLike(int position) {
                Feed feed = feeds.get(position);
                // The request carries the like state from before the toggle, and the local feed is
                // then flipped at once without waiting for a reply. Example: liked 1 with
                // likeCount 5 sends 1, then becomes liked 0 with count 4, and the current user's
                // entry is dropped from likes.
                ApiClient.doGroupFeedLike(FriendsCircleActivity.this, feed.feedId, feed.liked);
                if(feed.liked == 1){
                    feed.liked = 0;
                    // The guard keeps the count from going below zero.
                    if(feed.likeCount > 0){
                        feed.likeCount--;
                    }
                    // Only the first entry matching the current user is removed.
                    for(int i = 0; i < feed.likes.size(); i++){
                        if(feed.likes.get(i).userId.equals(SharedPrefHelper.getUserId())){
                            feed.likes.remove(i);
                            break;
                        }
                    }
                }else{
                    feed.liked = 1;
                    feed.likeCount++;
                    Like like = new Like();
                    like.userName = SharedPrefHelper.getNickName();
                    like.userId = SharedPrefHelper.getUserId();
                    like.time = "";
                    if(feed.likes == null){
                        feed.likes = new ArrayList<Like>();
                    }
                    feed.likes.add(like);
                }
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComment(int position, String username, String commentId) {
                Feed feed = feeds.get(position);
                // These three values are read later: sendComment uses feedId and commentId, and
                // the comment response uses currentPosition to attach the new comment.
                currentPosition = position;
                feedId = feed.feedId;
                FriendsCircleActivity.this.commentId = commentId;

                inputLayout.setVisibility(View.VISIBLE);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced open and the window resizes so the input row stays above
                // it. setSelection then scrolls the tapped post into view.
                imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                FriendsCircleActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                listView.setOnScrollListener(scrollListener);
                listView.setSelection(position);
                
                // A non-empty username means a reply to that user's comment and is shown in the
                // hint. Otherwise the input is a plain comment.
                if (!TextUtils.isEmpty(username)) {
                    commentEdit.setHint("回复" + username);
                } else {
                    commentEdit.setHint("评论");
                }
            }

            @Override
            public void onPhotoClick(int position, int index) {
                Feed feed = feeds.get(position);
                if(feed.photos != null && !feed.photos.isEmpty()){
                    // Collects the large URL of every photo so the zoom pager can page through all
                    // of them.
                    String[] url = new String[feed.photos.size()];
                    for(int i = 0; i < feed.photos.size(); i++){
                        url[i] = feed.photos.get(i).largeUrl;
                    }
                    bigPhotoLayout.setVisibility(View.VISIBLE);
                    // A new adapter is built each time the viewer opens, and the tap listener
                    // below tears it down again.
                    zoomAdapter = new ZoomImageAdapter(FriendsCircleActivity.this, url);
                    zoomAdapter.setPager(bigPager);
                    bigPager.setAdapter(zoomAdapter);
                    bigPager.setEnabled(true);
                    zoomAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener() {
                        @SuppressWarnings("static-access")
                        @Override
                        public void onPhotoTap(int position, String url) {
                            // A tap closes the overlay, releases the images, removes the pager
                            // views and clears TouchImageView's static zoom flag, so the next open
                            // starts unzoomed.
                            bigPhotoLayout.setVisibility(View.GONE);
                            zoomAdapter.clearLongClickListener();
                            zoomAdapter.releaseAll();
                            bigPager.setEnabled(true);
                            bigPager.removeAllViews();
                            TouchImageView.isZoomed = false;
                        }
                    });
                    zoomAdapter.setLongClickListener(new ShareDetailActivity.OnPhotoLongPressListener() {
                        @Override
                        public void onPhotoLongPress(int position, String url) {
                            confirmSaveImage(url);
                        }
                    });
                    // Set after the adapter is attached so the tapped photo is shown first.
                    bigPager.setCurrentItem(index);
                }
            }

            @Override
            public void onDeleteFeed(int position) {
                final Feed feed = feeds.get(position);
                // The positive button only cancels, and the negative button sends the delete. This
                // handler does not change the local list.
                new AlertDialog.Builder(FriendsCircleActivity.this)
                        .setMessage("确认删除？")
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ApiClient.deleteGroupFeed(FriendsCircleActivity.this, feed.feedId);
                            }
                        }).create().show();
            }

            @Override
            public void onDeleteComment(int position, final String commentId, final int index) {
            	final Feed feed = feeds.get(position);
            	new AlertDialog.Builder(FriendsCircleActivity.this)
            	.setMessage("确认删除该条评论？")
            	.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface arg0, int arg1) {
            			arg0.cancel();
            		}
            	})
            	.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface arg0, int arg1) {
            			// The comment is removed from the local feed before the request is sent.
            			// index is its position in that feed's comments list.
            			feed.commentCount--;
            			feed.comments.remove(index);
            			ApiClient.deleteGroupFeedComment(FriendsCircleActivity.this, feed.feedId, commentId);
            		}
            	}).create().show();
            }

            @Override
            public void onPin(int position) {
                final Feed feed = feeds.get(position);
                // Sends the current isTop value; no local change is made here.
                ApiClient.upGroupFeed(FriendsCircleActivity.this, feed.feedId, feed.isTop);
            }

            @Override
            public void onEdit(int position) {
                // Only an edit flag and the position are passed to the publish screen.
                Bundle b = new Bundle();
                b.putBoolean("is_edit", true);
                b.putInt("position", position);
                UIHelper.startActivity(PublishedActivity.class, b, 0);
            }
        });
        bigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
        bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Resets the items on either side of the selected page, for example pages 3 and 1
                // when page 2 is selected. At page 0 this passes -1.
                zoomAdapter.resetItem(index + 1);
                zoomAdapter.resetItem(index - 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        bigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_photo);
        bigPhotoLayout.setOnClickListener(this);
         // 搜索框
        searchEdit = (EditText) this.findViewById(R.id.et_search);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The equality check matters because loadFeeds writes keyword back into this
                // field. The text then already equals keyword, so that write does not start a
                // second load. Each real change clears the list and requests page 0 with the new
                // keyword.
                if(!s.toString().equals(keyword)){
                    keyword = s.toString();
                    pageIndex = 0;
                    feeds.clear();
                    feedAdapter.notifyDataSetChanged();
                    loadFeeds();
                    // Moves the caret to the end after loadFeeds has reset the text.
                    searchEdit.setSelection(s.length());
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchEdit.addTextChangedListener(tw);
    }
    
    private void loadFeeds() {
         // Normalises a missing or empty keyword to an empty string before it is sent.
         if(StringUtils.isEmpty(keyword)){
             keyword = "";
         }
         
         // Restores pull-up paging for every request; the response narrows it again on a short
         // page.
         refreshListView.setMode(StateModeInfo.Mode.BOTH);
         searchEdit.setText(keyword);
         
        // The offset is pageIndex * pageSize: page 0 gives 0 and page 3 gives 30, and each request
        // asks for 10 items.
        ApiClient.getGroupFeedList(FriendsCircleActivity.this, groupId, pageIndex * pageSize, pageSize, keyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Empties the list held by the adapter class before leaving, as the back-key path also
            // does.
            ListViewFeedAdapter.setFeeds(new ArrayList<Feed>());
            AppManager.getInstance().finishActivity(this);
            break;
        case R.id.btn_submit:
            sendComment();
            break;
        case R.id.btn_action: {
            Bundle b = new Bundle();
            b.putInt("group_id", groupId);
            // Request code 1 is matched in onActivityResult, which reloads the feed after
            // publishing.
            UIHelper.startActivityForResult(this, PublishedActivity.class, b, 1);
            break;
        }
        default:
            break;
        }
    }

    private void sendComment() {
        String comment = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            int commentLen = comment.length();
            // Comments over 200 characters are rejected with a toast and stay in the box. Empty
            // input does nothing.
            if(commentLen > 200){
                Toast.makeText(FriendsCircleActivity.this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
                return;
            }
            ApiClient.addGroupFeedComment(FriendsCircleActivity.this, comment, feedId, commentId);
            // After sending, the box is cleared and the stored target is reset.
            commentEdit.setText("");
            commentEdit.setHint("写评论");
            commentId = "";
            feedId = "";
            hideSoftkeboard();
        }
    }

    AbsListView.OnScrollListener scrollListener;

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestCode()) {
        case 161:
        	// The spinner stops and the stale flag clears before parsing, so both happen even when
        	// the response holds no feeds.
        	refreshListView.onRefreshComplete();
        	RefreshState.setNeedRefresh(false);
            JSONObject responseData = (JSONObject) request.getData();
            if(responseData != null){
                if(responseData.has("admin")){
                    int admin = responseData.optInt("admin");
                    if(1 == admin){
                        isAdmin = true;
                        feedAdapter.setAdmin(isAdmin);
                    }
                }
            }
            
            List<Feed> temp = Feed.praseList(responseData);
            
            if (temp != null && !temp.isEmpty()) {
                // 每页显示10条,如果少与10条说明已加入经最后一页
            	if(temp.size() < 10){
            		// A page shorter than 10 is taken as the last one. For example, 7 items switch
            		// to pull-down only, so pull-up stops asking for more.
            		refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
            	}
            	
                // Page 0 replaces the list, and later pages append to it. A full page 0 followed
                // by 10 items on page 1 leaves 20 feeds.
                if(pageIndex == 0){
                    feeds = temp;
                }else{
                    for(Feed f : temp){
                        feeds.add(f);
                    }
                }
                
                ListViewFeedAdapter.setFeeds(feeds);
                feedAdapter.notifyDataSetChanged();
            } else {
                // An empty page 0 clears the list, for example after a search with no matches. An
                // empty later page keeps what is shown and disables pull-up.
                if (pageIndex == 0) {
                    feeds.clear();
                    ListViewFeedAdapter.setFeeds(feeds);
                }else{
                    ListViewFeedAdapter.setFeeds(feeds);
                }
                
                feedAdapter.notifyDataSetChanged();
                refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
            }
            break;
        case 162:
        	// Reloads from the first page.
        	pageIndex = 0;
            loadFeeds();
            break;
        case 165: {
            JSONObject object = request.getData();
            if (object != null) {
                Comment comment = Comment.prase(object.optJSONObject("comment"));
                if (comment != null) {
                    // Adds the returned comment to the post chosen in onComment, creating its list
                    // if needed, and closes the input row.
                    List<Comment> comments = feeds.get(currentPosition).comments;
                    if (comments == null) {
                        comments = new ArrayList<Comment>();
                        feeds.get(currentPosition).comments = comments;
                    }
                    comments.add(comment);
                    feedAdapter.notifyDataSetChanged();
                    inputLayout.setVisibility(View.GONE);
                }
            }
            break;
        }
        case 166:
        	feedAdapter.notifyDataSetChanged();
            break;
        case 168:
        	Toast.makeText(FriendsCircleActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
        	// Confirms with a toast, then reloads from the first page.
        	pageIndex = 0;
            loadFeeds();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press closes the photo overlay if it is open. Otherwise it clears the
            // adapter-held list and finishes. Either way the key is consumed; repeats are ignored.
            if(bigPhotoLayout.getVisibility() == View.VISIBLE){
                bigPhotoLayout.setVisibility(View.GONE);
            }else{
                ListViewFeedAdapter.setFeeds(new ArrayList<Feed>());
                AppManager.getInstance().finishActivity(this);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Matches the publish screen started with request code 1 and reloads from page 0 when it
        // reports success.
        if(resultCode == RESULT_OK && requestCode == 1){
            pageIndex = 0;
            loadFeeds();
        }
    }
    
    
    private void confirmSaveImage(final String imageUrl){
        new AlertDialog.Builder(this)
        .setMessage("保存图片？")
        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        })
        .setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
               // Shows a loading indicator and downloads the image in the background; saveHandler
               // dismisses the indicator.
               showNetLoading();
               new ImageSaveTask().execute(imageUrl);
            }
        }).create().show();
        
    }


    /**
     * Receives results from ImageSaveTask's worker thread. It is created with the activity on the
     * main thread, so its messages run there. what 1 shows a success toast if the activity is not
     * finishing; what 2 only hides the loading indicator.
     */
    private Handler saveHandler = new Handler(){     
        @Override
        public void handleMessage(Message msg) {
           switch(msg.what){
           case 1:
               if(FriendsCircleActivity.this != null && !FriendsCircleActivity.this.isFinishing()){
                   Toast.makeText(FriendsCircleActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
               }
               dismissNetLoading();
               break;
           case 2:
               dismissNetLoading();
               break;
           default:
               break;
           }
        }
    };
 
       
    @Override
    public void onDestroy() {
        // Releases the zoom images if the photo viewer was ever opened.
        if(zoomAdapter != null){
            zoomAdapter.releaseAll();
        }
        super.onDestroy();
    }
    
    /**
     * Runs saveImage off the main thread and returns the URL. The outcome is reported through
     * saveHandler rather than onPostExecute.
     */
    class ImageSaveTask extends AsyncTask<String, Integer, String> {
        
        private String currentUrl;
        @Override
        public String doInBackground(String... url) {
            return saveImage(url);
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Downloads the image, saves it as a JPEG at quality 100 under a random UUID name, and
         * asks the media scanner to index the file. On an IOException a failure message is sent
         * instead, so the success toast is not shown.
         */
        public String saveImage(String... url) {
            currentUrl = url[0];
            InputStream is = null;
            try {
                URL imageUrl = new URL(currentUrl);
                is = imageUrl.openStream();
                Bitmap mBitmap = BitmapFactory.decodeStream(is);
                if (mBitmap == null) {
                    // A failed decode is sent down the same failure path as a network error.
                    throw new IOException("Image could not be decoded");
                }
                String imgName = Tool.getUUID();
                BitmapUtil.saveBmpToSd(mBitmap, imgName + ".jpg", 100);
                scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + imgName + ".jpg");
                // Success is reported before the bitmap is recycled.
                FriendsCircleActivity.this.saveHandler.sendEmptyMessage(1);
                mBitmap.recycle();
            } catch (IOException e) {
                FriendsCircleActivity.this.saveHandler.sendEmptyMessage(2);
            } finally {
                // The stream is closed whether or not the save worked, and a close error is
                // ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            return currentUrl;
        }
    }
}
