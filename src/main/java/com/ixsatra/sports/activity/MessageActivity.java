/*
 * Shows one group's feed posts in a paged, pull-to-refresh list and handles likes, comments,
 * pinning, editing, deleting, a full-screen photo viewer and saving photos. loadFeeds asks
 * ApiClient for one page at offset pageSize * pageIndex. The answers arrive in parseResponse by
 * request code, which replaces or extends feeds and passes the list to the adapter's class-level
 * setFeeds. The adapter's MatchListener callbacks change Feed objects in feeds directly and send
 * the matching API call. onComment stores the target feed, which submitComment and the comment
 * response then use. A long press in the viewer leads to confirmSaveImage, then ImageSaveTask, and
 * the task reports back through handler messages 1 and 2.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.ixsatra.sports.adapter.ListViewFeedAdapter;
import com.ixsatra.sports.adapter.ZoomImageAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.bean.Like;
import com.ixsatra.sports.listener.MatchListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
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

/**
 * parseResponse, overridden from BaseActivity, is where this class handles ApiResponse objects by
 * their request code. Clicks from every registered view come to the single onClick below.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private TextView actionButton;

    private ListView listView;

    private PullToRefreshListView refreshListView;
    private ListViewFeedAdapter feedAdapter;

    private NonSwipeableViewPager bigPager;
    private LinearLayout bigPhotoLayout;
    private ZoomImageAdapter zoomAdapter;

    private RelativeLayout inputLayout;
    private EditText commentEdit;
    private Button submitButton;

    /**
     * currentFeedId, replyCommentId and feedPosition are set together in onComment. submitComment
     * clears only the two ids, so feedPosition is still set when the comment response arrives and
     * picks the feed to extend.
     */
    private String currentFeedId;
    private String replyCommentId;
    private int feedPosition;

    /**
     * A page-0 result replaces this reference with the parsed list, while later pages are appended
     * to it. The callbacks edit Feed objects inside it and then call notifyDataSetChanged.
     */
    private List<Feed> feeds = new ArrayList<>();

    /**
     * This default is overwritten whenever the launching intent has extras. A missing "group_id"
     * key then gives 0, because Bundle.getInt defaults to 0.
     */
    private int groupId = 7;

    private String groupName="信息栏";

    /**
     * Zero-based page number. The request offset is pageSize * pageIndex, so page 2 asks for items
     * from offset 20, 10 at a time.
     */
    private int pageIndex = 0;

    private int pageSize = 10;

    /**
     * Only ever set to true, by a list response with "admin" equal to 1. It is never reset while
     * the activity lives.
     */
    private boolean isAdmin = false;

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread. This
     * lets ImageSaveTask post results from its background thread and still show Toasts and dismiss
     * the loading indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The Toast is skipped once the activity is finishing, but dismissNetLoading
                    // still runs, so the indicator shown by confirmSaveImage is always hidden.
                    if (MessageActivity.this != null && !isFinishing())
                        Toast.makeText(MessageActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
                    dismissNetLoading();
                    break;
                case 2:
                    if (!isFinishing())
                        Toast.makeText(MessageActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
                    dismissNetLoading();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_layout);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // A missing "group_name" key gives null here. group_type 1 or 2 then replaces the
                // title with a fixed label, and any other value keeps the passed name.
                groupName = bundle.getString("group_name");
                groupId = bundle.getInt("group_id");
                if (bundle.getInt("group_type") == 1)
                    groupName = "球队话题";
                else if (bundle.getInt("group_type") == 2)
                    groupName = "商会话题";
            }
            // This method binds the views and listeners; it must run before
            // loadFeeds because the response handler uses refreshListView and feedAdapter.
            initViews();
            showLoading();
            loadFeeds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared by the 161 handler in parseResponse. Here it forces a reload from
        // page 0 when the screen comes back.
        if (RefreshState.isRefreshNeeded()) {
            pageIndex = 0;
            showLoading();
            loadFeeds();
        }

        // setFeeds is called on the adapter class rather than on feedAdapter, so the current list
        // is registered again on every resume, but only when it is non-empty.
        if (!feeds.isEmpty())
            ListViewFeedAdapter.setFeeds(feeds);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen closes an open comment input the same way a scroll does: it hides the
        // input, detaches the one-shot scroll listener and hides the keyboard.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
            listView.setOnScrollListener(null);
            hideSoftkeboard();
        }
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        // Only role 1 sees the publish button. Other roles get INVISIBLE, which keeps its layout
        // space. The back button is also hidden right below.
        if (SharedPrefHelper.getRole() == 1) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("发布");
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
        actionButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(groupName);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.INVISIBLE);

        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        // Starts INVISIBLE but is later hidden with GONE. Every check compares only against
        // VISIBLE, so both count as closed.
        inputLayout.setVisibility(View.INVISIBLE);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // listview init
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH allows pull-down to reload page 0 and pull-up to fetch the next page. loadFeeds
        // sets BOTH again on each request, and parseResponse narrows it to pull-down only when a
        // page comes back short or empty.
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        refreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageIndex = 0;
                loadFeeds();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pageIndex++;
                loadFeeds();
            }
        });
        listView = refreshListView.getRefreshableView();
        // Attached only while the comment input is open, by onComment. The first scroll-state
        // change closes the input and detaches this listener, so it acts once per opening.
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (inputLayout.getVisibility() == View.VISIBLE) {
                    inputLayout.setVisibility(View.GONE);
                    listView.setOnScrollListener(null);
                    hideSoftkeboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        };
        feedAdapter = new ListViewFeedAdapter(this, listView);
        listView.setAdapter(feedAdapter);
        feedAdapter.setListener(new MatchListener() {
            @Override
            public void onLike(int position) {
                // The position from the adapter is checked against feeds.size() so that a stale
                // index after a reload does nothing.
                if (position < feeds.size()) {
                    Feed feed = feeds.get(position);
                    // The request is sent with the liked value from before the toggle, and the
                    // local state is flipped at once without waiting for a reply.
                    ApiClient.doGroupFeedLike(MessageActivity.this, feed.feedId, feed.liked);
                    if (feed.liked == 1) {
                        feed.liked = 0;
                        // The count is not allowed to go below zero. Only the first Like whose
                        // userId matches the current user is removed.
                        if (feed.likeCount > 0)
                            feed.likeCount--;
                        for (int i = 0; i < feed.likes.size(); i++)
                            if (feed.likes.get(i).userId.equals(SharedPrefHelper.getUserId())) {
                                feed.likes.remove(i);
                                break;
                            }
                    } else {
                        feed.liked = 1;
                        feed.likeCount++;
                        Like like = new Like();
                        like.userName = SharedPrefHelper.getNickName();
                        like.userId = SharedPrefHelper.getUserId();
                        like.time = "";
                        if (feed.likes == null)
                            feed.likes = new ArrayList<>();
                        feed.likes.add(like);
                    }

                    feedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEdit(int position) {
                if (position < feeds.size()) {
                    Bundle bundle = new Bundle();
                    // Only the flag and the list position are passed to PublishedActivity, not the
                    // Feed itself.
                    bundle.putBoolean("is_edit",true);
                    bundle.putInt("position",position);
                    UIHelper.startActivity(PublishedActivity.class, bundle, 0);
                }
            }

            @Override
            public void onPin(int position) {
                if (position < feeds.size()) {
                    Feed feed = feeds.get(position);
                    // Sends the feed's current isTop value. The local Feed is not changed here.
                    ApiClient.upGroupFeed(MessageActivity.this, feed.feedId, feed.isTop);
                }
            }

            @Override
            public void onDeleteFeed(int position) {
                if (position < feeds.size()) {
                    final Feed feed = feeds.get(position);
                    // The positive button carries the cancel label and only closes the dialog. The
                    // negative button, labelled as confirm, sends the delete. The captured Feed is
                    // used, so the delete targets that feedId even if feeds is replaced while the
                    // dialog is open.
                    new AlertDialog.Builder(MessageActivity.this)
                            .setMessage("确认删除？")
                            .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApiClient.deleteGroupFeed(MessageActivity.this, feed.feedId);
                                }
                            }).create().show();
                }
            }

            @Override
            public void onComment(int position, String userName, String commentId) {
                if (position < feeds.size()) {
                    // These three fields are read later by submitComment and by the 165 response.
                    // commentId is empty or null for a new top-level comment.
                    feedPosition = position;
                    Feed feed = feeds.get(position);
                    currentFeedId = feed.feedId;
                    replyCommentId = commentId;
                    inputLayout.setVisibility(View.VISIBLE);
                    commentEdit.setFocusableInTouchMode(true);
                    commentEdit.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) commentEdit
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                    // ADJUST_RESIZE shrinks the window above the keyboard, and setSelection then
                    // scrolls the tapped feed into view.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    listView.setOnScrollListener(scrollListener);
                    listView.setSelection(position);
                    // A non-empty userName means a reply to that user's comment, and the hint
                    // names them. Otherwise it is a plain comment.
                    if (!TextUtils.isEmpty(userName))
                        commentEdit.setHint("回复" + userName);
                    else
                        commentEdit.setHint("评论");
                }
            }

            @Override
            public void onDeleteComment(int position, final String commentId, final int index) {
                if (position < feeds.size()) {
                    final Feed feed = feeds.get(position);
                    new AlertDialog.Builder(MessageActivity.this)
                            .setMessage("确认删除该条评论？")
                            .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The comment is removed locally before the API call, with no
                                    // wait for the result. index must be the comment's position in
                                    // feed.comments as reported by the adapter.
                                    feed.commentCount--;
                                    feed.comments.remove(index);
                                    ApiClient.deleteGroupFeedComment(MessageActivity.this, feed.feedId, commentId);
                                }
                            }).create().show();
                }
            }

            @Override
            public void onPhotoClick(int position, int index) {
                if (position < feeds.size()) {
                    Feed feed = feeds.get(position);
                    if (null != feed.photos && !feed.photos.isEmpty()) {
                        // The URLs keep the order of feed.photos, so the tapped photo's index is
                        // also its pager page, which setCurrentItem opens after the adapter is
                        // set.
                        String[] url = new String[feed.photos.size()];
                        for (int i = 0; i < feed.photos.size(); i++)
                            url[i] = feed.photos.get(i).largeUrl;
                        bigPhotoLayout.setVisibility(View.VISIBLE);
                        zoomAdapter = new ZoomImageAdapter(MessageActivity.this, url);
                        zoomAdapter.setPager(bigPager);
                        bigPager.setAdapter(zoomAdapter);
                        bigPager.setEnabled(true);
                        zoomAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener() {
                            @Override
                            public void onPhotoTap(int index, String url) {
                                // A single tap closes the viewer, releases the adapter's images,
                                // clears its pages and resets the static zoom flag before the next
                                // opening.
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
                            public void onPhotoLongPress(int index, String url) {
                                confirmSaveImage(url);
                            }
                        });
                        bigPager.setCurrentItem(index);
                    }
                }
            }
        });

        bigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
        bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Only the two neighbours of the new page are reset. At the first or last page, -1
                // or the page count is passed to resetItem unchanged.
                zoomAdapter.resetItem(index + 1);
                zoomAdapter.resetItem(index - 1);
            }

        });
        bigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_photo);
        bigPhotoLayout.setOnClickListener(this);

        // btn_phone opens the dialer with NavigateActivity.helpPhone already filled in via
        // ACTION_DIAL, which does not place the call. btn_help opens FriendsCircleActivity for
        // group 9.
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
    }

    /**
     * Package-visible field that is assigned in initViews and attached or detached as the comment
     * input opens and closes.
     */
    AbsListView.OnScrollListener scrollListener;

    private void loadFeeds() {
        refreshListView.setMode(StateModeInfo.Mode.BOTH);
        // Example: pageIndex 3 with pageSize 10 requests 10 items starting at offset 30. The empty
        // last argument is passed to the API as is.
        ApiClient.getGroupFeedList(this, groupId, pageSize * pageIndex, pageSize, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
            case R.id.btn_submit:
                submitComment();
                break;
            case R.id.btn_action:
                Bundle bundle = new Bundle();
                bundle.putInt("group_id", groupId);
                // Request code 1 matches the only case handled in onActivityResult, which reloads
                // page 0 after RESULT_OK.
                UIHelper.startActivityForResult(this, PublishedActivity.class, bundle, 1);
                break;
            case R.id.btn_phone:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + NavigateActivity.helpPhone);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.btn_help:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("group_id", 9);
                bundle1.putString("group_name","求助");
                UIHelper.startActivity(FriendsCircleActivity.class,bundle1,0);
                break;
        }
    }

    /**
     * Empty text does nothing at all. Text longer than 200 chars, counted as UTF-16 units by
     * String.length, shows a Toast and is kept for editing.
     */
    private void submitComment() {
        String comment = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            if(comment.length() > 200) {
                Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
                return;
            }
            // The input panel stays visible after sending. Only the 165 response hides it, once
            // the server returns a comment that can be parsed.
            ApiClient.addGroupFeedComment(this, comment, currentFeedId, replyCommentId);
            commentEdit.setText("");
            commentEdit.setHint("写评论");
            // The reply target and the feed are cleared after sending, so the next submit needs a
            // new onComment.
            replyCommentId = "";
            currentFeedId = "";
            hideSoftkeboard();
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestCode()) {
            // feed list loaded
            case 161: {
                // The pull animation is always ended first, even when the response has no JSON.
                refreshListView.onRefreshComplete();
                RefreshState.setRefreshNeeded(false);
                JSONObject jsonObject = request.getJsonData();
                if (null != jsonObject) {
                    if (jsonObject.has("admin") && 1 == jsonObject.optInt("admin")) {
                        isAdmin = true;
                        feedAdapter.setAdmin(isAdmin);
                    }
                }
                List<Feed> tempList = Feed.praseList(jsonObject);
                if (null != tempList && !tempList.isEmpty()) {
                    // The literal 10 matches pageSize. A page shorter than that is taken as the
                    // last one, so with 7 items pull-up is turned off.
                    if (tempList.size() < 10)
                        refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    // Page 0 replaces the list object itself, so setFeeds must be called again
                    // with the new reference.
                    if (pageIndex == 0)
                        feeds = tempList;
                    else
                        for (Feed info : tempList)
                            feeds.add(info);
                    ListViewFeedAdapter.setFeeds(feeds);
                    feedAdapter.notifyDataSetChanged();
                } else {
                    // An empty page 0 empties the list. An empty later page keeps the loaded feeds
                    // and only turns off pull-up.
                    if (pageIndex == 0) {
                        feeds.clear();
                        ListViewFeedAdapter.setFeeds(feeds);
                    }else {
                        ListViewFeedAdapter.setFeeds(feeds);
                    }
                    feedAdapter.notifyDataSetChanged();
                    refreshListView.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
            }
            break;
            // 162 only restarts from page 0.
            case 162:
                pageIndex = 0;
                loadFeeds();
                break;
            // comment added
            case 165: {
                JSONObject response = request.getJsonData();
                if (null != response) {
                    Comment comment = Comment.prase(response.optJSONObject("comment"));
                    if (null != comment) {
                        // Uses feedPosition stored by onComment to find which feed gets the new
                        // comment. A null comments list is created on first use.
                        List<Comment> list = feeds.get(feedPosition).comments;
                        if (null == list) {
                            list = new ArrayList<>();
                            feeds.get(feedPosition).comments = list;
                        }
                        list.add(comment);
                        feedAdapter.notifyDataSetChanged();
                        inputLayout.setVisibility(View.GONE);
                    }
                }
            }
            break;
            // 166 only redraws from the local data, which the callbacks have already changed.
            case 166:
                feedAdapter.notifyDataSetChanged();
                break;
            // 168 shows a success Toast and reloads from page 0.
            case 168:
                Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
                pageIndex = 0;
                loadFeeds();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 means only the first press counts while the key is held. Returning true
        // consumes the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The photo viewer is closed first if it is open, and the screen exits only when it is
            // already closed.
            if (null != bigPhotoLayout && bigPhotoLayout.getVisibility() == View.VISIBLE)
                bigPhotoLayout.setVisibility(View.INVISIBLE);
            else
                UIHelper.Exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Only request code 1 is acted on.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    // After a successful publish, the list reloads from page 0.
                    pageIndex = 0;
                    loadFeeds();
                    break;
            }
        }
    }

    private void confirmSaveImage(final String url) {
        // Same button layout as the delete dialogs: the negative button confirms. showNetLoading
        // runs before the task starts, and the task's handler message hides it again.
        new AlertDialog.Builder(this)
                .setMessage("保存图片？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNetLoading();
                        new ImageSaveTask().execute(url);
                    }
                }).create().show();

    }

    @Override
    public void onDestroy() {
        // zoomAdapter stays null until a photo has been opened for the first time.
        if (null != zoomAdapter)
            zoomAdapter.releaseAll();
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so the task uses this activity's handler to report success (1)
     * or failure (2) back to the main thread.
     */
    class ImageSaveTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private String imageUrl;

        /**
         * Opens the URL, decodes the stream to a bitmap and saves it as a JPEG at quality 100
         * under a random UUID name. A stream that does not decode gives null, which is turned into
         * an IOException so it is reported as failure.
         */
        public String downloadImage(String... paths) {
            imageUrl = paths[0];
            InputStream in = null;
            try {
                URL url = new URL(imageUrl);
                in = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null)
                    throw new IOException();
                String name = Tool.getUUID();
                BitmapUtil.saveBmpToSd(bitmap, name + ".jpg", 100);
                // The media scan is given a path inside a ".nomedia" folder under the public DCIM
                // directory, using the same file name that was just saved.
                scanMediaFile(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getPath()
                        + "/.nomedia/" + name + ".jpg");
                // Success is reported before the bitmap is recycled. The finally block closes the
                // stream on every path and ignores errors while closing.
                handler.sendEmptyMessage(1);
                bitmap.recycle();
            } catch (IOException e) {
                handler.sendEmptyMessage(2);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return imageUrl;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the AsyncTask worker thread, so all UI feedback goes through handler rather
            // than through onPostExecute.
            return downloadImage(params);
        }
    }

}
