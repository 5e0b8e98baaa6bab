/*
 * Shows one share post passed in as JSON through the intent extras, with a photo carousel and a
 * full-screen zoom pager, contact details, like and collect toggles, a comment list and owner-only
 * edit, delete and pause or resume controls. onCreate runs parseIntent before initViews because
 * the views read shareInfo, isMyShare and isPublic. Requests go out through ApiClient with this
 * activity as the callback, and each result comes back into parseResponse, switched on its action
 * id. That method updates the counters on shareInfo, the fields isPublic and comments, and the
 * matching views. Saving an image runs on a background task that reports back to the UI thread
 * through a Handler.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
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
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.LikesLinearLayout;
import com.ixsatra.sports.widget.LinkedTextView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the change listener for the thumbnail pager and as the click listener for every
 * button wired up in initViews.
 */
public class ShareDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private NonSwipeableViewPager bigPager;
	private LinearLayout bigPhotoLayout;
	private ZoomImageAdapter zoomAdapter;
	private SlideLayout slideLayout;
	private ViewPager thumbPager;
	private ImageAdapter imageAdapter;
	private PullToRefreshListView refreshListView;
	private View headerView;
	private ListViewCommentAdapter commentAdapter;
	private TextView commentCountView, likeCountView, collectCountView;
	private TextView nameView, cityView, priceView, emailView, qqView, weixinView, telView, timeView, copyEmailButton, copyQqButton, copyWeixinButton;
	private LinkedTextView contentView;
	private RelativeLayout emailLayout;
	private TextView titleView;
	private ImageView backButton, telButton;
	private EditText commentEdit;
	private Button commentSubmitButton;
	private TextView actionView;
	private LinearLayout bottomLayout;
	private TextView deleteButton;
	private TextView editButton;
	private TextView cancelButton;
	/**
	 * The raw share JSON, kept so the edit and photo screens receive exactly the data this screen
	 * was opened with.
	 */
	private JSONObject shareJson;
	private ShareInfo shareInfo;
	/**
	 * Decides whether the bottom bar with edit, delete and pause or resume is shown.
	 */
	private boolean isMyShare=false;
	//是否是已公开分享
	private boolean isPublic=true;
	private LikesLinearLayout likesLayout;
	private View likesHeaderView;
	
	/**
	 * Comments and likes are requested only when a share was parsed, since both requests need its
	 * id.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.share_detail_layout);
		parseIntent();
		initViews();
		if (shareInfo!=null) {
			loadComments();
			loadLikes();
		}
	}
	
	/**
	 * An explicit "is_my_share" extra wins. Without it, ownership is inferred only when a user is
	 * logged in and their id equals the share's user id.
	 */
	private void parseIntent() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Without a "share" extra, or when it fails to parse, shareInfo stays null; comments and
		// likes are then not loaded.
		if (bundle.containsKey("share")) {
			try {
				shareJson=new JSONObject(bundle.getString("share"));
				shareInfo=ShareInfo.praseSingleData(shareJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (bundle.containsKey("is_my_share")) {
			isMyShare=bundle.getBoolean("is_my_share");
		}else if(SharedPrefHelper.hasLogin()&&shareInfo!=null){
			if (SharedPrefHelper.getUserId().equals(shareInfo.getUserId())) {
				isMyShare=true;
			}
		}
		// For other people's shares isPublic keeps its default of true.
		if (isMyShare) {
			if (bundle.containsKey("is_public")) {
				isPublic=bundle.getBoolean("is_public");
			}
		}
		
	}

	/**
	 * headerView must be inflated before initCommentList, which adds it to the list. The header's
	 * child views are bound afterwards, which works because they are looked up on headerView
	 * itself.
	 */
	private void initViews(){
		headerView=LayoutInflater.from(this).inflate(R.layout.share_detail_header, null);
		initCommentList();
		backButton=(ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText("分享详情");
		actionView=(TextView) findViewById(R.id.btn_action);
		actionView.setOnClickListener(this);
		actionView.setText("添加");
		actionView.setVisibility(View.INVISIBLE);
		commentSubmitButton=(Button) findViewById(R.id.btn_submit);
		commentSubmitButton.setOnClickListener(this);
		commentEdit=(EditText) findViewById(R.id.et_comment);
		
		bigPhotoLayout=(LinearLayout) findViewById(R.id.ll_big_photo);
		bigPhotoLayout.setOnClickListener(this);
		//头部布局
		nameView=(TextView) headerView.findViewById(R.id.tv_name);
		cityView=(TextView) headerView.findViewById(R.id.tv_city);
		priceView=(TextView) headerView.findViewById(R.id.tv_price);
		contentView=(LinkedTextView) headerView.findViewById(R.id.tv_content);
		timeView=(TextView) headerView.findViewById(R.id.tv_time);
		emailLayout=(RelativeLayout) headerView.findViewById(R.id.rl_email);
		emailView=(TextView) headerView.findViewById(R.id.tv_email);
		qqView=(TextView) headerView.findViewById(R.id.tv_qq);
		weixinView=(TextView) headerView.findViewById(R.id.tv_weixin);
		telView=(TextView) headerView.findViewById(R.id.tv_tel);
		copyEmailButton=(TextView) headerView.findViewById(R.id.btn_copy_email);
		copyEmailButton.setOnClickListener(this);
		copyQqButton=(TextView) headerView.findViewById(R.id.btn_copy_qq);
		copyQqButton.setOnClickListener(this);
		copyWeixinButton=(TextView) headerView.findViewById(R.id.btn_copy_weixin);
		copyWeixinButton.setOnClickListener(this);
		collectCountView=(TextView) headerView.findViewById(R.id.tv_collect_count);
		collectCountView.setOnClickListener(this);
		likeCountView=(TextView) headerView.findViewById(R.id.tv_like_count);
		likeCountView.setOnClickListener(this);
		commentCountView=(TextView) headerView.findViewById(R.id.tv_comment_count);
		if (shareInfo!=null) {
			nameView.setText(shareInfo.getName());
			// Type 1 keeps the share title; any other type switches to the trade title.
			if (shareInfo.getType()==1) {
				titleView.setText("分享详情");
			}else{
				titleView.setText("交易详情");
			}
			String city=shareInfo.getCity();
			String cat=shareInfo.getCategory();
			// Joins city and category with a bar. For example, city "A" and category "B" give
			// "A|B", only "B" gives "B", and neither gives an empty string.
			String display="";
			if (!TextUtils.isEmpty(city)) {
				display=city;
			}
			if (!TextUtils.isEmpty(cat)) {
				if (!TextUtils.isEmpty(display)) {
					display=city+"|"+cat;
				}else{
					display=cat;
				}
			}
			cityView.setText(display);
			priceView.setText(shareInfo.getPrice());
			if (!StringUtils.isEmpty(shareInfo.getEmail())) {
				emailLayout.setVisibility(View.VISIBLE);
				emailView.setText(shareInfo.getEmail());
			}else{
				emailLayout.setVisibility(View.GONE);
			}
			contentView.setLinkedText(shareInfo.getDesc());
			commentCountView.setText(String.valueOf(shareInfo.commentCount));
			// Sets a 16-pixel gap between the left icon and the count text; the collect view gets
			// the same gap below.
			likeCountView.setCompoundDrawablePadding(16);
			likeCountView.setText(String.valueOf(shareInfo.likeCount));
			// Only the value 1 counts as liked; any other value shows the unliked icon.
			if (shareInfo.liked==1) {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_liked), null, null, null);
			}else{
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
			}
			collectCountView.setCompoundDrawablePadding(16);
			if (shareInfo.collected==1) {
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected), null, null, null);
				collectCountView.setText("已收藏");
			}else{
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);
				collectCountView.setText("收藏");
			}
			
			// An empty QQ or WeChat id hides just the copy button; the text view is left as the
			// layout defines it.
			if (TextUtils.isEmpty(shareInfo.getQq())) {
				copyQqButton.setVisibility(View.GONE);
			}else{
				qqView.setText(shareInfo.getQq());
			}
			if (TextUtils.isEmpty(shareInfo.getWeixin())) {
				copyWeixinButton.setVisibility(View.GONE);
			}else{
				weixinView.setText(shareInfo.getWeixin());
			}
			if (!TextUtils.isEmpty(shareInfo.getTime())) {
				// Shows only the first ten characters of the time; a non-empty value shorter than
				// ten makes substring throw.
				timeView.setText(shareInfo.getTime().substring(0, 10));
			}
			
			
			
			if (shareInfo.getPhotos()!=null) {
				if (shareInfo.getPhotos().size()>0) {
				}
			}
			
		}
		
		
		// Shown here and then hidden again below when the viewer is not the owner.
		bottomLayout=(LinearLayout) findViewById(R.id.ll_bottom);
		bottomLayout.setVisibility(View.VISIBLE);
		editButton=(TextView) findViewById(R.id.btn_edit);
		deleteButton=(TextView) findViewById(R.id.btn_delete);
		cancelButton=(TextView) findViewById(R.id.btn_cancel);
		
		// The call button stays hidden unless the share has a non-empty phone number.
		telButton=(ImageView) headerView.findViewById(R.id.btn_tel);
		telButton.setVisibility(View.GONE);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		if (isPublic) {
			cancelButton.setText("暂停分享");
		}else{
			cancelButton.setText("重新分享");
		}
		
		telButton.setOnClickListener(this);
		if (!isMyShare) {
			bottomLayout.setVisibility(View.GONE);
		}
		if (shareInfo!=null) {
			if(!StringUtils.isEmpty(shareInfo.getPhone())){
				telButton.setVisibility(View.VISIBLE);
				telView.setText(shareInfo.getPhone());
			}
		}
		
		//轮播
		slideLayout=(SlideLayout) headerView.findViewById(R.id.main_page_slide);
		thumbPager=(ViewPager) headerView.findViewById(R.id.pager);
		bigPager=(NonSwipeableViewPager) findViewById(R.id.big_pager);
		
		// Both pagers are built from the same array of large-photo URLs, so the same index means
		// the same photo in the thumbnail and the zoom view.
		if (shareInfo!=null&&shareInfo.getPhotos() != null && shareInfo.getPhotos().size() > 0) {
			ArrayList<Photo> photos=shareInfo.getPhotos();
			String[] url=new String[photos.size()];
			for (int i = 0; i < photos.size(); i++) {
				url[i]=photos.get(i).largeUrl;
			}
			zoomAdapter=new ZoomImageAdapter(ShareDetailActivity.this, url);
			zoomAdapter.setClickListener(new OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(int pos, String url) {
					bigPhotoLayout.setVisibility(View.GONE);
				}
			});
			zoomAdapter.setLongClickListener(new OnPhotoLongPressListener() {
				
				@Override
				public void onPhotoLongPress(int pos, String url) {
					confirmSaveImage(url);
				}
			});
			zoomAdapter.setPager(bigPager);
			bigPager.setAdapter(zoomAdapter);
			// When the zoom pager changes page, the adapter is asked to reset the pages on either
			// side, and the thumbnail pager is moved to the same index.
			bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					zoomAdapter.resetItem(index+1);
					zoomAdapter.resetItem(index-1);
					thumbPager.setCurrentItem(index);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			imageAdapter = new ImageAdapter(ShareDetailActivity.this, url);
			thumbPager.setAdapter(imageAdapter);
			thumbPager.setCurrentItem(0);
			// Thumbnail selection goes to this activity's onPageSelected, which updates the dot
			// indicator and moves the zoom pager. Each pager therefore keeps the other on the same
			// index.
			thumbPager.setOnPageChangeListener(this);
			imageAdapter.setOnPageClickListener(new OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(int pos, String url) {
					// A thumbnail tap opens the full-screen layer only when that photo has a URL.
					if (!TextUtils.isEmpty(url)) {
						bigPhotoLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			slideLayout.setVisibility(View.VISIBLE);
			// The indicator gets one dot per real photo and starts on the first.
			slideLayout.setIndicator(ShareDetailActivity.this, imageAdapter.getRealCount(), 0);
			headerView.findViewById(R.id.rl_photos).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Two header views sit above the comments, headerView at list position 0 and the likes header
	 * at 1. For that reason both item listeners subtract 2: tapping list position 2 selects
	 * comments.get(0).
	 */
	private void initCommentList() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView=refreshListView.getRefreshableView();
		//点赞信息头部
		likesHeaderView=LayoutInflater.from(this).inflate(R.layout.likes_list_header, null);
		likesHeaderView.setVisibility(View.GONE);
		commonListView.addHeaderView(headerView);
		commonListView.addHeaderView(likesHeaderView);
		commentAdapter=new ListViewCommentAdapter(this, comments, R.layout.comment_item_layout);
		likesLayout=(LikesLinearLayout) likesHeaderView.findViewById(R.id.likes_names);
		// Pull-up paging starts disabled; the comment response turns it on or off for later pages.
		refreshListView.setMode(StateModeInfo.Mode.DISABLED);
		commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Taps on either header give a negative pos and return true, so the long press is
				// consumed. Comment rows return false.
				int pos=arg2-2;
				boolean result=true;//不触发点击事件
				if (pos<0||pos>comments.size()-1) {
					
				}else{
					final Comment comment=comments.get(pos);
					// A comment can be deleted by its author or by the owner of the share.
					if (comment.userId.equals(SharedPrefHelper.getUserId())||shareInfo.getUserId().equals(SharedPrefHelper.getUserId())) {
						new AlertDialog.Builder(ShareDetailActivity.this).setMessage("确认删除该条评论？")
						.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
									public  void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ApiClient.deleteShareComment(ShareDetailActivity.this, String.valueOf(shareInfo.getShare_id()), comment.commentId);
									}
								}).create().show();
					}
					result=false;
				}
				return result;
			}
		});
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int pos=arg2-2;
				if (pos<0||pos>comments.size()-1) {
					
				}else{
					final Comment comment=comments.get(pos);
					// Rows whose comment is null or has no id are ignored.
					if (comment==null||TextUtils.isEmpty(comment.commentId)) {
						
					}else{
						if (comment.userId.equals(SharedPrefHelper.getUserId())||shareInfo.getUserId().equals(SharedPrefHelper.getUserId())) {
							new AlertDialog.Builder(ShareDetailActivity.this).setMessage("确认删除该条评论？")
							.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
										public  void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											ApiClient.deleteShareComment(ShareDetailActivity.this, String.valueOf(shareInfo.getShare_id()), comment.commentId);
										}
									}).create().show();
						}else{
							// Another user's comment becomes the reply target: its id is sent with
							// the next submitComment and the hint names its author.
							replyCommentId=comment.commentId;
							commentEdit.setHint("回复 "+comment.userName);
						}
						
					}
					
				}
				
				
			}
		});
		commonListView.setAdapter(commentAdapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase arg0) {
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Moves to the next page before loading, so loadComments asks for the following
				// offset.
				pageIndex++;
				loadComments();
			}
		});
		
	}
	
	int retryCount = 0;

	/**
	 * Replaced by the server list when the first page loads and appended to on later pages; the
	 * adapter is given this list after every change.
	 */
	private List<Comment> comments=new ArrayList<Comment>();
	/**
	 * The offset is pageSize times pageIndex. With pageSize 1000, page 0 asks from 0 and page 1
	 * from 1000.
	 */
	private void loadComments() {
		ApiClient.getShareComments(this, shareInfo.getShare_id(), pageSize*pageIndex, pageSize);
	}
	
	/**
	 * Fetches at most the first 10 likers; the total count shown comes from shareInfo.likeCount
	 * instead.
	 */
	private void loadLikes(){
		ApiClient.getShareLikes(this, shareInfo.getShare_id(), 0, 10);
	}

	/**
	 * Empty when the new comment is not a reply; set by tapping someone else's comment.
	 */
	private String replyCommentId= "";
	/**
	 * Empty text is ignored silently. Over 200 characters shows a toast and keeps the text for
	 * editing. Otherwise the comment is sent and the input, hint and reply target are reset. The
	 * comment count only changes when the add-comment response arrives.
	 */
	private void submitComment() {
		String messag=commentEdit.getText().toString();
		if (!TextUtils.isEmpty(messag)) {
			if (messag.length()>200) {
				Toast.makeText(ShareDetailActivity.this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
				return;
			}
			ApiClient.addShareComment(ShareDetailActivity.this, shareInfo.getShare_id(), messag,replyCommentId);
			commentEdit.setText("");
			commentEdit.setHint("写评论");
			replyCommentId="";
			hideSoftkeboard();
		}
	}

	

	/**
	 * The owner must confirm before the pause request is sent; the response then flips isPublic.
	 */
	private void confirmCancelShare(final int shareId) {
		new AlertDialog.Builder(ShareDetailActivity.this).setMessage("确认暂停分享？")
		.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					public  void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ApiClient.cancelShare(ShareDetailActivity.this, shareId);
					}
				}).create().show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Pauses when the share is public and resumes when it is not; only resuming shows the
		// loading indicator straight away.
		case R.id.btn_cancel:
			if (isPublic) {
				if (shareInfo!=null) {
					confirmCancelShare(shareInfo.getShare_id());
				}
			}else{
				if (shareInfo!=null) {
					showLoading();
					ApiClient.reShare(this, shareInfo.getShare_id());
				}
			}
			break;
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(ShareDetailActivity.this);
			break;
		case R.id.btn_action:
			Bundle bundleAction = new Bundle();
			if (shareInfo!=null) {
				// The share type is passed only when a share was parsed, so the add screen can
				// open on the same type.
				bundleAction.putInt("share_type", shareInfo.getType());
			}
			UIHelper.startActivity(AddShareActivity.class, bundleAction, 0);
			break;
		case R.id.btn_submit:
			submitComment();
			break;
		case R.id.btn_delete:
			confirmDeleteShare(shareInfo.getShare_id());
			break;
			
		case R.id.tv_collect_count:
			// Sends the current collected state. The icon and text flip only when the collect
			// response arrives, not on the tap itself.
			ApiClient.doShareCollect(this, shareInfo.getShare_id(), shareInfo.collected);
			break;
			
		case R.id.tv_like_count:
			// Sends the current liked state; the count and icon change in the like response.
			ApiClient.doShareLike(this, shareInfo.getShare_id(), shareInfo.liked);
			break;
			
		case R.id.ll_big_photo:
			bigPhotoLayout.setVisibility(View.GONE);
			break;

		case R.id.iv_photo:
			if (shareJson!=null) {
				Bundle bundle=new Bundle();
				bundle.putString("share", shareJson.toString());
				UIHelper.startActivity(ShowPhotoActivity.class, bundle, 0);
			}
			break;
			
		case R.id.btn_tel:
			new AlertDialog.Builder(ShareDetailActivity.this).setMessage("确认拨打电话？")
			.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public  void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callPhone(shareInfo.getPhone());
						}
					}).create().show();
			break;
		case R.id.btn_copy_qq:
			ClipboardManager cmb=(ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(shareInfo.getQq());
			Toast.makeText(ShareDetailActivity.this, "qq号已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_copy_weixin:
			ClipboardManager cmb1=(ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
			cmb1.setText(shareInfo.getWeixin());
			Toast.makeText(ShareDetailActivity.this, "微信号已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_copy_email:
			ClipboardManager cmb2=(ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
			cmb2.setText(shareInfo.getEmail());
			Toast.makeText(ShareDetailActivity.this, "邮箱已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_edit:
			if (shareJson!=null) {
				Bundle bundle=new Bundle();
				bundle.putString("share", shareJson.toString());
				// Request code 1 is checked in onActivityResult, which closes this screen after a
				// successful edit.
				UIHelper.startActivityForResult(ShareDetailActivity.this, AddShareActivity.class, bundle, 1);
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		if (arg1 == RESULT_OK ){
			if (arg0==1) {
				setResult(RESULT_OK);
				AppManager.getInstance().finishActivity(ShareDetailActivity.this);
			}
		}
	}

	/**
	 * On confirm the share is deleted, and the delete response closes this screen.
	 */
	private void confirmDeleteShare(final int shareId) {
		new AlertDialog.Builder(ShareDetailActivity.this).setMessage("确认删除分享？")
		.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					public  void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ApiClient.deleteShare(ShareDetailActivity.this, shareId);
					}
				}).create().show();
	}
	
	/**
	 * ACTION_CALL dials the number directly instead of opening the dialer, so it needs the
	 * call-phone permission.
	 */
	private void callPhone(String telNumber){
		if (StringUtils.isEmpty(telNumber)) {
			Toast.makeText(ShareDetailActivity.this, "电话号码为空！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telNumber));
			startActivity(intent);
		}
	}
	
	/**
	 * On confirm a loading indicator is shown; handler11 dismisses it whether the save succeeds or
	 * fails.
	 */
	private void confirmSaveImage(final String url) {
        new AlertDialog.Builder(ShareDetailActivity.this).setMessage("保存图片？")
        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	showNetLoading();
                        new SaveImageTask().execute(new String[]{url});
                    }
                }).create().show();
    }

	@Override
	public void parseResponse(ApiResponse obj) {
		switch (obj.getActionId()) {
		
		// After a comment is deleted, the list is reloaded from the first page so it is rebuilt.
		// The shown comment count is not decremented.
		case 154:
			//删除评论
			pageIndex=0;
			loadComments();
			break;
			
		case 144:
			JSONObject jsonObject= obj.getJsonData();
			if (jsonObject!=null) {
				List<Like> likes=Like.praseList(jsonObject);
				// The likes header gets the parsed names plus the total kept on shareInfo.
				showLikes(likes, shareInfo.likeCount);
			}
			break;
		case 122:
			AppManager.getInstance().finishActivity(ShareDetailActivity.this);
			break;
		// This response and the next flip isPublic and the button label, so the next tap on the
		// cancel button does the opposite action.
		case 125:
			Toast.makeText(this, "暂停分享成功！", Toast.LENGTH_SHORT).show();
			cancelButton.setText("重新分享");
			isPublic=false;
			break;
		case 126:
			Toast.makeText(this, "重新分享成功！", Toast.LENGTH_SHORT).show();
			cancelButton.setText("暂停分享");
			isPublic=true;
			break;
			
		// Bumps the comment count locally, then reloads at the current pageIndex so the new
		// comment appears.
		case 142:
			shareInfo.commentCount=shareInfo.commentCount+1;
			commentCountView.setText(String.valueOf(shareInfo.commentCount));
			loadComments();
			break;
			
		case 143:
			JSONObject data = obj.getJsonData();
			List<Comment> tempData = Comment.praseList(data);
			// An empty first page clears the list and disables paging. An empty later page only
			// ends the refresh.
			if (tempData == null || tempData.isEmpty()) {
				refreshListView.onRefreshComplete();
				if (pageIndex==0) {
					comments.clear();
					commentAdapter.notifyDataSetChanged();
					refreshListView.setMode(StateModeInfo.Mode.DISABLED);
					// The comment arrow is hidden only when the likes header is hidden too;
					// showLikes keeps the same rule.
					if (likesHeaderView.getVisibility()!=View.VISIBLE) {
						findViewById(R.id.comment_arrow).setVisibility(View.GONE);
					}
				}
			} else {
				findViewById(R.id.comment_arrow).setVisibility(View.VISIBLE);
				// A first page replaces the list without touching the paging mode. Later pages set
				// it by size: with pageSize 1000, a page of 300 disables pull-up and a full page
				// of 1000 enables it.
				if (pageIndex==0) {
					comments=tempData;
				} else {
					if (tempData.size() < pageSize) {
						refreshListView.setMode(StateModeInfo.Mode.DISABLED);
					} else {
						refreshListView.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
					}
					for (Comment info : tempData) {
						comments.add(info);
					}
				}
				commentAdapter.setComments(comments);
				commentAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
			}
			break;
			
		case 140:
			if (shareInfo.collected==1) {
				shareInfo.collected=0;
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);
				collectCountView.setText("收藏");
			}else{
				shareInfo.collected=1;
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected), null, null, null);
				Toast.makeText(ShareDetailActivity.this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();
				collectCountView.setText("已收藏");
			}
			break;
		case 141:
			//点赞或取消赞
			if (shareInfo.liked==1) {
				shareInfo.liked=0;
				if (shareInfo.likeCount>0) {
					shareInfo.likeCount=shareInfo.likeCount-1;
					likeCountView.setText(String.valueOf(shareInfo.likeCount));
				}
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
			}else{
				shareInfo.liked=1;
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_liked), null, null, null);
				shareInfo.likeCount=shareInfo.likeCount+1;
				likeCountView.setText(String.valueOf(shareInfo.likeCount));
			}
			loadLikes();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Current comment page, reset to 0 whenever the list must be rebuilt.
	 */
	private int pageIndex=0;
	private int pageSize=1000;
	
	/**
	 * The likes header is shown only when there are likes. The arrow stays visible if either likes
	 * or comments exist, and setLikes is called even for an empty or null list.
	 */
	private void showLikes(List<Like> likes,int total) {
		if (likes==null||likes.isEmpty()) {
			likesHeaderView.setVisibility(View.GONE);
			if (comments==null||comments.isEmpty()) {
				findViewById(R.id.comment_arrow).setVisibility(View.GONE);
			}
		} else {
			likesHeaderView.setVisibility(View.VISIBLE);
			findViewById(R.id.comment_arrow).setVisibility(View.VISIBLE);
		}
		likesLayout.setLikes(likes, total);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(ShareDetailActivity.this);
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Maps the pager index onto the real photo count for the indicator. For example, 3 photos and
	 * index 4 give dot 1. The zoom pager gets the raw index.
	 */
	@Override
	public void onPageSelected(int index) {
		int toBePlayPage = index % imageAdapter.getRealCount();
		slideLayout.setIndicator(ShareDetailActivity.this, imageAdapter.getRealCount(), toBePlayPage);
		bigPager.setCurrentItem(index);
	}

	/**
	 * Releases the bitmaps held by both adapters before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (imageAdapter != null) {
			imageAdapter.recycleViews();
			thumbPager.removeAllViews();
			System.gc();
		}
		if (zoomAdapter!=null) {
			zoomAdapter.releaseAll();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Tap and long-press callbacks that the image adapters invoke with the page position and photo
	 * URL.
	 */
	public interface OnPhotoTapListener {
		public void onPhotoTap(int pos, String url);
	}
	public interface OnPhotoLongPressListener {
		public void onPhotoLongPress(int pos, String url);
	}

	/**
	 * Created on the main thread, so its messages run there. What 1 starts a success toast, 2 a
	 * failure toast, and both dismiss the loading indicator. The toast is skipped once the
	 * activity is finishing.
	 */
	private Handler handler11 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (ShareDetailActivity.this!=null&&!ShareDetailActivity.this.isFinishing()) {
					Toast.makeText(ShareDetailActivity.this,"保存图片成功！",Toast.LENGTH_SHORT).show();
				}
			
				dismissNetLoading();
				break;
			case 2:
				if (!ShareDetailActivity.this.isFinishing()) {
					Toast.makeText(ShareDetailActivity.this,"保存图片失败！",Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			}
		};
	};

	
	/**
	 * A raw AsyncTask that downloads and saves one image off the UI thread.
	 */
	class SaveImageTask extends AsyncTask {

		private String url;

		@Override
		public Object doInBackground(Object[] params) {
			// The cast holds because execute is called with a String array, which Java passes
			// through as the varargs array itself.
			return saveImage((String[]) params);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		// Downloads the image, writes it to external storage and notifies the handler
		public String saveImage(String... params) {
			url = params[0];
			InputStream inputStream = null;
			try {
				URL fileUrl = new URL(url);
				inputStream = fileUrl.openStream();
				Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
				// A fresh UUID file name per save, so saving the same photo twice never overwrites
				// the first file.
				String fileName = Tool.getUUID();
				BitmapUtil.saveBmpToSd(mBitmap, fileName +".jpg", 100);
				// Requests a media scan of a path built from the public DCIM directory and the
				// same generated name.
				scanMediaFile(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath()
						+ "/.nomedia/" + fileName +".jpg");
				handler11.sendEmptyMessage(1);
				mBitmap.recycle(); 

			} catch (IOException e) {
				// Only an IOException is reported as a failure; the stream is still closed in
				// finally.
				handler11.sendEmptyMessage(2);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {

				}
			}
			return url;
		}
	}

}
