/*
 * Shows a group page with two tabs: a web view that loads the club URL from the launching intent,
 * and a paged, searchable, pull-to-refresh feed list whose items can be liked, commented on,
 * deleted, pinned and edited. Feed pages are requested through ApiClient with an offset of
 * pageIndex times pageSize. Results come back through parseResponse, keyed by request type, which
 * replaces or extends the shared feeds list and hands it to ListViewFeedAdapter. Likes change the
 * local Feed at once, while other actions wait for a response to update or reload the list. A
 * full-screen pager shows a feed's photos, and a long press saves one through a background task
 * that reports to handler9.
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
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.bean.Like;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.listener.MatchListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.CommonTabLayout;
import com.ixsatra.sports.widget.NonSwipeableViewPager;
import com.ixsatra.sports.widget.ProgressWebView;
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
 * A single onClick dispatches on view id for the header buttons, the share menu items, the submit
 * button and the photo overlay. The adapter's MatchListener callbacks, defined in initViews,
 * handle the per-feed actions.
 */
public class QiuchangActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btnBack;
    private TextView btnShare;
    private EditText etComment;
    private Button btnSubmit;
    private PullToRefreshListView pullRefreshList;
    private RelativeLayout inputLayout;
    private ListView listView;
    /**
     * ListViewFeedAdapter receives this list through its static setFeeds. A first-page load
     * replaces this field with a new list, so setFeeds must be called again after every
     * reassignment, as parseResponse does.
     */
    private List<Feed> feeds = new ArrayList<>();
    private ListViewFeedAdapter feedAdapter;
    private int groupId;
    /**
     * Set when the comment box is opened for a feed and sent with the next submitComment; both are
     * reset to empty strings after each submit.
     */
    private String replyFeedId, replyCommentId;
    /**
     * Index into feeds of the feed being commented on; the type 165 response appends the new
     * comment to the feed at this index.
     */
    private int selectedPosition;
    private String groupName, defaultTitle = "群组话题";
    private ProgressWebView webView;
    private RelativeLayout menuPanel;
    /**
     * Pages count from 0 and the request offset is pageIndex * pageSize, so page 2 asks for items
     * starting at 20. parseResponse tests batch size against a literal 10, which equals pageSize.
     */
    private int pageIndex = 0, pageSize = 10;
    /**
     * Set to true once a response carries admin == 1 and never set back to false here.
     */
    private boolean isAdmin = false;
    /**
     * onTextChanged compares the search box text against this value, so loadFeeds writing the same
     * text back into the box does not start a second request.
     */
    private String searchKeyword = "";
    private EditText etSearch;
    private String clubUrl;
    private NonSwipeableViewPager bigPager;
    private LinearLayout llBigPhoto;
    private ZoomImageAdapter zoomAdapter;
    private TextView btnAction;
    private CommonTabLayout tabLayout;
    /**
     * Index 0 is overwritten with the group name from the intent before the tab layout reads the
     * array; tab 0 shows the web view and tab 1 the feed list.
     */
    private String[] tabTitles = {"攻略", "分享"};
    private int currentTab = 0;
    /**
     * Attached only while the comment input is open; the first scroll state change hides the input
     * and keyboard and detaches the listener, so it fires once per opening.
     */
    AbsListView.OnScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiuchang_layout);
        Intent intent = getIntent();
        // The extras are read before initViews because initViews loads clubUrl and passes
        // tabTitles to the tab layout. Bundle.getString returns null and getInt returns 0 when a
        // key is absent.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                defaultTitle = bundle.getString("group_name");
                groupName = defaultTitle;
                tabTitles[0] = groupName;
                groupId = bundle.getInt("group_id");
                clubUrl = bundle.getString("club_url");
            }
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // RefreshState is a shared flag; the type 161 response clears it, so a pending refresh
        // reloads page 0 only once when the activity returns to the foreground.
        if (RefreshState.needRefresh()) {
            pageIndex = 0;
            showLoading();
            loadFeeds();
        }
    }

    private void initViews() {
        btnAction = (TextView) findViewById(R.id.btn_action);
        btnAction.setText("发布");
        // Stays hidden until switchTab selects the feed tab.
        btnAction.setVisibility(View.GONE);
        btnAction.setOnClickListener(this);

        btnShare = (TextView) findViewById(R.id.btn_share);
        btnShare.setVisibility(View.VISIBLE);
        btnShare.setOnClickListener(this);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        inputLayout.setVisibility(View.INVISIBLE);
        etComment = (EditText) findViewById(R.id.et_comment);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
        // parseResponse narrows this to pull-down only when a page comes back short, and each
        // loadFeeds call restores BOTH.
        pullRefreshList.setMode(StateModeInfo.Mode.BOTH);
        pullRefreshList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageIndex = 0;
                loadFeeds();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The index is advanced before the request, so the response sees a nonzero
                // pageIndex and appends instead of replacing.
                pageIndex += 1;
                loadFeeds();
            }
        });
        listView = pullRefreshList.getRefreshableView();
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        feedAdapter = new ListViewFeedAdapter(this, listView);
        listView.setAdapter(feedAdapter);
        feedAdapter.setListener(new MatchListener() {
            @Override
            public void onLike(int position) {//点赞
                // The request carries the feed's liked flag as it was before the toggle, then
                // local state flips right away. Unliking lowers likeCount without going below zero
                // and removes the first Like whose userId matches the current user. Liking adds a
                // Like for the current user with an empty time and creates the list if it is null.
                final Feed feed = feeds.get(position);
                ApiClient.doGroupFeedLike(QiuchangActivity.this, feed.feedId, feed.liked);
                if (feed.liked == 1) {
                    feed.liked = 0;
                    if (feed.likeCount > 0) {
                        feed.likeCount--;
                    }
                    for (int i = 0; i < feed.likes.size(); i++) {
                        if (feed.likes.get(i).userId.equals(SharedPrefHelper.getUserId())) {
                            feed.likes.remove(i);
                            break;
                        }
                    }
                } else {
                    feed.liked = 1;
                    feed.likeCount++;
                    Like like = new Like();
                    like.userName = SharedPrefHelper.getNickName();
                    like.userId = SharedPrefHelper.getUserId();
                    like.time = "";
                    if (feed.likes == null) {
                        feed.likes = new ArrayList<>();
                    }
                    feed.likes.add(like);
                }
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComment(int position, String username, String commentId) {//评论
                final Feed feed = feeds.get(position);
                // Stores the position and ids for submitComment and the type 165 response, then
                // shows and focuses the input and asks for the soft keyboard. ADJUST_RESIZE
                // shrinks the window so the input stays above the keyboard, and the scroll
                // listener is attached so scrolling closes it again. The hint names the user being
                // replied to when one is given.
                selectedPosition = position;
                replyFeedId = feed.feedId;
                replyCommentId = commentId;
                inputLayout.setVisibility(View.VISIBLE);
                etComment.setFocusableInTouchMode(true);
                etComment.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etComment, 2);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                listView.setOnScrollListener(scrollListener);
                listView.setSelection(position);
                if (!TextUtils.isEmpty(username)) {
                    etComment.setHint("回复" + username);
                } else {
                    etComment.setHint("评论");
                }
            }

            @Override
            public void onPhotoClick(int position, int index) {//查看相册
                final Feed feed = feeds.get(position);
                // Nothing happens for a feed without photos. Otherwise the large URLs of all its
                // photos feed a new ZoomImageAdapter and the pager jumps to the tapped index.
                // Tapping a photo hides the overlay, releases the adapter's resources, removes the
                // pager's views and resets the static zoom flag on TouchImageView.
                if (feed.photos != null && !feed.photos.isEmpty()) {
                    String[] url = new String[feed.photos.size()];
                    for (int i = 0; i < feed.photos.size(); i++) {
                        url[i] = feed.photos.get(i).largeUrl;
                    }
                    llBigPhoto.setVisibility(View.VISIBLE);
                    zoomAdapter = new ZoomImageAdapter(QiuchangActivity.this, url);
                    zoomAdapter.setPager(bigPager);
                    bigPager.setAdapter(zoomAdapter);
                    bigPager.setEnabled(true);
                    zoomAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(int key, String url) {
                            llBigPhoto.setVisibility(View.GONE);
                            zoomAdapter.clearLongClickListener();
                            zoomAdapter.releaseAll();
                            bigPager.setEnabled(true);
                            bigPager.removeAllViews();
                            TouchImageView.isZoomed = false;
                        }
                    });
                    zoomAdapter.setLongClickListener(new ShareDetailActivity.OnPhotoLongPressListener() {
                        @Override
                        public void onPhotoLongPress(int key, String url) {
                            showSaveImageDialog(url);
                        }
                    });
                    bigPager.setCurrentItem(index);
                }
            }

            @Override
            public void onDeleteFeed(int position) {//删除我的话题
                final Feed feed = feeds.get(position);

                // The positive button carries the cancel label and the negative button confirms.
                // The delete request is sent only on confirm, and the local list is left unchanged
                // here.
                new AlertDialog.Builder(QiuchangActivity.this)
                        .setMessage("确认删除？")
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ApiClient.deleteGroupFeed(QiuchangActivity.this, feed.feedId);
                    }
                }).create().show();
            }

            @Override
            public void onDeleteComment(int position, String commentId, int index) {//删除我的评论
                final Feed feed = feeds.get(position);
                new AlertDialog.Builder(QiuchangActivity.this)
                        .setMessage("确认删除该条评论？")
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The comment is removed from the local feed by index and the count
                        // lowered before the request is sent. This handler does not notify the
                        // adapter itself.
                        feed.commentCount--;
                        feed.comments.remove(index);
                        ApiClient.deleteGroupFeedComment(QiuchangActivity.this, feed.feedId, commentId);
                    }
                }).create().show();
            }

            @Override
            public void onPin(int position) {//置顶
                Feed feed = feeds.get(position);
                // Sends the feed's current isTop value; nothing changes locally until a response
                // arrives.
                ApiClient.upGroupFeed(QiuchangActivity.this, feed.feedId, feed.isTop);
            }

            @Override
            public void onEdit(int position) {//编辑我的话题
                // Only the edit flag and the list position are passed; no feed data goes into the
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_edit", true);
                bundle.putInt("position", position);
                UIHelper.startActivity(PublishedActivity.class, bundle, 0);
            }
        });

        bigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
        bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Calls resetItem on the pages on either side of the selected one: selecting page
                // 2 resets pages 3 and 1, and selecting page 0 passes 1 and -1.
                zoomAdapter.resetItem(position + 1);
                zoomAdapter.resetItem(position - 1);
            }

        });

        llBigPhoto = (LinearLayout) findViewById(R.id.ll_big_photo);
        llBigPhoto.setOnClickListener(this);

        etSearch = (EditText) findViewById(R.id.et_search);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A changed keyword resets to page 0, empties the list and reloads. Because
                // loadFeeds rewrites the box with setText, the cursor is moved back to the end
                // afterwards.
                if (!s.toString().equals(searchKeyword)) {
                    searchKeyword = s.toString();
                    pageIndex = 0;
                    feeds.clear();
                    feedAdapter.notifyDataSetChanged();
                    loadFeeds();
                    etSearch.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etSearch.addTextChangedListener(textWatcher);
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_publish);
        tabLayout.setTabTitles(tabTitles);
        tabLayout.setItemListener(new ItemListener() {
            @Override
            public void onSelected(int position) {
                switchTab(position);
            }
        });
        menuPanel = (RelativeLayout) findViewById(R.id.menu_panel);
        menuPanel.findViewById(R.id.web_copy).setOnClickListener(this);
        menuPanel.findViewById(R.id.web_weixin_friend).setOnClickListener(this);
        menuPanel.findViewById(R.id.web_weixin_timeline).setOnClickListener(this);
        menuPanel.setOnClickListener(this);

        webView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport together with overview mode fits the page to the screen width. JavaScript
        // may run and open windows, and pinch zoom works while the on-screen zoom buttons stay
        // hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        WebChromeClient wvcc = new WebChromeClient() {// 标题改变
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces groupName, which is the title used when sharing; until a
                // title arrives, the group name from the intent is used.
                groupName = title;
            }
        };
        webView.setWebChromeClient(wvcc);

        PageWebViewClient webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(clubUrl);
    }

    /**
     * Tab 0 shows the web view and share button. Any other tab hides them, shows the publish
     * action and closes the share menu. Feeds load lazily, only when that tab opens with an empty
     * list.
     */
    private void switchTab(int position) {
        currentTab = position;
        if (currentTab == 0) {
            webView.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.INVISIBLE);
        } else {
            webView.setVisibility(View.GONE);
            btnShare.setVisibility(View.INVISIBLE);
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setText("发布");
            if (menuPanel.getVisibility() == View.VISIBLE) {
                menuPanel.setVisibility(View.GONE);
            }
            btnAction.setTextSize(1, 16);
            if (feeds.isEmpty()) {
                showLoading();
                loadFeeds();
            }
        }
    }

    private void loadFeeds() {
        // The keyword is written back into the search box; it equals searchKeyword, so the
        // TextWatcher ignores it. With pageIndex 3 the request asks for 10 items from offset 30.
        if (StringUtils.isEmpty(searchKeyword)) {
            searchKeyword = "";
        }
        pullRefreshList.setMode(StateModeInfo.Mode.BOTH);
        etSearch.setText(searchKeyword);
        ApiClient.getGroupFeedList(this, groupId, pageIndex * pageSize, pageSize, searchKeyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the panel's background closes the share menu.
            case R.id.menu_panel:// 更多
                if (menuPanel.getVisibility() == View.VISIBLE) {
                    menuPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.web_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // getUrl() is null before any page has loaded, so nothing is copied until the web
                // view has navigated.
                if (webView.getUrl() != null) {
                    cmb.setText(webView.getUrl().trim());
                    ToastHelper.makeText(getApplicationContext(), "已复制链接").show();
                }
                break;
            case R.id.web_weixin_friend:
                // Scene 0 and scene 1 pick the two share targets; the null photo makes
                // shareToWeixin use the bundled share.png as the thumbnail.
                shareToWeixin(groupName, webView.getUrl(), null, 0, "");
                break;
            case R.id.web_weixin_timeline:
                shareToWeixin(groupName, webView.getUrl(), null, 1, "");
                break;
            case R.id.btn_back:
                // The adapter's static feed list is emptied before finishing, as the back key does
                // in onKeyDown.
                ListViewFeedAdapter.setFeeds(new ArrayList<Feed>());
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_submit:
                submitComment();
                break;
            case R.id.btn_action:
                menuPanel.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putInt("group_id", groupId);
                // Request code 1 is the one onActivityResult reloads on.
                UIHelper.startActivityForResult(this, PublishedActivity.class, bundle, 1);
                break;
            case R.id.btn_share:
                if (menuPanel.getVisibility() != View.VISIBLE) {
                    menuPanel.setVisibility(View.VISIBLE);
                } else {
                    menuPanel.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty input does nothing. More than 200 characters shows a toast and keeps the text, so 200
     * is accepted and 201 refused. After sending, the text and reply ids are cleared, but the
     * input layout stays visible until the type 165 response or a scroll hides it.
     */
    private void submitComment() {
        String comment = etComment.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            if (comment.length() > 200) {
                Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
                return;
            }
            ApiClient.addGroupFeedComment(this, comment, replyFeedId, replyCommentId);
            etComment.setText("");
            etComment.setHint("写评论");
            replyCommentId = "";
            replyFeedId = "";
            hideSoftkeboard();
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestType()) {
            case 161:
                // The refresh spinner is stopped and the RefreshState flag cleared for every
                // response of this type, whatever it contains.
                pullRefreshList.onRefreshComplete();
                RefreshState.setNeedRefresh(false);
                JSONObject object = request.getData();
                if (object != null && object.has("admin") && 1 == object.optInt("admin")) {
                    isAdmin = true;
                    feedAdapter.setAdmin(isAdmin);
                }
                List<Feed> tempData = Feed.praseList(object);
                if (tempData != null && !tempData.isEmpty()) {
                    // A batch shorter than 10, such as 7 items, marks the last page and turns off
                    // pull-up. If the final page holds exactly 10, pull-up stays on and the next,
                    // empty page turns it off.
                    if (tempData.size() < 10) {
                        pullRefreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    }
                    // Page 0 replaces the list reference and later pages append to it. An empty
                    // result clears the list on page 0 but keeps existing items on later pages.
                    if (pageIndex == 0) {
                        feeds = tempData;
                    } else {
                        for (Feed info : tempData) {
                            feeds.add(info);
                        }
                    }
                    ListViewFeedAdapter.setFeeds(feeds);
                    feedAdapter.notifyDataSetChanged();
                } else {
                    if (pageIndex == 0) {
                        feeds.clear();
                        ListViewFeedAdapter.setFeeds(feeds);
                    } else {
                        ListViewFeedAdapter.setFeeds(feeds);
                    }
                    feedAdapter.notifyDataSetChanged();
                    pullRefreshList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                break;
            case 162:
                // Reloads from the first page.
                pageIndex = 0;
                loadFeeds();
                break;
            case 165:
                JSONObject commentObj = request.getData();
                if (commentObj != null) {
                    Comment comment = Comment.prase(commentObj.optJSONObject("comment"));
                    if (comment != null) {
                        // Appends the parsed comment to the feed at selectedPosition, creating its
                        // comment list if it is null, then hides the input.
                        List<Comment> comments = feeds.get(selectedPosition).comments;
                        if (comments == null) {
                            comments = new ArrayList<>();
                            feeds.get(selectedPosition).comments = comments;
                        }
                        comments.add(comment);
                        feedAdapter.notifyDataSetChanged();
                        inputLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 166:
                feedAdapter.notifyDataSetChanged();
                break;
            case 168:
                // Shows a success toast and reloads from the first page.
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
        // A back press that is not a key repeat is always consumed: it closes the photo overlay if
        // open, otherwise it clears the adapter's static feeds and finishes. Other keys go to the
        // superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (llBigPhoto.getVisibility() == View.VISIBLE) {
                llBigPhoto.setVisibility(View.GONE);
            } else {
                ListViewFeedAdapter.setFeeds(new ArrayList<Feed>());
                AppManager.getInstance().finishActivity(this);
            }
        } else ret = super.onKeyDown(keyCode, event);
        return ret;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK are handled, and only request code 1 triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Reloads from the first page so the newly published feed is shown.
                    pageIndex = 0;
                    loadFeeds();
                    break;
            }
        }
    }

    /**
     * The buttons follow the same cancel-positive, confirm-negative layout as the delete dialogs.
     * Confirming shows a loading indicator that handler9 dismisses after either outcome.
     */
    private void showSaveImageDialog(final String url) {
        new AlertDialog.Builder(this)
                .setMessage("保存图片？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showNetLoading();
                new SaveImageTask().execute(new String[]{url});
            }
        }).create().show();
    }


    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and
     * SaveImageTask can report from its background thread. What 1 means the save succeeded and
     * what 2 that it failed; both dismiss the loading indicator, and the toast appears only while
     * the activity is not finishing.
     */
    private Handler handler9 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (QiuchangActivity.this != null && !QiuchangActivity.this.isFinishing()) {
                        Toast.makeText(QiuchangActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
                    }
                    dismissNetLoading();
                    break;
                case 2:
                    if (!QiuchangActivity.this.isFinishing()) {
                        Toast.makeText(QiuchangActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
                    }
                    dismissNetLoading();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the zoom adapter's resources if the photo viewer was ever opened.
        if (zoomAdapter != null) {
            zoomAdapter.releaseAll();
        }
        super.onDestroy();
    }

    /**
     * With no photo, the thumbnail is share.png from assets; otherwise it comes from
     * BitmapUtil.GetBitmap with 100 as the second argument. The WXTool singleton is initialised on
     * every call before sendReq.
     */
    private void shareToWeixin(String title, String url, String photo, int scene, String content) {
        Bitmap bmp;
        if (TextUtils.isEmpty(photo)) {
            bmp = BitmapUtility.getImageFromAssetsFile(this, "share.png");
        } else {
            bmp = BitmapUtil.GetBitmap(photo, 100);
        }
        WXTool tool = WXTool.getInstance();
        tool.init(this);
        tool.sendReq(this, title, url, bmp, scene, content);
    }

    /**
     * Returning false lets the web view load each link itself instead of handing the URL to
     * another app.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

    }

    /**
     * A raw AsyncTask. execute is given a String[], which Java passes directly as the Object[]
     * varargs, so the cast to String[] in doInBackground holds.
     */
    class SaveImageTask extends AsyncTask {
        private String sourceUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Downloads, decodes and saves the image under a random name, then scans the expected path
         * so it appears in the gallery. On an IOException or an undecodable image a failure
         * message is sent to handler9.
         */
        public String downloadImage(String... params) {
            // A malformed URL raises MalformedURLException, a subclass of IOException, so it
            // reports failure through the same catch.
            sourceUrl = params[0];
            InputStream is = null;
            try {
                URL url = new URL(sourceUrl);
                is = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    // An image that cannot be decoded is turned into an IOException so it takes
                    // the same failure path.
                    throw new IOException();
                }
                String name = Tool.getUUID();
                // The random UUID name means saving the same URL twice produces two separate
                // files.
                BitmapUtil.saveBmpToSd(bitmap, name + ".jpg", 100);
                scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + name + ".jpg");
                handler9.sendEmptyMessage(1);
                bitmap.recycle();
            } catch (IOException e) {
                handler9.sendEmptyMessage(2);
            } finally {
                // The stream is closed on success and failure alike, and errors raised while
                // closing are ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Returns the URL that was passed in.
            return sourceUrl;
        }

    }

}
