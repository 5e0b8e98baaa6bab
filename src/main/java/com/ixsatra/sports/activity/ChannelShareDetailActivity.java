/*
 * Shows the detail page of one channel share, which arrives as a JSON string extra: a header with
 * text, contact fields and photos, then a list of comments below two header rows. Server calls go
 * through ApiClient with this activity as the callback, and parseResponse handles each result by
 * its request type code, updating the local ShareInfo fields and the views. Photos appear in two
 * pagers that follow each other: a small slide pager in the header, and a full-screen zoom pager
 * shown on tap where a long press offers to save the image. Bottom buttons for edit, delete and
 * pause or resume appear only for the owner. readExtras must run before initViews and the loaders,
 * because they read shareInfo.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ImageAdapter;
import com.ixsatra.sports.adapter.ListViewCommentAdapter;
import com.ixsatra.sports.adapter.ZoomImageAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.bean.Like;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.bean.ShareInfo;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.LikesLinearLayout;
import com.ixsatra.sports.widget.NonSwipeableViewPager;
import com.ixsatra.sports.widget.SlideLayout;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles page changes of the header photo pager and clicks from every header and bottom button
 * through the single onClick switch.
 */
public class ChannelShareDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView copyWeixinButton;
    private TextView collectCountView;
    private TextView likeCountView;
    private TextView commentCountView;
    private LinearLayout bigPhotoLayout;
    /**
     * Raw share JSON from the "share" extra. It is passed on to the edit and photo screens, and
     * stays null if the extra is absent or fails to parse.
     */
    private JSONObject shareJson;
    private ViewPager photoPager;
    private NonSwipeableViewPager bigPager;

    private PullToRefreshListView pullRefreshList;
    private View headerView;
    private View likesHeaderView;
    private LikesLinearLayout likesLayout;
    private ListViewCommentAdapter commentAdapter;
    private EditText commentEdit;
    private Button submitButton;
    private LinearLayout bottomLayout;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Parsed from shareJson. Its liked, collected, likeCount and commentCount fields are changed
     * locally in parseResponse so the header matches the server after each toggle.
     */
    private ShareInfo shareInfo;
    private TextView cityView;
    private TextView priceView;
    private TextView contentView;
    private TextView timeView;
    private TextView deleteButton;
    private TextView editButton;
    private TextView cancelButton;
    private ImageView telButton;
    private TextView nameView;
    private TextView actionButton;
    private SlideLayout slideLayout;
    private ImageAdapter imageAdapter;
    private ZoomImageAdapter zoomAdapter;
    private RelativeLayout emailLayout;
    private TextView emailView;
    private TextView qqView;
    private TextView weixinView;
    private TextView phoneView;
    private TextView copyEmailButton;
    private TextView copyQqButton;
    /**
     * Decides whether the owner's bottom bar is shown and whether is_public is read from the
     * extras.
     */
    private boolean isMyShare = false;
    /**
     * Sets both the cancel button label and which request that button sends. Responses 125 and 126
     * flip it.
     */
    private boolean isPublic = true;
    int pendingCount = 0;

    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * An empty value sends a top-level comment. It holds the target comment's id while the
     * composer is in reply mode and is cleared after each send.
     */
    private String replyCommentId = "";
    /**
     * Created on the main thread so SaveImageTask can report from its background thread. What 1
     * means saved and 2 means failed, and both cases dismiss the loading indicator. The
     * isFinishing check skips the toast while the activity is closing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (null != ChannelShareDetailActivity.this&&!ChannelShareDetailActivity.this.isFinishing()) {
                    Toast.makeText(ChannelShareDetailActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
                }
                dismissNetLoading();
                break;
            case 2:
                if (null != ChannelShareDetailActivity.this&&!ChannelShareDetailActivity.this.isFinishing()) {
                    Toast.makeText(ChannelShareDetailActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
                }
                dismissNetLoading();
                break;
            }
        }
    };

    /**
     * Zero-based comment page. loadComments turns it into an offset of pageSize * commentPage, so
     * page 2 starts at row 2000.
     */
    private int commentPage = 0;

    /**
     * Rows per comment request. A page shorter than this is treated as the last one in response
     * 143.
     */
    private int pageSize = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_detail_layout);
        // Extras are read first because initViews and both loaders dereference shareInfo.
        readExtras();
        initViews();
        loadComments();
        loadLikes();
    }

    /**
     * An explicit is_my_share extra wins. Otherwise ownership is set when a user is logged in and
     * their id equals the share's user id. is_public is read only for the owner, so other viewers
     * always keep the default true.
     */
    private void readExtras(){
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data.containsKey("share")) {
            try {
                shareJson = new JSONObject(data.getString("share"));
                shareInfo = ShareInfo.praseSingleData(shareJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data.containsKey("is_my_share")) {
            isMyShare = data.getBoolean("is_my_share");
        } else if (SharedPrefHelper.hasLogin() && shareInfo != null && SharedPrefHelper.getUserId().equals(shareInfo.getUserId())) {
            isMyShare = true;
        }
        if (isMyShare && data.containsKey("is_public")) {
            isPublic = data.getBoolean("is_public");
        }
    }

    private void initViews() {
        // Inflated before initListView, which attaches it as the first list header. The parent is
        // null because the list supplies the layout params when the view is added.
        headerView = LayoutInflater.from(ChannelShareDetailActivity.this).inflate(R.layout.share_detail_header, null);
        initListView();
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("分享详情");
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        actionButton.setText("添加");
        // The add action stays in the layout but is hidden on this screen, so its onClick branch
        // is reached only if something else makes it visible.
        actionButton.setVisibility(View.INVISIBLE);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        bigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_photo);
        bigPhotoLayout.setOnClickListener(this);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        cityView = (TextView) headerView.findViewById(R.id.tv_city);
        priceView = (TextView) headerView.findViewById(R.id.tv_price);
        contentView = (TextView) headerView.findViewById(R.id.tv_content);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        emailLayout = (RelativeLayout) headerView.findViewById(R.id.rl_email);
        emailView = (TextView) headerView.findViewById(R.id.tv_email);
        qqView = (TextView) headerView.findViewById(R.id.tv_qq);
        weixinView = (TextView) headerView.findViewById(R.id.tv_weixin);
        phoneView = (TextView) headerView.findViewById(R.id.tv_tel);
        copyEmailButton = (TextView) headerView.findViewById(R.id.btn_copy_email);
        copyEmailButton.setOnClickListener(this);
        copyQqButton = (TextView) headerView.findViewById(R.id.btn_copy_qq);
        copyQqButton.setOnClickListener(this);
        copyWeixinButton = (TextView) headerView.findViewById(R.id.btn_copy_weixin);
        copyWeixinButton.setOnClickListener(this);
        collectCountView = (TextView) headerView.findViewById(R.id.tv_collect_count);
        collectCountView.setVisibility(View.GONE);
        // The divider is hidden together with the collect view hidden just above.
        findViewById(R.id.divide_line).setVisibility(View.INVISIBLE);
        collectCountView.setOnClickListener(this);
        likeCountView = (TextView) headerView.findViewById(R.id.tv_like_count);
        likeCountView.setOnClickListener(this);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_count);

        if (shareInfo != null) {
            nameView.setText(shareInfo.getName());
            // Type 1 keeps the share-detail title, and any other type gets the trade-detail title.
            if(shareInfo.getType() == 1){
                titleView.setText("分享详情");
            }else {
                titleView.setText("交易详情");
            }
            // Builds the location line: city "A" and category "B" give "A|B", only one of them
            // gives that value alone, and neither gives an empty line.
            String city = shareInfo.getCity();
            String cat = shareInfo.getCategory();
            String str = "";
            if (!TextUtils.isEmpty(city)) {
                str = city;
            }
            if (!TextUtils.isEmpty(cat)) {
                if (!TextUtils.isEmpty(str)) {
                    str = city + "|" + cat;
                } else {
                    str = cat;
                }
            }
            cityView.setText(str);
            priceView.setText(shareInfo.getPrice());
            if (!StringUtils.isEmpty(shareInfo.getEmail())) {
                emailLayout.setVisibility(View.VISIBLE);
                emailView.setText(shareInfo.getEmail());
            } else {
                emailLayout.setVisibility(View.GONE);
            }
            contentView.setText(shareInfo.getDesc());
            Pattern pattern = Pattern.compile("(((http|ftp|https)://)|(www))(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
            // linkify reads the view's current text, so it has to run after setText above.
            linkify(contentView,pattern);
            commentCountView.setText(String.valueOf(shareInfo.commentCount));
            likeCountView.setCompoundDrawablePadding(16);
            likeCountView.setText(String.valueOf(shareInfo.likeCount));
            // A value of 1 means the current user already liked the share. The same convention
            // applies to collected below.
            if (shareInfo.liked == 1) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_liked), null, null, null);
            } else {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
            }
            collectCountView.setCompoundDrawablePadding(16);
            if (shareInfo.collected == 1) {
                collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected), null, null, null);
                collectCountView.setText("已收藏");
            } else {
                collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);
                collectCountView.setText("收藏");
            }
            // When the value is empty only the copy button is hidden. The text view keeps whatever
            // its layout sets.
            if(TextUtils.isEmpty(shareInfo.getQq())){
                copyQqButton.setVisibility(View.GONE);
            }else {
                qqView.setText(shareInfo.getQq());
            }
            if(TextUtils.isEmpty(shareInfo.getWeixin())){
                copyWeixinButton.setVisibility(View.GONE);
            }else {
                weixinView.setText(shareInfo.getWeixin());
            }
            if (!TextUtils.isEmpty(shareInfo.getTime())) {
                // Keeps the first ten characters, which is the date part of a value such as
                // "yyyy-MM-dd HH:mm". The time string must be at least ten characters long.
                timeView.setText(shareInfo.getTime().substring(0, 10));
            }

            if (shareInfo.getPhotos() != null && shareInfo.getPhotos().size() > 0) {

            }

        }

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        // Shown here for everyone and hidden again further down when the viewer is not the owner.
        bottomLayout.setVisibility(View.VISIBLE);
        editButton = (TextView) findViewById(R.id.btn_edit);
        deleteButton = (TextView) findViewById(R.id.btn_delete);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        telButton = (ImageView) headerView.findViewById(R.id.btn_tel);
        // Hidden by default and shown only when the share has a phone number.
        telButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The label describes the action the button will take: pause while public, re-share while
        // paused.
        if (isPublic) {
            cancelButton.setText("暂停分享");
        } else {
            cancelButton.setText("重新分享");
        }
        telButton.setOnClickListener(this);

        if (!isMyShare) {
            bottomLayout.setVisibility(View.GONE);
        }
        if(shareInfo != null && !StringUtils.isEmpty(shareInfo.getPhone())){
            telButton.setVisibility(View.VISIBLE);
            phoneView.setText(shareInfo.getPhone());
        }

        slideLayout = (SlideLayout)headerView.findViewById(R.id.main_page_slide);
        photoPager = (ViewPager) headerView.findViewById(R.id.pager);
        bigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);

        // Both pagers are built only when there is at least one photo. Without photos they get no
        // adapter, and the photo block stays hidden.
        if (shareInfo != null && shareInfo.getPhotos() != null && shareInfo.getPhotos().size() > 0) {
            ArrayList<Photo> photos = shareInfo.getPhotos();
            String[] url = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++){
                // Both pagers use the large URLs, so the header and the zoom view show the same
                // images by index.
                url[i] = photos.get(i).largeUrl ;
            }
            zoomAdapter = new ZoomImageAdapter(ChannelShareDetailActivity.this, url);
            // A tap inside the full-screen view closes the overlay.
            zoomAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener(){
                @Override
                public void onPhotoTap(int position, String url) {
                    bigPhotoLayout.setVisibility(View.GONE);
                }
            });

            zoomAdapter.setLongClickListener(new ShareDetailActivity.OnPhotoLongPressListener() {
                @Override
                public void onPhotoLongPress(int position, String url) {
                    confirmSaveImage(url);
                }
            });

            zoomAdapter.setPager(bigPager);
            bigPager.setAdapter(zoomAdapter);
            // Keeps the two pagers in step. Swiping the zoom pager moves the header pager, and its
            // onPageSelected moves this pager back. ViewPager reports onPageSelected only when the
            // item actually changes, so that echo stops there.
            bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }
                @Override
                public void onPageSelected(int index) {
                    // resetItem is called on both neighbouring positions of the newly selected
                    // page before the header pager is moved.
                    zoomAdapter.resetItem(index + 1);
                    zoomAdapter.resetItem(index - 1);
                    photoPager.setCurrentItem(index);
                }
            });


            imageAdapter = new ImageAdapter(ChannelShareDetailActivity.this, url);
            photoPager.setAdapter(imageAdapter);
            photoPager.setCurrentItem(0);
            photoPager.setOnPageChangeListener(this);
            // Taps on the header photo open the full-screen overlay, but only for a non-empty URL.
            imageAdapter.setOnPageClickListener(new ShareDetailActivity.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(int position, String url) {
                    if (!TextUtils.isEmpty(url)) {
                        bigPhotoLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            slideLayout.setVisibility(View.VISIBLE);
            // The indicator starts on dot 0 out of getRealCount dots.
            slideLayout.updateIndicator(this,imageAdapter.getRealCount(),0);

            headerView.findViewById(R.id.rl_photos).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the comment list. The share header and the likes header are added as list headers,
     * so comment rows start at position 2.
     */
    private void initListView(){
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        final ListView commonListView = pullRefreshList.getRefreshableView();
        likesHeaderView = LayoutInflater.from(this).inflate(R.layout.likes_list_header, null);
        // Starts hidden. showLikes reveals it once the likes request returns names.
        likesHeaderView.setVisibility(View.GONE);
        commonListView.addHeaderView(headerView);
        commonListView.addHeaderView(likesHeaderView);
        commentAdapter = new ListViewCommentAdapter(this, comments, R.layout.comment_item_layout);
        likesLayout = (LikesLinearLayout) likesHeaderView.findViewById(R.id.likes_names);

        // Pull-up paging starts disabled. Only response 143 for a later page that comes back full
        // sets it to PULL_UP_TO_REFRESH.
        pullRefreshList.setMode(StateModeInfo.Mode.DISABLED);
        commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the two header views come before the comments
                final int index = position-2;
                // Positions outside the comment range, such as the two header rows, are rejected
                // here.
                if (index >= 0 && index <= comments.size() - 1) {
                    final Comment comment = comments.get(index);
                    // A comment can be deleted by its author or by the share's owner.
                    if (comment.userId.equals(SharedPrefHelper.getUserId()) || shareInfo.getUserId().equals(SharedPrefHelper.getUserId())) {
                        // 删除操作
                        new AlertDialog.Builder(ChannelShareDetailActivity.this)
                                .setMessage("确认删除该条评论？")
                                .setPositiveButton(R.string.common_cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                ApiClient.deleteChannelShareComment(ChannelShareDetailActivity.this,String.valueOf(shareInfo.getShare_id()), comment.commentId);
                            }
                        }).create().show();
                    }
                    // Comment rows return false, leaving the long press unconsumed. Header and
                    // out-of-range rows return true.
                    return false;
                }
                return true;
            }
        });

        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int index = position-2;
                if(index >= 0 && index <= comments.size() -1){
                    final Comment comment = comments.get(index);
                    // Rows without a commentId are ignored, so neither deleting nor replying can
                    // use an empty id.
                    if(comment != null && !TextUtils.isEmpty(comment.commentId)){
                        if(comment.userId.equals(SharedPrefHelper.getUserId()) || shareInfo.getUserId().equals(SharedPrefHelper.getUserId())){
                            // 删除操作
                            new AlertDialog.Builder(ChannelShareDetailActivity.this)
                                    .setMessage("确认删除该条评论？")
                                    .setPositiveButton(R.string.common_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    ApiClient.deleteChannelShareComment(ChannelShareDetailActivity.this,String.valueOf(shareInfo.getShare_id()), comment.commentId);

                                }
                            }).create().show();
                        }else {
                            // Tapping someone else's comment, on a share the viewer does not own,
                            // switches the composer to reply mode. The hint shows the name, and
                            // sendComment passes the id.
                            replyCommentId = comment.commentId;
                            commentEdit.setHint("回复 " + comment.userName);
                        }
                    }
                }
            }
        });

        // The adapter is set after both headers are added, which Android required for header views
        // before KitKat.
        commonListView.setAdapter(commentAdapter);

        pullRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request, so the offset moves to the next block
                // of pageSize rows.
                commentPage += 1;
                loadComments();
            }
        });

    }

    private void loadComments(){
        // Offset and limit are derived from the page fields. With pageSize 1000, page 0 asks for
        // rows 0–999.
        ApiClient.getChannelShareComments(this, shareInfo.getShare_id(), pageSize * commentPage, pageSize);
    }

    private void loadLikes(){
        // Asks only for the first ten likes. The total shown comes from shareInfo.likeCount.
        ApiClient.getChannelShareLikes(this,shareInfo.getShare_id(),0,10);
    }

    /**
     * Empty input is ignored without a message. Input longer than 200 characters shows a toast and
     * keeps the text so it can be edited. On send, the box, hint and reply target are reset
     * straight away, and the comment count grows only when response 142 arrives.
     */
    private void sendComment(){
        String comment = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            if (comment.length() > 200) {
                Toast.makeText(ChannelShareDetailActivity.this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
                return;
            }
            ApiClient.addChannelShareComment(this, shareInfo.getShare_id(), comment, replyCommentId);
            commentEdit.setText("");
            commentEdit.setHint("写评论");
            replyCommentId = "";
            hideSoftkeboard();
        }
    }

    /**
     * Pausing needs a confirmation. The confirm button sends cancelShare, and response 125 then
     * updates the label and isPublic.
     */
    private void confirmCancelShare(final int shareId) {
        new AlertDialog.Builder(ChannelShareDetailActivity.this).setMessage("确认暂停分享？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient.cancelShare(ChannelShareDetailActivity.this, shareId);
            }
        }).create().show();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(this);
            break;
        case R.id.btn_action:
            /**
             * 首先判断是否被禁止
             */
            if(SharedPrefHelper.getForbiden()==2){
                ToastHelper.makeText(this, "您已被禁止分享", 1).show();
            }else{
                Bundle bundle = new Bundle();
                if(shareInfo!=null){
                    // The new share screen gets the same share type as the one being viewed, when
                    // one was parsed.
                    bundle.putInt("share_type", shareInfo.getType());
                }
                UIHelper.startActivity(AddShareActivity.class, bundle, 0);
            }

            break;
        case R.id.btn_submit:
            sendComment();
            break;
        case R.id.btn_delete:
            confirmDeleteShare(shareInfo.getShare_id());
            break;
        case R.id.tv_collect_count:
            // The current collected flag is sent so the server knows which way to toggle. The
            // local flag flips only in response 140.
            ApiClient.doChannelShareCollect(this,shareInfo.getShare_id(),shareInfo.collected);
            break;
        case R.id.tv_like_count:
            // Like works the same way: the current liked flag is sent, and response 141 flips it
            // and adjusts the count.
            ApiClient.doChannelShareLike(this,shareInfo.getShare_id(),shareInfo.liked);
            break;
        case R.id.ll_big_photo:
            bigPhotoLayout.setVisibility(View.GONE);
            break;
        case R.id.iv_photo:
            if (null != shareJson) {
                Bundle params = new Bundle();
                params.putString("share", shareJson.toString());
                // Opens the photo screen with the whole share JSON rather than single URLs.
                UIHelper.startActivity(ShowPhotoActivity.class, params, 0);
            }
            break;
        case R.id.btn_tel:
            new AlertDialog.Builder(ChannelShareDetailActivity.this).setMessage("确认拨打电话？")
                    .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton("呼叫", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number is read again from shareInfo when the call is confirmed.
                    callPhone(shareInfo.getPhone());
                }

            }).create().show();
            break;
        case R.id.btn_copy_qq:
            // Each copy button puts the raw field value on the clipboard through the framework
            // clipboard service, then confirms with a toast.
            ClipboardManager cmb1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb1.setText(shareInfo.getQq());
            Toast.makeText(ChannelShareDetailActivity.this, "qq号已复制到剪切板", Toast.LENGTH_SHORT).show();
            break;
        case R.id.btn_copy_weixin:
            ClipboardManager cmb2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb2.setText(shareInfo.getWeixin());
            Toast.makeText(ChannelShareDetailActivity.this, "微信号已复制到剪切板", Toast.LENGTH_SHORT).show();
            break;
        case R.id.btn_copy_email:
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(shareInfo.getEmail());
            Toast.makeText(ChannelShareDetailActivity.this, "邮箱已复制到剪切板", Toast.LENGTH_SHORT).show();
            break;
        case R.id.btn_edit:
            if (null != shareJson) {
                Bundle params = new Bundle();
                params.putString("share", shareJson.toString());
                // optInt returns 0 when the JSON has no channel_id.
                params.putInt("channel_id", shareJson.optInt("channel_id"));
                // Request code 1 is matched in onActivityResult.
                UIHelper.startActivityForResult(this, AddShareActivity.class, params, 1);
            }
            break;
        case R.id.btn_cancel:
            // Pausing asks for confirmation first. Resuming sends reShare straight away behind a
            // loading indicator, and response 126 restores the public state.
            if (isPublic && shareInfo != null) {
                confirmCancelShare(shareInfo.getShare_id());
            } else if(!isPublic && shareInfo != null){
                showLoading();
                ApiClient.reShare(ChannelShareDetailActivity.this, shareInfo.getShare_id());
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful edit, this screen passes RESULT_OK back to its own caller and closes,
        // rather than refreshing in place.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            AppManager.getAppManager().finishActivity(ChannelShareDetailActivity.this);
        }
    }

    /**
     * Unlike the other dialogs here, confirm is on the positive button and cancel on the negative
     * one. Response 122 closes the screen after the server deletes the share.
     */
    private void confirmDeleteShare(final int shareId) {
        new AlertDialog.Builder(ChannelShareDetailActivity.this).setMessage("确认删除分享？")
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient.deleteChannelShare(ChannelShareDetailActivity.this, shareId);
            }
        }).create().show();
    }

    private void callPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(ChannelShareDetailActivity.this, "电话号码为空！", Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_CALL dials straight away without the dialer's confirmation step, and Android
            // grants it only with the CALL_PHONE permission. The confirm dialog in onClick comes
            // before this.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * The loading indicator is shown before the task starts. It is hidden by messageHandler when
     * the task reports what 1 or 2.
     */
    private void confirmSaveImage(final String url) {
        new AlertDialog.Builder(ChannelShareDetailActivity.this).setMessage("保存图片？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNetLoading();
                new SaveImageTask().execute(url);
            }
        }).create().show();
    }
    /**
     * Downloads and saves an image off the main thread. Toasts and the loading indicator must be
     * handled on the main thread, so results are posted to messageHandler instead.
     */
    class SaveImageTask extends AsyncTask<String, Object, String>{
        private String savedUrl;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used, so execute is expected to receive exactly one URL.
            savedUrl = params[0];
            InputStream in = null;
            try {
                URL url = new URL(savedUrl);
                in = url.openStream();
                // decodeStream returns null if the data is not an image; that case is reported as
                // a failure.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    messageHandler.sendEmptyMessage(2);
                    return savedUrl;
                }
                // A random name, so repeated saves of the same image never overwrite each other.
                String uuid = Tool.getUUID();
                BitmapUtil.saveBmpToSd(bitmap, uuid + ".jpg", 100);
                // The scanned path is built from the same uuid, under DCIM/.nomedia, that names
                // the saved file.
                scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + uuid + ".jpg");
                // Message 1 is sent on success. On an IOException message 2 is sent, which also
                // hides the loading indicator from confirmSaveImage.
                messageHandler.sendEmptyMessage(1);
                // Recycling frees the bitmap's pixel memory once it has been written. It happens
                // after the success message, so a slow recycle does not delay the toast.
                bitmap.recycle();
            } catch (final IOException e) {
                messageHandler.sendEmptyMessage(2);
            } finally {
                // The stream is closed on every path, and an error while closing is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                    }
                }
            }
            return savedUrl;
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        switch (request.getRequestType()) {
            case 122:
                // Type 122 closes the screen.
                AppManager.getAppManager().finishActivity(this);
                break;
            case 125:
                Toast.makeText(this, "暂停分享成功！", Toast.LENGTH_SHORT).show();
                cancelButton.setText("重新分享");
                isPublic = false;
                break;
            case 126:
                Toast.makeText(this, "重新分享成功！", Toast.LENGTH_SHORT).show();
                cancelButton.setText("暂停分享");
                isPublic = true;
                break;
            case 140:
                // Type 140 flips the collected state without reading the payload, so it relies on
                // the flag sent with the request in onClick.
                if(shareInfo.collected == 1){
                    shareInfo.collected = 0;
                    collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);
                    collectCountView.setText("收藏");
                }else{
                    shareInfo.collected = 1;
                    collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected), null, null, null);
                    Toast.makeText(ChannelShareDetailActivity.this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();
                    collectCountView.setText("已收藏");
                }
                break;
            case 141:
                if(shareInfo.liked == 1){
                    shareInfo.liked = 0;
                    // The guard keeps the count from going below zero: a count of 0 stays 0 while
                    // the icon still changes to not liked.
                    if(shareInfo.likeCount > 0){
                        shareInfo.likeCount = shareInfo.likeCount -1 ;
                        likeCountView.setText(String.valueOf(shareInfo.likeCount));
                    }
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
                }else{
                    shareInfo.liked = 1;
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_liked), null, null, null);
                    shareInfo.likeCount = shareInfo.likeCount +1 ;
                    likeCountView.setText(String.valueOf(shareInfo.likeCount));
                }
                // The like names are reloaded so the likes header matches the new count.
                loadLikes();
                break;
            case 142:
                // Type 142 bumps the counter locally and reloads comments for the current
                // commentPage.
                shareInfo.commentCount = shareInfo.commentCount + 1;
                commentCountView.setText(String.valueOf(shareInfo.commentCount));
                loadComments();
                break;
            case 143:
                JSONObject data = request.getJsonData();
                List<Comment> tempData = Comment.praseList(data);
                if (tempData != null && !tempData.isEmpty()) {
                    findViewById(R.id.comment_arrow).setVisibility(View.VISIBLE);
                    // Page 0 replaces the list and later pages append to it. On a later page, 1000
                    // rows re-enable pull-up paging, while 999 or fewer mark the last page and
                    // disable it.
                    if(commentPage == 0){
                        comments = tempData;
                    }else{
                        if(tempData.size() < pageSize){
                            pullRefreshList.setMode(StateModeInfo.Mode.DISABLED);
                        }else{
                            pullRefreshList.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
                        }
                        for (Comment info : tempData) {
                            comments.add(info);
                        }
                    }
                    // setComments is needed because a page 0 result puts a new list object in
                    // comments.
                    commentAdapter.setComments(comments);
                    commentAdapter.notifyDataSetChanged();
                    pullRefreshList.onRefreshComplete();
                } else {
                    pullRefreshList.onRefreshComplete();
                    if(commentPage == 0){
                        comments.clear();
                        commentAdapter.notifyDataSetChanged();
                        pullRefreshList.setMode(StateModeInfo.Mode.DISABLED);
                        if(likesHeaderView.getVisibility() != View.VISIBLE){
                            findViewById(R.id.comment_arrow).setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 144:
                JSONObject jsonObject = request.getJsonData();
                if(jsonObject != null){
                    List<Like> likes = Like.praseList(jsonObject);
                    // The total comes from the local likeCount, which type 141 has already
                    // adjusted, and not from the response.
                    showLikes(likes,shareInfo.likeCount);
                }
                break;
            case 154:
                // Type 154 resets to the first page before reloading, so response 143 replaces the
                // list instead of appending to it.
                commentPage = 0;
                loadComments();
                break;
        }
    }

    /**
     * The comment_arrow belongs to both the likes and the comments. It is shown when either one
     * has content and hidden only when both are empty.
     */
    private void showLikes(List<Like> likes, int total){
        if(likes != null && !likes.isEmpty()){
            likesHeaderView.setVisibility(View.VISIBLE);
            findViewById(R.id.comment_arrow).setVisibility(View.VISIBLE);
        }else{
            likesHeaderView.setVisibility(View.GONE);
            if(comments == null || comments.isEmpty()){
                findViewById(R.id.comment_arrow).setVisibility(View.GONE);
            }
        }
        // Called even for a null or empty list, so the layout is updated in every case.
        likesLayout.setLikes(likes,total);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes the screen through AppManager, the same way as the back button,
            // instead of the default handling.
            AppManager.getAppManager().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // The modulo keeps the indicator within the range of images. getRealCount() must not be 0
        // here, and it cannot be, because this listener is registered only when photos exist.
        slideLayout.updateIndicator(this, imageAdapter.getRealCount(), index % imageAdapter.getRealCount());
        // Moves the full-screen pager to the same page, mirroring the zoom pager's own listener.
        bigPager.setCurrentItem(index);
    }

    @Override
    public void onDestroy() {
        // The header adapter's views are released and detached from the pager before the activity
        // is destroyed. The zoom adapter is released after that, when it exists.
        if (null != imageAdapter) {
            imageAdapter.recycleViews();
            photoPager.removeAllViews();
            System.gc();
        }
        if(null != zoomAdapter){
            zoomAdapter.releaseAll();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Wraps every match of the pattern in a UrlClickSpan. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either end out of the link.
     */
    private void linkify(TextView view,Pattern pattern){
        SpannableString value = SpannableString.valueOf(view.getText());

        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            value.setSpan(new UrlClickSpan(matcher.group()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        view.setText(value);
        MovementMethod m = view.getMovementMethod();
        // Without a LinkMovementMethod, ClickableSpans get no taps. It is installed only when one
        // is not already set and the view allows clickable links.
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if(view.getLinksClickable()){
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Opens a matched link only after the user confirms it in a dialog.
     */
    public class UrlClickSpan extends ClickableSpan {

        private String url;
        UrlClickSpan(final String url) {
            this.url = url;
        }
        @Override
        public void onClick(final View widget) {
            new AlertDialog.Builder(ChannelShareDetailActivity.this)
                    .setMessage("确认打开链接？")
                    .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(!StringUtils.isEmpty(url)){
                        if(url.startsWith("http") || url.startsWith("www")){
                            if(url.startsWith("www")){
                                url = "http://" + url;
                            }
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            i.setData(content_url);
                            startActivity(i);
                        }else{
                            // Any other text is dialled if it is a valid phone number, otherwise a
                            // format-error toast is shown.
                            if(StringUtils.isPhoneNumberValid(url)){
                                callPhone(url);
                            }else{
                                Toast.makeText(ChannelShareDetailActivity.this, "链接格式错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }).create().show();
        }
    }

}
