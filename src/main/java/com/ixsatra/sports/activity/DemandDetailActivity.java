/*
 * Shows one demand passed in the launch intent as a JSON string: a header with its name, city and
 * category, price, contact fields, photos and like, collect and comment counts, then a list of
 * comments with an optional likes row above it. parseIntentData must run before initViews, because
 * the view setup reads demandInfo, isMyDemand and isPublic. Requests go out through ApiClient with
 * this activity passed in, and parseResponse reacts to finished tasks by id, updating the local
 * DemandInfo flags and counters, the comment list and the suspend or republish state. A small
 * photo pager and a full-screen zoom pager keep each other on the same index through their page
 * listeners. Long-pressing a zoomed photo offers to save it through a background task that reports
 * back through a handler.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.ixsatra.sports.widget.LinkedTextView;
import com.ixsatra.sports.widget.NonSwipeableViewPager;
import com.ixsatra.sports.widget.SlideLayout;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshBase;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;
import com.ixsatra.sports.widget.pulltofresh.StateModeInfo;
import com.ixsatra.sports.widget.pulltofresh.OnRefreshListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the page listener for the small photo pager and as the one click listener for every
 * button, dispatching on view id in onClick.
 */
@SuppressLint("NewApi")
public class DemandDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView collectCountView;
	private TextView likeCountView;
	private TextView commentCountView;
	private SlideLayout slideLayout;
	private ImageAdapter imageAdapter;
	private LinearLayout bigPhotoLayout;
	private ZoomImageAdapter zoomImageAdapter;
	private NonSwipeableViewPager bigPager;
	private PullToRefreshListView refreshListView;
	private View headerView;
	private View likesHeaderView;
	private LikesLinearLayout likesLayout;
	private ListViewCommentAdapter commentAdapter;
	private EditText commentEdit;
	private Button submitButton;
	private ViewPager pager;
	private LinearLayout bottomLayout;
	private TextView titleView;
	private ImageView backButton;
	private TextView actionButton;
	private JSONObject demandJson;
	private DemandInfo demandInfo;
	private TextView deleteButton;
	private TextView editButton;
	private TextView suspendButton;
	private ImageView callButton;
	private TextView nameView;
	private TextView priceView;
	private LinkedTextView contentView;
	private TextView cityView;
	private TextView timeView;
	private TextView telView;
	private RelativeLayout emailLayout;
	private	TextView  emailView;
	private TextView weixinView;
	private TextView qqView;
	private TextView copyWeixinButton;
	private TextView copyQqButton;
	private TextView copyEmailButton;
	/**
	 * Stays false unless the intent says otherwise or the logged-in user id matches the demand's
	 * user id; it decides whether the owner's bottom bar is shown.
	 */
	private boolean isMyDemand = false;
	/**
	 * Read from the intent only for the owner, so for other users it stays true; responses to
	 * tasks 107 and 108 flip it.
	 */
	private boolean isPublic = true;
	private int currentIndex = 0;
	private List<Comment> comments = new ArrayList<Comment>();
	/**
	 * An empty string means a new top-level comment; tapping another user's comment sets it, and
	 * submitComment clears it after sending.
	 */
	private String replyCommentId = "";
	/**
	 * Created on the main thread, so messages sent from DownloadImageTask's worker thread are
	 * handled here on the UI thread. What 1 reports a saved image and what 0 a failed one; both
	 * paths dismiss the loading spinner that confirmSaveImage showed, and toasts appear only while
	 * the activity is not finishing.
	 */
	private Handler imageSavedHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!(DemandDetailActivity.this != null
						&& !DemandDetailActivity.this.isFinishing())) {
					DemandDetailActivity.this.dismissNetLoading();
					break;
				}
				Toast.makeText(DemandDetailActivity.this, "保存图片成功！",
						Toast.LENGTH_SHORT).show();
				DemandDetailActivity.this.dismissNetLoading();
				break;
			case 0:
				DemandDetailActivity.this.dismissNetLoading();
				if (!DemandDetailActivity.this.isFinishing()) {
					Toast.makeText(DemandDetailActivity.this, "保存图片失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Zero-based page index; loadComments asks for offset page * pageSize, so page 2 with a
	 * pageSize of 1000 requests offset 2000. Task 153 resets it to 0.
	 */
	private int page = 0;
	private int pageSize = 1000;

	/**
	 * Comments and likes are requested only when the intent carried a demand that parsed, since
	 * both requests need its id.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_detail_layout);
		parseIntentData();
		initViews();

		if (demandInfo != null) {
			loadComments();
			loadLikes();
		}

	}

	/**
	 * Expects the intent to carry extras. If the JSON cannot be parsed, the exception is only
	 * printed and demandInfo stays null, so the data-dependent parts of the screen are skipped.
	 */
	private void parseIntentData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras.containsKey("demand")) {
			try {
				demandJson = new JSONObject(extras.getString("demand"));
				demandInfo = DemandInfo.praseSingleData(demandJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An explicit is_my_demand extra wins; without it, ownership is worked out by comparing
		// the logged-in user id with the demand's user id.
		if (extras.containsKey("is_my_demand")) {
			isMyDemand = extras.getBoolean("is_my_demand");
		} else {
			if (SharedPrefHelper.hasLogin() && demandInfo != null) {
				if (SharedPrefHelper.getUserId().equals(demandInfo.getUserId())) {
					isMyDemand = true;
				}
			}
		}

		if (isMyDemand && extras.containsKey("is_public")) {
			isPublic = extras.getBoolean("is_public");
		}
	}

	/**
	 * headerView must be inflated before initListView, which adds it to the list as the first
	 * header row.
	 */
	private void initViews() {

		this.headerView = LayoutInflater.from(this).inflate(
				R.layout.demand_detail_header, null);

		initListView();

		this.backButton = ((ImageView) findViewById(R.id.btn_back));
		this.backButton.setOnClickListener(this);

		this.titleView = ((TextView) findViewById(R.id.tv_title));
		this.titleView.setText("需求详情");
		this.actionButton = ((TextView) findViewById(R.id.btn_action));
		// The action button is hidden but still wired, so a click on it would open
		// AddDemandActivity.
		this.actionButton.setVisibility(View.INVISIBLE);
		this.actionButton.setText("添加");
		this.actionButton.setOnClickListener(this);

		this.submitButton = ((Button) findViewById(R.id.btn_submit));
		this.submitButton.setOnClickListener(this);

		this.commentEdit = ((EditText) findViewById(R.id.et_comment));

		this.nameView = ((TextView) findViewById(R.id.tv_name));
		this.priceView = ((TextView) findViewById(R.id.tv_price));
		this.cityView = ((TextView) findViewById(R.id.tv_city));
		this.contentView = ((LinkedTextView) findViewById(R.id.tv_content));
		timeView = ((TextView) findViewById(R.id.tv_time));

		deleteButton = ((TextView) findViewById(R.id.btn_delete));
		editButton = ((TextView) findViewById(R.id.btn_edit));
		suspendButton = ((TextView) findViewById(R.id.btn_cancel));
		callButton = ((ImageView) findViewById(R.id.btn_tel));
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

		// One button handles both directions: it reads "暂停需求" while the demand is public and
		// "重新发布" while it is suspended, matching the branches in onClick.
		if (isPublic) {
			suspendButton.setText("暂停需求");
		} else {
			suspendButton.setText("重新发布");
		}
		
		suspendButton.setOnClickListener(this);

		callButton.setOnClickListener(this);
		
		// Hidden by default; it is shown further down only when the demand has a non-empty phone.
		callButton.setVisibility(View.GONE);
		
		bottomLayout = ((LinearLayout) findViewById(R.id.ll_bottom));
		bottomLayout.setVisibility(View.VISIBLE);

		
		
		emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
		emailView = (TextView)findViewById(R.id.tv_email);
		qqView = (TextView) findViewById(R.id.tv_qq);
		weixinView = (TextView) findViewById(R.id.tv_weixin);
		
		copyEmailButton = (TextView) findViewById(R.id.btn_copy_email);
		copyEmailButton.setOnClickListener(this);
		copyQqButton = (TextView) findViewById(R.id.btn_copy_qq);
		copyQqButton.setOnClickListener(this);
		copyWeixinButton = (TextView) findViewById(R.id.btn_copy_weixin);
		copyWeixinButton.setOnClickListener(this);
		
		collectCountView = (TextView) headerView
				.findViewById(R.id.tv_collect_count);
		collectCountView.setOnClickListener(this);

		likeCountView = (TextView) headerView.findViewById(R.id.tv_like_count);
		likeCountView.setOnClickListener(this);
		commentCountView = (TextView) headerView
				.findViewById(R.id.tv_comment_count);

		bigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_photo);
		bigPhotoLayout.setOnClickListener(this);

		if (demandInfo != null) {

			nameView.setText(demandInfo.getName());

			// Joins city and category with "|": city "A" and category "B" give "A|B", either one
			// alone gives just that value, and neither leaves the text empty.
			String city = demandInfo.getCity();
			String category = demandInfo.getCategory();
			String categoryText = "";
			if (!TextUtils.isEmpty(city)) {
				categoryText = city;
			}

			if (!TextUtils.isEmpty(category)) {
				if (!TextUtils.isEmpty(categoryText)) {
					categoryText = city + "|" + category;
				} else {
					categoryText = category;
				}

			}
			cityView.setText(categoryText);

			priceView.setText(demandInfo.getPrice());
			
			if (!StringUtils.isEmpty(demandInfo.getEmail()))
			{
				emailLayout.setVisibility(View.VISIBLE);
				emailView.setText(demandInfo.getEmail());
			} else
			{
				emailLayout.setVisibility(View.GONE);
			}
			
			
			// An empty QQ or WeChat value hides only the copy button; the label view keeps its
			// layout text.
			if (TextUtils.isEmpty(demandInfo.getQq()))
			{
				copyQqButton.setVisibility(View.GONE);
			} else {
				qqView.setText(demandInfo.getQq());
			}
			
			if (TextUtils.isEmpty(demandInfo.getWeixin()))
			{
				copyWeixinButton.setVisibility(View.GONE);
			} else {
				weixinView.setText(demandInfo.getWeixin());
			}
			

			// telView is assigned only when demandInfo exists, which is also the only case in
			// which it is written below.
			telView = ((TextView) findViewById(R.id.tv_tel));
			contentView.setLinkedText(demandInfo.getDescribe());
			

			commentCountView.setText(String.valueOf(demandInfo.commentCount));

			likeCountView.setCompoundDrawablePadding(16);
			likeCountView.setText(String.valueOf(demandInfo.likeCount));
			if (demandInfo.liked == 1) {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.icon_liked), null,
						null, null);
			} else {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.icon_no_like),
						null, null, null);
			}

			collectCountView.setCompoundDrawablePadding(16);
			if (demandInfo.collected == 1) {
				collectCountView
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.icon_collected), null,
								null, null);
				collectCountView.setText("已收藏");
			} else {
				collectCountView
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.icon_no_collect), null,
								null, null);
				collectCountView.setText("收藏");
			}

			if (!TextUtils.isEmpty(demandInfo.getTime())) {
				// Keeps the first ten characters, so a non-empty time must be at least ten
				// characters long.
				timeView.setText(demandInfo.getTime().substring(0, 10));
			}
			
			
			if (demandInfo.getPhotos() != null
					&& demandInfo.getPhotos().size() > 0) {
			}

		}

		// The bottom bar with the edit, delete and suspend buttons stays only for the owner.
		if (!isMyDemand) {
			bottomLayout.setVisibility(View.GONE);
		}

		// The call button and phone text depend on getPhone alone.
		if (demandInfo != null && !StringUtils.isEmpty(demandInfo.getPhone())) {
			callButton.setVisibility(View.VISIBLE);
			telView.setText(demandInfo.getPhone());
		}

		this.slideLayout = ((SlideLayout) findViewById(R.id.main_page_slide));
		this.pager = ((ViewPager) findViewById(R.id.pager));
		
		this.bigPager = ((NonSwipeableViewPager) findViewById(R.id.big_pager));


		// Both pagers are built from the same largeUrl array, so a page index means the same photo
		// in each.
		if (demandInfo != null && demandInfo.getPhotos() != null
				&& demandInfo.getPhotos().size() > 0) {

			ArrayList<Photo> photos = demandInfo.getPhotos();
			final String[] paths = new String[photos.size()];
			for (int i = 0; i < photos.size(); i++) {
				paths[i] = photos.get(i).largeUrl;
			}
			
			zoomImageAdapter = new ZoomImageAdapter(this, paths);
			
			// A tap on a zoomed photo closes the full-screen overlay.
			this.zoomImageAdapter.setClickListener(new ShareDetailActivity.OnPhotoTapListener() {
				public void onPhotoTap(int position, String url) {
					bigPhotoLayout.setVisibility(View.GONE);
				}
			});

			// A long press on a zoomed photo asks whether to save it from its URL.
			this.zoomImageAdapter.setLongClickListener(new ShareDetailActivity.OnPhotoLongPressListener() {
				public void onPhotoLongPress(int position,
                        final String url) {
					confirmSaveImage(url);
				}
			});

			this.zoomImageAdapter.setPager(this.bigPager);
			this.bigPager.setAdapter(this.zoomImageAdapter);
			this.bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
				}

				public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
				}

				// Resets the neighbouring zoom pages and moves the small pager to the same index.
				// The small pager's onPageSelected then sets this pager again; setting a ViewPager
				// to its current item fires no new selection, so the two settle after one round.
				public void onPageSelected(int position) {
					zoomImageAdapter.resetItem(position + 1);
					zoomImageAdapter.resetItem(position - 1);
					pager.setCurrentItem(position);

				}
			});
			
			
			imageAdapter = new ImageAdapter(this, paths);
			pager.setAdapter(imageAdapter);
			pager.setCurrentItem(0);
			pager.setOnPageChangeListener(this);
			// Opening the overlay needs a non-empty URL for the tapped page.
			imageAdapter.setOnPageClickListener(new ShareDetailActivity.OnPhotoTapListener() {
				public void onPhotoTap(int position, String url) {
					if (!TextUtils.isEmpty(url)) {
						bigPhotoLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			slideLayout.setVisibility(View.VISIBLE);
			// The indicator starts at dot 0 and has one dot per real photo.
			slideLayout.updateIndicator(this, imageAdapter.getRealCount(), 0);

			findViewById(R.id.rl_photos).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The positive button carries the cancel label and only closes the dialog; the negative button
	 * carries the OK label, shows the spinner and starts the download.
	 */
	private void confirmSaveImage(final String url)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setMessage("保存图片？")
		.setPositiveButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				})
		.setNegativeButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						showNetLoading();						
						// The String[] is passed to the raw execute(Object...) as the varargs
						// array itself, so doInBackground can cast its parameters back to
						// String[].
						new DownloadImageTask().execute(new String[] { url });
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Raw AsyncTask whose work all runs in doInBackground; the result is reported through
	 * imageSavedHandler rather than onPostExecute.
	 */
	class DownloadImageTask extends AsyncTask {

		private String url;
		private Bitmap bitmap = null;

		@Override
		public Object doInBackground(Object[] params) {
			return downloadImage((String[]) params);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Opens the URL stream, decodes it to a bitmap, saves it as a JPEG at quality 100 under a
		 * random UUID name, asks the media scanner for the file, and then sends message 1. An
		 * IOException sends message 0 instead. The stream is closed in finally either way, and a
		 * failure while closing is ignored.
		 */
		public String downloadImage(String... params) {
			url = params[0];
			InputStream in = null;
			try {
				in = new URL(this.url).openStream();
				Bitmap sourceBitmap = BitmapFactory.decodeStream(in);

				/* save bitmap */
				final String path = Tool.getUUID();
				BitmapUtil.saveBmpToSd(sourceBitmap, path + ".jpg", 100);
				scanMediaFile(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath()
						+ "/.nomedia/" + path + ".jpg");

				imageSavedHandler.sendEmptyMessage(1);

			} catch (IOException e) {
				imageSavedHandler.sendEmptyMessage(0);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {

					}
				}

			}
			return url;
		}

	}

	/**
	 * A single switch on the clicked view's id handles every listener this activity registered.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_photo:
			if (demandJson != null) {
				Bundle bundle = new Bundle();
				bundle.putString("demand", demandJson.toString());
				UIHelper.startActivity(ShowPhotoActivity.class, bundle, 0);
			}
			break;

		case R.id.btn_cancel:

			// A public demand asks for confirmation before suspending; a suspended one is
			// republished right away with a loading indicator. parseResponse updates the label
			// when task 107 or 108 finishes.
			if (isPublic && demandInfo != null) {
				confirmSuspend(demandInfo.getDemand_id());
			} else if (!isPublic && demandInfo != null) {
				showLoading();
				ApiClient.reDemand(DemandDetailActivity.this,
						demandInfo.getDemand_id());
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
			// Passes the current collected flag; the local flag, icon and text change only when
			// task 147 is handled.
			ApiClient.doDemandCollect(this, demandInfo.getDemand_id(),
					demandInfo.collected);
			break;
		case R.id.tv_like_count:
			// Like the collect toggle, the local like state changes only when task 148 is handled.
			ApiClient.doDemandLike(this, demandInfo.getDemand_id(),
					demandInfo.liked);
			break;
		case R.id.ll_big_photo:
			bigPhotoLayout.setVisibility(View.GONE);
			break;

		case R.id.btn_tel:
			// Here the negative button, labelled "呼叫", places the call, and the positive one
			// cancels.
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage("确认拨打电话？")
					.setPositiveButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setNegativeButton("呼叫",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {

									// Passes getPhone when it is non-empty and otherwise
									// getPhoneNumber.
									if (!StringUtils.isEmpty(
											demandInfo.getPhone()))
									{
										callPhone(demandInfo.getPhone());
										
									} else {
										callPhone(demandInfo.getPhoneNumber());
									}
								}
							}).create();
			alertDialog.show();

			break;
			
		case R.id.btn_copy_qq:
		{
			// Copies the QQ number to the system clipboard with the legacy setText call and
			// confirms with a toast; the WeChat and email cases below do the same for their
			// fields.
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cmb.setText(demandInfo.getQq());
			Toast.makeText(DemandDetailActivity.this, "qq号已复制到剪切板", Toast.LENGTH_SHORT).show();
		}
			break;

		case R.id.btn_copy_weixin:
		{
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cmb.setText(demandInfo.getWeixin());
			Toast.makeText(DemandDetailActivity.this, "微信号已复制到剪切板", Toast.LENGTH_SHORT).show();
		}
			break;
			
		case R.id.btn_copy_email:
		{
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cmb.setText(demandInfo.getEmail());
			Toast.makeText(DemandDetailActivity.this, "邮箱已复制到剪切板", Toast.LENGTH_SHORT).show();
		}
			break;

		// Opens the editor with request code 1 and the demand JSON when it exists;
		// onActivityResult closes this screen when that editor returns RESULT_OK.
		case R.id.btn_edit: {
			Bundle param = new Bundle();
			if (demandJson != null) {
				param.putSerializable("demand", demandJson.toString());
			}
			UIHelper.startActivityForResult(this, AddDemandActivity.class,
					param, 1);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike the other dialogs here, the positive button is the confirming one; it sends the
	 * delete request, and the activity finishes when task 103 is handled.
	 */
	private void confirmDelete(final int demandId) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("确认删除需求？")
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								ApiClient.deleteDemand(
										DemandDetailActivity.this, demandId);
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Header rows go in the order headerView, then likesHeaderView, so list positions 0 and 1 are
	 * headers and comment i sits at position i + 2. Pull-to-refresh starts disabled; it is
	 * switched on only when a later page of comments comes back full.
	 */
	private void initListView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		final ListView commonListView = (ListView) refreshListView.getRefreshableView();

		likesHeaderView = LayoutInflater.from(this).inflate(
				R.layout.likes_list_header, null);
		likesHeaderView.setVisibility(View.GONE);

		commonListView.addHeaderView(headerView);
		commonListView.addHeaderView(likesHeaderView);

		commentAdapter = new ListViewCommentAdapter(this, comments,
				R.layout.comment_item_layout);

		likesLayout = (LikesLinearLayout) likesHeaderView
				.findViewById(R.id.likes_names);

		refreshListView.setMode(StateModeInfo.Mode.DISABLED);

		// Offers deletion only to the comment's author or to the demand's owner. Returning false
		// leaves the event unconsumed, so the list may still deliver an item click after the long
		// press.
		commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int index, long id) {
				// the first two rows are the list headers
				index -= 2;
				// With 3 comments, position 4 gives index 2 and is accepted, while header position
				// 1 gives -1 and is rejected.
				if (index < 0 || index > comments.size() - 1) {

					return true;

				} else {
					final Comment comment = comments.get(index);

					if (comment.userId.equals(SharedPrefHelper.getUserId()) || demandInfo.getUserId().equals(SharedPrefHelper.getUserId())) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								DemandDetailActivity.this)
								.setMessage("确认删除该条评论？")
								.setPositiveButton(
										R.string.common_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setNegativeButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dlg,
													int which) {

												ApiClient
														.deleteDemandComment(
																DemandDetailActivity.this,
																String.valueOf(demandInfo
																		.getDemand_id()),
																comment.commentId);

											}

										}).create();
						alertDialog.show();

					}

				}
				return false;
			}
		});
		commonListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							final AdapterView<?> parent,
							final View view,
							int index,
							final long id) {

						// A tap on someone else's comment makes it the reply target and puts the
						// author's name in the hint; a tap on one's own comment does nothing.
						index -= 2;
						if (index < 0 || index > comments.size() - 1) {
							return;
						} else {
							Comment comment = comments.get(index);

							if (comment != null
									&& !TextUtils.isEmpty(comment.commentId)) {
								if (comment.userId.equals(SharedPrefHelper
										.getUserId())) {
									return;
								} else {
									replyCommentId = comment.commentId;
									commentEdit.setHint("回复 "
											+ comment.userName);
								}
							}
						}
					}
				});
		commonListView.setAdapter(commentAdapter);
		// Pull-down does nothing; pull-up moves to the next page and requests it, and task 150
		// appends the result.
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page += 1;
				loadComments();
			}
		});
	}

	/**
	 * The offset is pageSize * page; for example, page 1 requests offset 1000 with a limit of
	 * 1000.
	 */
	private void loadComments() {
		ApiClient.getDemandComments(this, demandInfo.getDemand_id(), pageSize
				* page, pageSize);
	}

	/**
	 * Always asks for the first 10 likes, starting at offset 0.
	 */
	private void loadLikes() {
		ApiClient.getDemandLikes(this, demandInfo.getDemand_id(), 0, 10);
	}

	/**
	 * Empty input is ignored, and input over 200 characters is rejected with a toast. Otherwise
	 * the comment is sent with the current reply target, and the field, hint and reply target are
	 * reset at once without waiting for the server; the count and the list update when task 149 is
	 * handled.
	 */
	private void submitComment() {
		String comment = commentEdit.getText().toString();
		if (!TextUtils.isEmpty(comment)) {
			if (comment.length() > 200) {
				Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
				return;
			}
			ApiClient.addDemandComment(this, demandInfo.getDemand_id(),
					comment, replyCommentId);

			commentEdit.setText("");
			commentEdit.setHint("写评论");
			replyCommentId = "";

			hideSoftkeboard();
		}
	}

	/**
	 * The confirming button is the negative one; it shows a loading indicator and sends the
	 * suspend request, which task 108 answers.
	 */
	private void confirmSuspend(final int id) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("确认暂停需求？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								showLoading();
								ApiClient.cancelDemand(
										DemandDetailActivity.this, id);
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Builds a tel: URI from demandInfo.getPhone() and starts ACTION_CALL, which dials directly
	 * instead of opening the dialer.
	 */
	private void callPhone(String phoneNumber) {
		if (StringUtils.isEmail(demandInfo.getPhone())) {
			Toast.makeText(this, "电话号码为空！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + demandInfo.getPhone()));
			startActivity(intent);
		}
	}

	/**
	 * Only request code 1 (the editor) with RESULT_OK is handled: it passes RESULT_OK up to this
	 * screen's caller and closes it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(Activity.RESULT_OK);
			AppManager.getInstance().finishActivity(this);
		}

	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getTaskId()) {
		
		default:
			break;

		case 103:
			
			/* finish the activity */
			AppManager.getInstance().finishActivity(this);
			
			break;

		// Tasks 107 and 108 set isPublic and the button label to opposite states, so the same
		// button alternates between suspend and republish.
		case 107:
			Toast.makeText(this, "重新发布成功", Toast.LENGTH_SHORT).show();
			suspendButton.setText("暂停需求");
			isPublic = true;
			break;

		case 108:
			Toast.makeText(this, "暂停需求成功", Toast.LENGTH_SHORT).show();
			suspendButton.setText("重新发布");
			isPublic = false;
			break;

		// Flips the collected flag with its icon and text; the toast appears only when the demand
		// becomes collected.
		case 147:

			if (demandInfo.collected == 1) {
				demandInfo.collected = 0;
				collectCountView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.icon_no_collect), null, null, null);
				collectCountView.setText("收藏");
			}else {
				demandInfo.collected = 1;
				collectCountView
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.icon_collected), null,
								null, null);
				collectCountView.setText("已收藏");
				Toast.makeText(this, "已收藏至个人中心", Toast.LENGTH_SHORT).show();

			}
			
			break;
		case 148:
			// Un-liking lowers the count but never below zero, so a count of 0 stays 0; liking
			// raises it by one. The likes row is then requested again to match.
			if (demandInfo.liked == 1) {
				demandInfo.liked = 0;
				if(demandInfo.likeCount>0)
				{
					demandInfo.likeCount -= 1;
					likeCountView.setText(String.valueOf(demandInfo.likeCount));
				}
				likeCountView.setText(String.valueOf(demandInfo.likeCount));
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.icon_no_like),
						null, null, null);
			} else {

				demandInfo.liked = 1;
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.icon_liked),
						null, null, null);
				demandInfo.likeCount += 1;
				likeCountView.setText(String.valueOf(demandInfo.likeCount));
			}

			loadLikes();
			break;
		// Raises the shown comment count by one and requests the current page of comments again.
		case 149:
			demandInfo.commentCount += 1;
			commentCountView.setText(String.valueOf(demandInfo.commentCount));
			loadComments();
			break;

		// An empty result on page 0 clears the list, disables paging and hides the comment arrow
		// unless the likes row is showing. Page 0 replaces the list with the parsed one. A later
		// page enables pull-up only when it came back full (1000 of 1000), disables it when
		// shorter (999), and appends its comments.
		case 150:

			JSONObject data = request.getJsonData();
			List<Comment> tempData = Comment.praseList(data);

			if (tempData == null || tempData.isEmpty()) {
				refreshListView.onRefreshComplete();
				if (page == 0) {
					comments.clear();
					commentAdapter.notifyDataSetChanged();
					refreshListView.setMode(StateModeInfo.Mode.DISABLED);

					if(likesHeaderView.getVisibility() != View.VISIBLE)
					{
						findViewById(R.id.comment_arrow).setVisibility(
								View.GONE);
					}
				}
				return;
			}

			if (page == 0) {
				comments = tempData;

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
			break;
			
			
		// Restarts from the first page, and its result replaces the whole list.
		case 153:
			page = 0;
			loadComments();
			break;
			
			
		// The likes row is refreshed only when the response carries JSON data, using the locally
		// kept like count.
		case 151:

			JSONObject jsonObject = request.getJsonData();
			if (jsonObject != null) {
				List<Like> likes = Like.praseList(jsonObject);
				showLikes(likes, demandInfo.likeCount);
			}
			break;
		}
	}

	/**
	 * The comment arrow shows whenever likes exist and is hidden only when both likes and comments
	 * are empty, matching the empty-page branch of task 150.
	 */
	private void showLikes(List<Like> likes, int likeCount) {

		if (likes != null && !likes.isEmpty()) {
			likesHeaderView.setVisibility(View.VISIBLE);
			findViewById(R.id.comment_arrow).setVisibility(View.VISIBLE);
		} else {
			likesHeaderView.setVisibility(View.GONE);
			if (comments == null || comments.isEmpty()) {
				findViewById(R.id.comment_arrow).setVisibility(View.GONE);
			}
		}

		likesLayout.setLikes(likes, likeCount);
	}

	/**
	 * Only the first back press closes the activity through AppManager; repeated key events and
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getInstance().finishActivity(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The modulo maps the adapter position onto a photo index for the indicator: with 3 photos,
	 * position 4 lights dot 1. The zoom pager receives the raw position.
	 */
	@Override
	public void onPageSelected(int arg0) {
		slideLayout.updateIndicator(this, imageAdapter.getRealCount(),
				arg0 % imageAdapter.getRealCount());

		bigPager.setCurrentItem(arg0);

	}
	
	
	/**
	 * Both adapters exist only when the demand had photos, so each is checked before its resources
	 * are released and before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
	    if (imageAdapter != null) {
	    	imageAdapter.recycleViews();
	    }
	    
	    if(zoomImageAdapter != null) {	    	
	    	zoomImageAdapter.releaseAll();
	    }
	    
	    System.gc();
	    super.onDestroy();	    
	}

}
