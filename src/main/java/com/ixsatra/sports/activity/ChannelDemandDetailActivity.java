/*
 * Shows one demand record passed in as JSON through the intent, with its photos, contact details,
 * like and collect state, and a comment list topped by a likes header. onCreate reads the extras,
 * builds the views, then requests comments and likes. Every server call passes this activity to
 * ApiClient, and each reply comes back through parseResponse under a numeric API code, which
 * updates demandInfo and the views. The owner gets a bottom bar to delete, edit, pause or
 * republish the demand. Saving a photo runs in an AsyncTask that reports back through handler2.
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
import com.ixsatra.sports.bean.DemandInfo;
import com.ixsatra.sports.bean.Like;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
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
 * Is both the listener for the small photo pager and the single click dispatcher for the views
 * wired in initViews.
 */
@SuppressLint("NewApi")
public class ChannelDemandDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView likeCountView;
	private TextView commentCountView;
	private TextView telView;
	private SlideLayout slideLayout;
	private ImageAdapter imageAdapter;
	private LinearLayout bigPhotoLayout;
	private ZoomImageAdapter zoomImageAdapter;
	private NonSwipeableViewPager bigPager;
	private PullToRefreshListView refreshList;
	private View headerView;
	private View likesHeaderView;
	private LikesLinearLayout likesLayout;
	private ListViewCommentAdapter commentAdapter;
	private EditText commentInput;
	private Button submitButton;
	private ViewPager pager;
	private LinearLayout bottomLayout;
	private TextView titleView;
	private ImageView backButton;
	private TextView actionButton;
	/**
	 * Raw JSON from the "demand" extra; passed on unchanged to the edit screen and the photo
	 * screen.
	 */
	private JSONObject demandJson;
	/**
	 * Parsed form of demandJson, or null if the extra is missing or does not parse. initViews
	 * checks for null, but the click handlers, loadComments, loadLikes and parseResponse read it
	 * directly, so they assume parsing succeeded.
	 */
	private DemandInfo demandInfo;
	private TextView deleteView;
	private TextView editView;
	private TextView pauseView;
	private ImageView telButton;
	private TextView nameView;
	private TextView priceView;
	private TextView contentView;
	private TextView cityView;
	private TextView timeView;
	private RelativeLayout emailLayout;
	private TextView emailView;
	private TextView qqView;
	private TextView weixinView;
	private TextView copyEmailView;
	private TextView copyQqView;
	private TextView copyWeixinView;
	/**
	 * Hidden in initViews, yet still wired for clicks and updated when the collect reply arrives.
	 */
	private TextView collectCountView;
	/**
	 * Set once from the intent in readExtras and read by initViews.
	 */
	private boolean isMine = false;
	/**
	 * Defaults to true and is read from the intent only for the owner; parseResponse flips it on
	 * the pause and republish replies, and it picks both the pause label and the action for
	 * btn_cancel.
	 */
	private boolean isPublic = true;
	private int photoIndex = 0;
	/**
	 * Backs commentAdapter. The first page of results replaces this reference and later pages
	 * append to it, so the adapter is handed the list again after each load.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	/**
	 * An empty value posts a top-level comment. Tapping another user's comment sets it, and
	 * submitComment clears it after sending.
	 */
	private String replyCommentId = "";

	/**
	 * Built on the main thread during construction, so background work can post here to show
	 * toasts and dismiss the loading indicator. Message 1 means the photo was saved and message 2
	 * means saving failed.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (ChannelDemandDetailActivity.this != null && !ChannelDemandDetailActivity.this.isFinishing()) {
					Toast.makeText(ChannelDemandDetailActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
				}
				// Runs even when the activity is finishing, so the loading indicator set up by
				// confirmSavePhoto is always dismissed.
				dismissNetLoading();
				break;
			case 2:
				if (!ChannelDemandDetailActivity.this.isFinishing()) {
					Toast.makeText(ChannelDemandDetailActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
				}
				dismissNetLoading();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Zero-based page index. loadComments requests offset pageSize * page, so page 2 starts at
	 * item 2000.
	 */
	private int page = 0;
	/**
	 * Large enough that the first request usually returns every comment; pull-up paging starts
	 * disabled.
	 */
	private int pageSize = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.demand_detail_layout);
		// Must come before initViews, which reads isMine, isPublic and demandInfo. The two load
		// calls after it also need demandInfo to be set.
		readExtras();
		initViews();

		loadComments();
		loadLikes();
	}

	/**
	 * Works out which demand is shown and whether the current user owns it and can pause or
	 * republish it.
	 */
	@SuppressWarnings("deprecation")
	private void readExtras() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		if (data.containsKey("demand")) {
			try {
				demandJson = new JSONObject(data.getString("demand"));
				demandInfo = DemandInfo.praseSingleData(demandJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// An explicit "is_my_demand" flag wins. Otherwise a logged-in user whose id equals the
		// demand's user id counts as the owner.
		if (data.containsKey("is_my_demand")) {
			isMine = data.getBoolean("is_my_demand");
		} else if (SharedPrefHelper.hasLogin() && demandInfo != null &&  SharedPrefHelper.getUserId().equals(demandInfo.getUserId())) {
			isMine = true;
		}
		// "is_public" is honoured only for the owner, because only the owner sees the pause
		// button.
		if (isMine && data.containsKey("is_public")) {
			isPublic = data.getBoolean("is_public");
		}
	}

	/**
	 * Binds every view and fills it from demandInfo; the photo pagers are built only when there is
	 * at least one photo.
	 */
	private void initViews() {
		// init header view
		headerView = LayoutInflater.from(this).inflate(R.layout.demand_detail_header, null);
		initListView();

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("需求详情");

		actionButton = (TextView) findViewById(R.id.btn_action);
		// Kept invisible, though its click still opens AddDemandActivity.
		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setText("添加");
		actionButton.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.et_comment);

		nameView = (TextView) findViewById(R.id.tv_name);
		priceView = (TextView) findViewById(R.id.tv_price);

		cityView = (TextView) findViewById(R.id.tv_city);
		contentView = (TextView) findViewById(R.id.tv_content);
		timeView = (TextView) findViewById(R.id.tv_time);

		deleteView = (TextView) findViewById(R.id.btn_delete);
		editView = (TextView) findViewById(R.id.btn_edit);
		pauseView = (TextView) findViewById(R.id.btn_cancel);
		telButton = (ImageView) findViewById(R.id.btn_tel);
		deleteView.setOnClickListener(this);
		editView.setOnClickListener(this);
		// The label shows the action the button will take next: pause while public, republish
		// while paused.
		if(isPublic) {
			pauseView.setText("暂停需求");
		} else {
			pauseView.setText("重新发布");
		}
		pauseView.setOnClickListener(this);
		telButton.setOnClickListener(this);
		telButton.setVisibility(View.GONE);

		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomLayout.setVisibility(View.VISIBLE);

		// 第三方联系方式
		emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
		emailView = (TextView) findViewById(R.id.tv_email);
		qqView = (TextView) findViewById(R.id.tv_qq);
		weixinView = (TextView) findViewById(R.id.tv_weixin);

		copyEmailView = (TextView) findViewById(R.id.btn_copy_email);
		copyEmailView.setOnClickListener(this);
		copyQqView = (TextView) findViewById(R.id.btn_copy_qq);
		copyQqView.setOnClickListener(this);
		copyWeixinView = (TextView) findViewById(R.id.btn_copy_weixin);
		copyWeixinView.setOnClickListener(this);

		// The collect and like counters live in the list header, so they are found through
		// headerView rather than the activity layout.
		collectCountView = (TextView) headerView.findViewById(R.id.tv_collect_count);
		collectCountView.setVisibility(View.GONE);
		findViewById(R.id.divide_line).setVisibility(View.INVISIBLE);
		collectCountView.setOnClickListener(this);
		
		likeCountView = (TextView) headerView.findViewById(R.id.tv_like_count);
		likeCountView.setOnClickListener(this);
		commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_count);

		bigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_photo);
		bigPhotoLayout.setOnClickListener(this);

		// Joins city and category with "|". City "A" and category "B" give "A|B", only one of them
		// gives that one, and neither gives an empty string.
		if (demandInfo != null) {
			nameView.setText(demandInfo.getName());
			String city = demandInfo.getCity();
			String cat = demandInfo.getCategory();
			String str = "";
			
			if(!TextUtils.isEmpty(city)) {
				str = city;
			}
			if(!TextUtils.isEmpty(cat)) {
				if(!TextUtils.isEmpty(str)) {
					str = city + "|" + cat;
				} else {
					str = cat;
				}
			}
			
			cityView.setText(str);
			priceView.setText(demandInfo.getPrice());
			
			// A missing email hides its whole row, while a missing QQ or WeChat id hides only its
			// copy button.
			if(!StringUtils.isEmpty(demandInfo.getEmail())) {
				emailLayout.setVisibility(View.VISIBLE);
				emailView.setText(demandInfo.getEmail());
			} else {
				emailLayout.setVisibility(View.GONE);
			}
			
			if (TextUtils.isEmpty(demandInfo.getQq())) {
				copyQqView.setVisibility(View.GONE);
			} else {
				qqView.setText(demandInfo.getQq());
			}
			if (TextUtils.isEmpty(demandInfo.getWeixin())) {
				copyWeixinView.setVisibility(View.GONE);
			} else {
				weixinView.setText(demandInfo.getWeixin());
			}

			// Looked up only when demandInfo is non-null; the phone block below uses it under the
			// same condition.
			telView = (TextView) findViewById(R.id.tv_tel);
			contentView.setText(demandInfo.getDescribe());
			Pattern pattern = Pattern.compile("(((http|ftp|https)://)|(www))(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
			linkifyText(contentView, pattern);

			commentCountView.setText(String.valueOf(demandInfo.commentCount));
			likeCountView.setCompoundDrawablePadding(16);
			likeCountView.setText(String.valueOf(demandInfo.likeCount));
			// Only the value 1 counts as liked; any other value shows the unliked icon. The
			// collected flag below is handled the same way.
			if (demandInfo.liked == 1) {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_liked), null, null, null);
			} else {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
			}
			
			collectCountView.setCompoundDrawablePadding(16);
			if (demandInfo.collected == 1) {
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected), null, null, null);
				collectCountView.setText("已收藏");
			} else {
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);
				collectCountView.setText("收藏");
			}
			
			if (!TextUtils.isEmpty(demandInfo.getTime())) {
				// Takes the first ten characters of the time string and throws
				// StringIndexOutOfBoundsException if it is shorter.
				timeView.setText(demandInfo.getTime().substring(0, 10));
			}

			if (demandInfo.getPhotos() != null
					&& demandInfo.getPhotos().size() > 0) {
			}
		}

		// Non-owners never see the delete, edit or pause bar.
		if (!isMine) {
			bottomLayout.setVisibility(View.GONE);
		}

		if (demandInfo != null && !StringUtils.isEmpty(demandInfo.getPhone())) {
			telButton.setVisibility(View.VISIBLE);
			telView.setText(demandInfo.getPhone());
		}

		// init animating slide layout
		slideLayout = (SlideLayout) findViewById(R.id.main_page_slide);
		pager = (ViewPager) findViewById(R.id.pager);
		bigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
		
		// Without photos, imageAdapter and zoomImageAdapter stay null, which is why onDestroy
		// checks them.
		if(demandInfo != null && demandInfo.getPhotos() != null && demandInfo.getPhotos().size() > 0) {
			// init image viewpager
			ArrayList<Photo> photos = demandInfo.getPhotos();
			// Both pagers get the same array of large URLs, so a page index means the same photo
			// in each.
			String[] url = new String[photos.size()];
			for (int i = 0; i < photos.size(); i++) {
				url[i] = photos.get(i).largeUrl;
			}
			zoomImageAdapter = new ZoomImageAdapter(this, url);
			// In the full-screen layer, a tap closes it and a long press offers to save the photo.
			zoomImageAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(int position, String url) {
					bigPhotoLayout.setVisibility(View.GONE);
				}
			});
			zoomImageAdapter.setLongClickListener(new ShareDetailActivity.OnPhotoLongPressListener() {
				@Override
				public void onPhotoLongPress(int position, String url) {
					confirmSavePhoto(url);
				}
			});
			zoomImageAdapter.setPager(bigPager);
			bigPager.setAdapter(zoomImageAdapter);
			// Syncs the small pager to the full-screen one. The small pager's listener syncs back
			// the other way, but ViewPager does not fire again for the page already selected, so
			// the exchange stops after one step.
			bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// 重置两边图片
					zoomImageAdapter.resetItem(arg0 + 1);
					zoomImageAdapter.resetItem(arg0 - 1);
					pager.setCurrentItem(arg0);
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			
			imageAdapter = new ImageAdapter(this, url);
			pager.setAdapter(imageAdapter);
			pager.setCurrentItem(0);
			pager.setOnPageChangeListener(this);
			// Opens the full-screen layer only for a photo with a non-empty URL.
			imageAdapter.setOnPageClickListener(new ShareDetailActivity.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(int position, String url) {
					if (TextUtils.isEmpty(url)) {
						return;
					}
					bigPhotoLayout.setVisibility(View.VISIBLE);
				}
			});
			slideLayout.setVisibility(View.VISIBLE);
			// Starts the dots at position 0 and uses the real photo count rather than the pager's
			// page count.
			slideLayout.updateIndicator(this, imageAdapter.getRealCount(), 0);
			findViewById(R.id.rl_photos).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When the user confirms, it shows the loading indicator and starts SaveImageTask; handler2
	 * hides the indicator when the task ends.
	 */
	private void confirmSavePhoto(final String url) {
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
						new SaveImageTask().execute(url);
					}
				}).create().show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_photo:
			if (demandJson != null) {
				Bundle params = new Bundle();
				params.putString("demand", demandJson.toString());
				UIHelper.startActivity(ShowPhotoActivity.class, params, 0);
			}
			break;
		// A public demand asks for confirmation and then pauses (reply 108). A paused demand is
		// republished at once without a dialog (reply 107).
		case R.id.btn_cancel:
			if (isPublic && demandInfo != null) {
				confirmPause(demandInfo.getDemand_id());
			} else if (!isPublic && demandInfo != null) {
				showLoading();
				ApiClient.reDemand(this, demandInfo.getDemand_id());
			}
			break;
		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(AddDemandActivity.class);
			break;
		case R.id.btn_submit:
			submitComment();
			break;
		case R.id.btn_delete:
			confirmDelete(demandInfo.getDemand_id());
			break;
		case R.id.tv_collect_count:
			// Sends the current collected flag so the server can toggle it; code 147 then flips
			// the local flag.
			ApiClient.doChannelDemandCollect(this, demandInfo.getDemand_id(), demandInfo.collected);
			break;
		case R.id.tv_like_count:
			ApiClient.doChanelemandLike(this, demandInfo.getDemand_id(), demandInfo.liked);
			break;
		case R.id.ll_big_photo:
			bigPhotoLayout.setVisibility(View.GONE);
			break;
		// Dials getPhone when it is non-empty and falls back to getPhoneNumber otherwise.
		case R.id.btn_tel:
			new AlertDialog.Builder(this)
					.setMessage("确认拨打电话？")
					.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(!StringUtils.isEmpty(demandInfo.getPhone())){
								callPhone(demandInfo.getPhone());
						    } else {
						    	callPhone(demandInfo.getPhoneNumber());
						    }
						}
					}).create().show();
			break;
		case R.id.btn_copy_qq:
			 // Each copy button puts the matching field on the clipboard and confirms with a
			 // toast.
			 ClipboardManager cmb1 = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
			 cmb1.setText(demandInfo.getQq());
			 Toast.makeText(this, "qq号已复制到剪切板", Toast.LENGTH_SHORT).show();
			 break;
		case R.id.btn_copy_weixin:
			 ClipboardManager cmb2 = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
			 cmb2.setText(demandInfo.getWeixin());
			 Toast.makeText(this, "微信号已复制到剪切板", Toast.LENGTH_SHORT).show();
			 break;
		case R.id.btn_copy_email:
			 ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
			 cmb.setText(demandInfo.getEmail());
			 Toast.makeText(this, "邮箱已复制到剪切板", Toast.LENGTH_SHORT).show();
			 break;
		case R.id.btn_edit:
			// Opens the editor for request 1 with the raw JSON. optInt gives 0 when "channel_id"
			// is missing, and without demandJson the editor opens with an empty bundle.
			Bundle param = new Bundle();   
			if(demandJson != null){
    		    param.putSerializable("demand", demandJson.toString());     
    		    param.putInt("channel_id", demandJson.optInt("channel_id"));
			}
			UIHelper.startActivityForResult(this, AddDemandActivity.class, param, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Once the user confirms, the server reply 103 closes this screen.
	 */
	private void confirmDelete(final int demandId) {
		new AlertDialog.Builder(this)
			.setMessage("确认删除需求？")
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ApiClient.deleteChannelDemand(ChannelDemandDetailActivity.this, demandId);
				}
			}).create().show();
	}

	/**
	 * List row 0 is headerView and row 1 is likesHeaderView, so list position p maps to comments[p
	 * - 2]; position 2 is the first comment.
	 */
	private void initListView() {

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView = refreshList.getRefreshableView();
		
		likesHeaderView = LayoutInflater.from(this).inflate(R.layout.likes_list_header, null);
		likesHeaderView.setVisibility(View.GONE);
		
		commonListView.addHeaderView(headerView);
		commonListView.addHeaderView(likesHeaderView);
		
		commentAdapter = new ListViewCommentAdapter(this, comments, R.layout.comment_item_layout);
		
		likesLayout = (LikesLinearLayout) likesHeaderView.findViewById(R.id.likes_names);
		
		refreshList.setMode(StateModeInfo.Mode.DISABLED);
		commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - 2;
				// Header rows and positions past the list are consumed with no dialog.
				if (index < 0 || index > comments.size() - 1) {
					return true;
				}
				
				final Comment comment = comments.get(index);
				// Only the comment's author or the demand's owner is offered deletion; the server
				// reply 153 reloads the list from page 0.
				if (comment.userId.equals(SharedPrefHelper.getUserId()) || demandInfo.getUserId().equals(SharedPrefHelper.getUserId())) {
						new AlertDialog.Builder(ChannelDemandDetailActivity.this)
							.setMessage("确认删除该条评论？")
							.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ApiClient.deleteChannelDemandComment(ChannelDemandDetailActivity.this, String.valueOf(demandInfo.getDemand_id()), comment.commentId);
								}
							}).create().show();
				}
				return false;
			}
		});
		
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - 2;
				if (index < 0 || index > comments.size() - 1) {
					return;
				}
				Comment comment = comments.get(index);
				// Tapping someone else's comment makes it the reply target and shows their name in
				// the hint; tapping your own comment changes nothing.
				if(comment != null && !TextUtils.isEmpty(comment.commentId) && !comment.userId.equals(SharedPrefHelper.getUserId())) {
					replyCommentId = comment.commentId;
					commentInput.setHint("回复 " + comment.userName);
				}
			}
		});
		
		commonListView.setAdapter(commentAdapter);
		refreshList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Paging moves the index forward before loading, so code 150 sees page > 0 and
				// appends.
				page += 1;
				loadComments();
			}
		});
	}
	
	/**
	 * Page 0 asks for items 0 to 999; the reply comes back as code 150.
	 */
	private void loadComments() {
		ApiClient.getChannelDemandComments(this, demandInfo.getDemand_id(), pageSize * page, pageSize);
	}

	/**
	 * Fetches up to the first ten likes; the reply comes back as code 151.
	 */
	private void loadLikes() {
		ApiClient.getChannelDemandLikes(this, demandInfo.getDemand_id(), 0, 10);
	}

	/**
	 * Empty input is ignored without a message, and more than 200 characters is rejected with a
	 * toast. Otherwise the comment is sent and the input, hint and reply target are reset before
	 * the server replies with 149.
	 */
	private void submitComment() {
		String comment = commentInput.getText().toString();
		if(!TextUtils.isEmpty(comment)) {
			if (comment.length() > 200) {
				Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
				return;
			}
			ApiClient.addChannelDemandComment(this, demandInfo.getDemand_id(), comment, replyCommentId);
			commentInput.setText("");
			commentInput.setHint("写评论");
			replyCommentId = "";
			hideSoftkeboard();
		}
	}

	/**
	 * Once the user confirms, it shows the loading indicator and sends the pause request, answered
	 * with code 108.
	 */
	private void confirmPause(final int demandId) {
		new AlertDialog.Builder(this)
				.setMessage("确认暂停需求？")
				.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showLoading();
						ApiClient.cancelDemand(ChannelDemandDetailActivity.this, demandId);
					}
				}).create().show();
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, and needs the CALL_PHONE
	 * permission.
	 */
	private void callPhone(String phone) {
		if(StringUtils.isEmpty(phone)) {
			Toast.makeText(this, "电话号码为空！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A successful edit (request 1) closes this screen and
		// passes RESULT_OK back, so the caller can refresh.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			break;
		case 1:
			this.setResult(RESULT_OK);
			AppManager.getInstance().finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getApiCode()) {
		case 103:
			AppManager.getInstance().finishActivity(this);
			break;
		case 107:
			Toast.makeText(this, "重新发布成功", Toast.LENGTH_SHORT).show();
			pauseView.setText("暂停需求");
			isPublic = true;
			break;
		case 108:
			Toast.makeText(this, "暂停需求成功", Toast.LENGTH_SHORT).show();
			pauseView.setText("重新发布");
			isPublic = false;
			break;
		case 147:
			if (demandInfo.collected == 1) {
				demandInfo.collected = 0;
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_collect), null, null, null);
				collectCountView.setText("收藏");
			} else {
				demandInfo.collected = 1;
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected), null, null, null);
				collectCountView.setText("已收藏");
				Toast.makeText(this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();
			}
			break;
		case 148:
			// Un-liking never takes the count below zero: liked 1 with count 3 gives count 2, and
			// with count 0 it stays 0.
			if (demandInfo.liked == 1) {
				demandInfo.liked = 0;
				if(demandInfo.likeCount >0) {
					demandInfo.likeCount -= 1;
					likeCountView.setText(String.valueOf(demandInfo.likeCount));
				}
				likeCountView.setText(String.valueOf(demandInfo.likeCount));
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
			} else {
				demandInfo.liked = 1;
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_liked), null, null, null);
				demandInfo.likeCount += 1;
				likeCountView.setText(String.valueOf(demandInfo.likeCount));
			}
			// Reloads the likes header so the user's name appears in or leaves the list.
			loadLikes();
			break;
		case 149:
			// Counts the new comment locally, then reloads at the current page value.
			demandInfo.commentCount += 1;
			commentCountView.setText(String.valueOf(demandInfo.commentCount));
			loadComments();
			break;
		case 150:
			JSONObject data = request.getJsonObject();
			List<Comment> tempData = Comment.praseList(data);
			if (tempData != null && !tempData.isEmpty()) {
				// Page 0 replaces the list and leaves the paging mode unchanged. A later page
				// appends, and keeps pull-up on only if it came back full: 1000 rows keep it on,
				// 400 rows turn it off.
				if (page == 0) {
					comments = tempData;
				} else {
					if (tempData.size() < pageSize) {
						refreshList.setMode(StateModeInfo.Mode.DISABLED);
					} else {
						refreshList.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
					}
					for (Comment info : tempData) {
						comments.add(info);
					}
				}
				commentAdapter.setComments(comments);
				commentAdapter.notifyDataSetChanged();
				refreshList.onRefreshComplete();
			} else {
				refreshList.onRefreshComplete();
				// An empty first page clears the list; the comment arrow is hidden only if the
				// likes header is hidden too.
				if (page == 0) {
					comments.clear();
					commentAdapter.notifyDataSetChanged();
					refreshList.setMode(StateModeInfo.Mode.DISABLED);
					if(likesHeaderView.getVisibility() != View.VISIBLE) {
						findViewById(R.id.comment_arrow).setVisibility(View.GONE);
					}
				}
			}
			break;
		case 153:
			// Sent after a comment is deleted: starts again from page 0 so the first page replaces
			// the whole list.
			page = 0;
			loadComments();
			break;
		case 151:
			JSONObject jsonObject = request.getJsonObject();
			if(jsonObject != null) {
				List<Like> likes = Like.praseList(jsonObject);
				// The total shown is demandInfo.likeCount, not the size of the returned list,
				// which holds at most ten names.
				showLikes(likes, demandInfo.likeCount);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The comment arrow shows whenever there are likes, and stays visible while comments exist.
	 * likesLayout receives the list even when it is null or empty.
	 */
	private void showLikes(List<Like> likes, int total) {
		if(likes == null || likes.isEmpty()) {
			likesHeaderView.setVisibility(View.GONE);
			if(comments == null || comments.isEmpty()) {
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
		// Closes only on the first back event, so the repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The modulo maps the pager position onto the real photo count: with 3 photos, position 4
		// lights dot 1.
		slideLayout.updateIndicator(this, imageAdapter.getRealCount(), arg0 % imageAdapter.getRealCount());
		bigPager.setCurrentItem(arg0);
	}

	/**
	 * Wraps each pattern match in a LinkClickSpan. It installs LinkMovementMethod, without which
	 * the spans would not get taps, but only when the view allows clickable links.
	 */
	private void linkifyText(TextView textView, Pattern pattern) {
		// Build the spannable from text
		SpannableString spannable = SpannableString.valueOf(textView.getText());

		// Use Regex to check for links in string
		Matcher matcher = pattern.matcher(spannable);

		while (matcher.find()) {
			// Set our custom ClickableSpan for the link
			spannable.setSpan(new LinkClickSpan(matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Set the text with our clickable spans
		textView.setText(spannable);

		MovementMethod m = textView.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod)) && textView.getLinksClickable()) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Asks for confirmation before acting on a link found in the description.
	 */
	public class LinkClickSpan extends ClickableSpan {
		private String url;

		LinkClickSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			new AlertDialog.Builder(ChannelDemandDetailActivity.this)
										.setMessage("确认打开链接？")
										.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										})
										.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												if(StringUtils.isEmpty(url)) {
													return;
												}
												if(!url.startsWith("http") && !url.startsWith("www")) {
													if (StringUtils.isPhoneNumberValid(url)) {
														callPhone(url);
													} else {
														Toast.makeText(ChannelDemandDetailActivity.this, "链接格式错误", Toast.LENGTH_SHORT).show();
													}
												} else {
													if (url.startsWith("www")) {
														url = "http://" + url;
													}
													Intent intent = new Intent();
													intent.setAction("android.intent.action.VIEW");
													Uri content_url = Uri.parse(url);
													intent.setData(content_url);
													startActivity(intent);
												}
											}
										}).create().show();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the adapters' images before the activity is torn down; both adapters are null
		// when the demand had no photos.
		if(imageAdapter != null) {
			imageAdapter.recycleViews();
		}
		if(zoomImageAdapter != null) {
			zoomImageAdapter.releaseAll();
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Downloads a photo off the main thread and saves it as a JPEG; the outcome is reported
	 * through handler2.
	 */
	class SaveImageTask extends AsyncTask<String, Integer, String> {
		private Bitmap bitmap = null;
		private String imageUrl;

		@Override
		protected String doInBackground(String... params) {
			return saveImage(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public String saveImage(String... params) {
			// Opens the URL stream and decodes it. It saves the bitmap at quality 100 under a
			// random UUID file name, then passes a path built from the public DCIM directory and
			// the same name to scanMediaFile.
			imageUrl = params[0];
			InputStream is = null;
		    try {
		        URL realUrl = new URL(imageUrl);
		        is = realUrl.openStream();
		        Bitmap sourceBitmap = BitmapFactory.decodeStream(is);
		        String fileName = Tool.getUUID();
		        BitmapUtil.saveBmpToSd(sourceBitmap, fileName + ".jpg", 100);
		        ChannelDemandDetailActivity.this.scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + fileName + ".jpg");
		        
		        // Posts to handler2 because toasts and the loading indicator must be updated on
		        // the main thread.
		        handler2.sendEmptyMessage(1);
		    } catch (IOException e) {
		    	// Only an IOException is reported as a failure message; the stream is closed in
		    	// every case.
		    	handler2.sendEmptyMessage(2);
		    } finally {
		    	if (is != null) {
		    		try {
		    			is.close();
		    		} catch (IOException e) {
		    		}
		    	}
		    }
			return imageUrl;
		}

	}

}
