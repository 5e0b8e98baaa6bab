/*
 * Lets a user compose a group feed post with text or a recorded voice clip, plus up to nine photos
 * or one recorded video, and send it either as a new post or as an edit of an existing one. Each
 * photo is uploaded as soon as it is taken or picked, and its returned id and thumbnail are
 * appended to the static Bimp lists that the grid adapter reads. A video or voice clip is uploaded
 * only when Send is pressed, and its returned id is then passed to ApiClient together with the
 * joined photo ids. The server's answer arrives in parseResponse, which closes the screen. Every
 * exit path calls recycle, because the Bimp state is static and outlives this activity.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewFeedAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Audio;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.Bimp;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.CommonTabLayout;
import com.ixsatra.sports.widget.MyVideoView;
import com.ixsatra.sports.widget.RecordButton;
import com.ixsatra.sports.widget.RecordButton.OnRecordFinishedListener;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.VoiceItem;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishedActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them.
	 */
	public static final int PICKED_WITH_DATA = 1;
	public static final int CAMERA_WITH_DATA = 2;
	public static final int VIDEO_WITH_DATA = 3;
	private GridView gridView;
	private GridAdapter gridAdapter;
	private TextView actionButton;
	private ImageView backButton;
	private RelativeLayout videoLayout;
	private MyVideoView videoView;
	private Bitmap photoBitmap;

	private static String chatFileDir = Environment
			.getExternalStorageDirectory().getPath() + "/chat/file";
	/**
	 * Recordings go in this folder on external storage. The path is built once, when the class
	 * loads.
	 */
	private static String chatRecordDir = Environment
			.getExternalStorageDirectory().getPath() + "/chat/record";
	private RecordButton recordButton;
	private VoiceItem voiceItem;
	private CommonTabLayout tabLayout;
	private EditText contentEdit;
	private RelativeLayout voiceLayout;
	/**
	 * Stays -1 unless the intent carries group_id, and publishGroupFeed receives the value as it
	 * is.
	 */
	private int groupId = -1;
	/**
	 * Set only by the recorder callback. A voice send needs both this path and a non-zero
	 * audioDuration.
	 */
	private String audioPath = null;

	private int audioDuration = 0;
	private String[] tabTitles = { "发文字", "发语音" };
	/**
	 * 0 is the text tab and 1 is the voice tab. It decides what Send does and whether the
	 * add-media popup offers video.
	 */
	private int tabIndex = 0;
	private boolean isEdit = false;
	private Feed feed;
	private String placeholder = "";
	private Uri tempPhotoUri = null;
	/**
	 * Filled from VideoRecordActivity's result and cleared by deleteVideoListener. A non-empty
	 * path with a positive duration makes submitFeed upload the video first.
	 */
	private String videoPath;
	private double videoDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_publish_layout);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("group_id")) {
					groupId = bundle.getInt("group_id");
				}
				if (bundle.containsKey("is_edit")) {
					isEdit = bundle.getBoolean("is_edit");
					feed = ListViewFeedAdapter.getFeed(bundle
							.getInt("position"));
				}
			}
			initUI();
		}
	}

	@Override
	public void onResume() {
		// Redraws the grid from Bimp.bmp as it stands when this screen comes back to the front.
		if (gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * initRecorder has to run before the edit pre-fill below, because that step uses voiceItem and
	 * recordButton.
	 */
	public void initUI() {
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setText("发送");
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		videoView = (MyVideoView) findViewById(R.id.video_view);
		videoLayout = (RelativeLayout) findViewById(R.id.ll_video);
		videoLayout.findViewById(R.id.btn_delete_video).setOnClickListener(
				deleteVideoListener);
		contentEdit = (EditText) findViewById(R.id.et_content);
		gridView = (GridView) findViewById(R.id.noScrollgridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell, whose index equals the photo count, is the add button. For
				// example, with 3 photos, positions 0 to 2 open PhotoActivity at that index and
				// position 3 opens the media popup.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(PublishedActivity.this, gridView);
				} else {
					Intent intent = new Intent(PublishedActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		tabLayout = (CommonTabLayout) findViewById(R.id.tab_publish);
		tabLayout.setTitles(tabTitles);
		tabLayout.setOnItemSelectedListener(new ItemListener() {

			@Override
			public void onSelected(int index) {
				switchTab(index);
			}
		});
		initRecorder();

		// Only an edit with a loaded post pre-fills the form.
		if (isEdit && feed != null) {
			if (feed.audio != null) {
				tabLayout.setCurrentTab(1);
				voiceItem.bindAudio(feed.audio);
				voiceItem.setVisibility(View.VISIBLE);
				recordButton.setText("重新录音");
			}
			if (!TextUtils.isEmpty(feed.text)) {
				contentEdit.setText(feed.text);
			}
			if (feed.video != null) {
				gridView.setVisibility(View.GONE);
				videoLayout.setVisibility(View.VISIBLE);
				videoView.setVideo(feed.video);
				// Keeping the existing video's id makes submitFeed skip the upload and resend this
				// id.
				Bimp.videoId = String.valueOf(feed.video.videoId);
			}
			if (feed.photos != null && !feed.photos.isEmpty()) {
				// The ids go in at once, so a send before the bitmaps arrive keeps the photos.
				for (int i = 0; i < feed.photos.size(); i++) {
					Bimp.photoids.add(feed.photos.get(i).photoId);
				}
				// Downloads and compresses each existing photo off the UI thread. A photo whose
				// bitmap comes back null is skipped, so fewer bitmaps than ids can arrive.
				new AsyncTask<Void, Void, List<Bitmap>>() {
					@Override
					protected List<Bitmap> doInBackground(Void... params) {
						List<Bitmap> corpPhotos = new ArrayList<Bitmap>();
						for (int i = 0; i < feed.photos.size(); i++) {
							Bitmap corpPhoto = BitmapUtility
									.compressImage(BitmapUtil.GetBitmap(
											feed.photos.get(i).mainUrl, 100));
							if (corpPhoto != null) {
								corpPhotos.add(corpPhoto);
							}
						}
						return corpPhotos;
					}

					@Override
					protected void onPostExecute(List<Bitmap> corpPhotos) {
						// A null gridView means recycle has already run and the screen is leaving,
						// so the bitmaps are dropped.
						if (gridView == null) {
							return;
						}
						// Ahead of any photo added meanwhile, as the ids are.
						Bimp.bmp.addAll(0, corpPhotos);
						if (!isFinishing() && gridAdapter != null)
							gridAdapter.notifyDataSetChanged();
					}
				}.execute();
			}
		}
	}

	/**
	 * Only switches which input is visible. The text and the recording are both kept, and tabIndex
	 * picks which one Send uses.
	 */
	private void switchTab(int index) {
		tabIndex = index;
		if (tabIndex == 0) {
			contentEdit.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
		} else {
			contentEdit.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
		}
	}

	// 录音初始化
	private void initRecorder() {
		// The file name is fixed once here from the current time in milliseconds, and the record
		// folder is created first if it is missing.
		voiceLayout = (RelativeLayout) findViewById(R.id.ll_voice);
		voiceItem = (VoiceItem) findViewById(R.id.voice_item);
		recordButton = (RecordButton) findViewById(R.id.record_button);
		final String path = chatRecordDir;
		File file = new File(path);
		file.mkdirs();
		final String fileName = path + "/" + (System.currentTimeMillis())
				+ ".amr";
		recordButton.setSavePath(fileName);
		recordButton
				.setOnFinishedRecordListener(new OnRecordFinishedListener() {

					@Override
					public void onRecordFinished(String audioPath, int voicetime) {
						// A null path is ignored. The clip is bound and the button relabelled even
						// when the file is missing, but voiceItem is shown only if the file
						// exists.
						if (audioPath != null) {
							PublishedActivity.this.audioPath = audioPath;
							audioDuration = voicetime;
							if (!TextUtils.isEmpty(PublishedActivity.this.audioPath)
									&& new File(PublishedActivity.this.audioPath)
											.exists()) {
								voiceItem.setVisibility(View.VISIBLE);
							}
							Audio audio = new Audio();
							audio.filePath = PublishedActivity.this.audioPath;
							audio.duration = audioDuration;
							voiceItem.bindAudio(audio);
							recordButton.setText("重新录音");
						}
					}

				});
	}

	// 发送内容
	private void submitFeed() {
		// Sends only when there is text, at least one uploaded photo id, or a local video. A local
		// video that has no server id yet is uploaded first: the photo ids are cleared, because a
		// post carries either photos or a video. VideoUploadTask then calls this method again with
		// Bimp.videoId set, so the second pass takes the else branch and sends.
		final String text = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(text) || !Bimp.photoids.isEmpty()
				|| !TextUtils.isEmpty(videoPath)) {
			if (TextUtils.isEmpty(Bimp.videoId)
					&& !StringUtils.isEmpty(videoPath) && videoDuration > 0d) {
				Bimp.photoids.clear();
				new VideoUploadTask(videoPath, videoDuration)
						.execute(new HashMap[] {});
			} else {
				// The audio id is empty on this path, because text posts carry no voice clip.
				if (isEdit) {
					ApiClient.editGroupFeed(this, feed.feedId, text,
							joinPhotoIds(), "", Bimp.videoId);
				} else {
					ApiClient.publishGroupFeed(this, groupId, text,
							joinPhotoIds(), "", Bimp.videoId);
				}
			}
		}
	}

	/**
	 * Builds a comma-separated list of ids. For example, the ids a and b give "a,b," and the
	 * trailing comma is cut to leave "a,b". The cut happens only when there is more than one id.
	 */
	private String joinPhotoIds() {
		String photoStr = "";
		if (!Bimp.photoids.isEmpty()) {
			for (int i = 0; i < Bimp.photoids.size(); i++) {
				photoStr += Bimp.photoids.get(i) + ",";
			}
			if (Bimp.photoids.size() > 1) {
				photoStr = photoStr.substring(0, photoStr.length() - 1);
			}
		}
		return photoStr;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			recycle();
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			if (tabIndex == 0) {// 发文字
				submitFeed();
			} else {// 发语音
				// A voice send needs a recorded path and a non-zero duration. If the file is gone
				// while editing a post that already has audio, the existing audio id is sent
				// again. Otherwise the new clip is uploaded, and AudioUploadTask sends the post
				// once that finishes.
				if (!TextUtils.isEmpty(audioPath) && audioDuration != 0) {
					if (TextUtils.isEmpty(audioPath)
							|| !new File(audioPath).exists()) {
						if (isEdit && feed.audio != null) {
							ApiClient.editGroupFeed(
									PublishedActivity.this,
									feed.feedId,
									"",
									joinPhotoIds(),
									feed.audio.audioId + "", Bimp.videoId);
						} else {
							Toast.makeText(this, "请录入语音内容", Toast.LENGTH_SHORT).show();
						}
					} else {
						new AudioUploadTask(audioPath, audioDuration)
								.execute(new HashMap[] {});
					}
				} else {
					Toast.makeText(this, "请录入语音内容", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	public String getString(String url) {
		if (url == null)
			return "";
		int len = url.length() - 1;
		for (int i = len; i > 0; i++) {
			char pan = url.charAt(i);
		}
		return null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void takePhoto() {
		// The camera writes to a fixed temp file in Tool.getFileDir. onActivityResult rebuilds the
		// same Uri to read it back.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String SD_PATH = Tool.getFileDir();
		tempPhotoUri = Uri.fromFile(new File(SD_PATH, "UPLOAD_TEMP_PHOTO.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	private void pickPhotos() {
		// Passes the current photo count and the cap of 9 to the picker.
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("count", Bimp.bmp.size());
		intent.putExtra("total", 9);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}

	private void recordVideo() {
		Intent intent = new Intent(this, VideoRecordActivity.class);
		startActivityForResult(intent, VIDEO_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			String SD_PATH;
			switch (requestCode) {
			case PICKED_WITH_DATA:
				handlePickedPhotos(data);
				return;
			case CAMERA_WITH_DATA:
				SD_PATH = Tool.getFileDir();
				tempPhotoUri = Uri.fromFile(new File(SD_PATH,
						"UPLOAD_TEMP_PHOTO.jpg"));
				// Scales the captured image down, then deletes the temp file.
				if (tempPhotoUri != null) {
					photoBitmap = BitmapUtility.scaleToHalf(this, tempPhotoUri);
				}
				BitmapUtility.DeleteFile(SD_PATH + "UPLOAD_TEMP_PHOTO.jpg");
				break;
			case VIDEO_WITH_DATA:
				handleVideoResult(data);
				return;
			default:
				break;
			}

			// Starts the upload, saves a copy of the bitmap under a fresh UUID name, and passes a
			// path built from that same name to scanMediaFile.
			if (photoBitmap != null) {
				new PhotoUploadTask(photoBitmap).execute(new HashMap[] {});
				String imgName = Tool.getUUID();
				BitmapUtil.saveBmpToSd(photoBitmap, imgName + ".jpg", 100);
				scanMediaFile(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath()
						+ "/.nomedia/" + imgName + ".jpg");
			}
		}
	}

	/**
	 * Shows the recorded video in place of the photo grid. Only the path and duration are stored;
	 * the upload waits until Send.
	 */
	private void handleVideoResult(Intent data) {

		if (data != null) {
			videoPath = data.getStringExtra("path");
			videoDuration = data.getDoubleExtra("duration", 0d);
			if (!TextUtils.isEmpty(videoPath)) {
				videoView.setVideoPath(videoPath);
				videoLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * process the result returned from SelectPhotoActivity
	 */
	private void handlePickedPhotos(Intent data) {
		// The picker returns paths joined by "&". Empty entries are skipped, and each remaining
		// path is scaled down and uploaded by its own PhotoUploadTask while the photo count is
		// below 9.
		if (data != null) {
			String photosstr = data.getStringExtra("data");
			if (!StringUtils.isEmpty(photosstr)) {
				String[] photos = photosstr.split("&");
				if (photos == null || photos.length < 1)
					return;
				showLoading();
				for (int i = 0; i < photos.length; i++) {
					if (!StringUtils.isEmpty(photos[i])
							&& Bimp.bmp.size() < 9) {
						Bitmap tempPhoto = BitmapUtility.scaleToHalf(this,
								photos[i]);
						if (tempPhoto != null) {
							new PhotoUploadTask(tempPhoto)
									.execute(new HashMap[] {});
						}
					}
				}
				dismissNetLoading();
			}
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		case 160:// 发布圈子日记结果
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			recycle();
			RefreshState.setNeedRefresh(true);
			AppManager.getAppManager().finishActivity(this);
			break;
		case 169: // 编辑圈子日志结果
			Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			recycle();
			RefreshState.setNeedRefresh(true);
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, with repeat count 0, closes the screen the same way the back
		// button does, and it consumes the event. Other keys go to the superclass.
		boolean isSuper = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			setResult(RESULT_CANCELED);
			recycle();
			AppManager.getAppManager().finishActivity(this);
			isSuper = true;
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}

		return isSuper;
	}

	/**
	 * Everything runs only while gridView is non-null, and gridView is nulled here, so a second
	 * call does nothing. It recycles the bitmaps held by the visible cells and by Bimp.bmp, then
	 * clears the photo ids and the video id so the next compose screen starts empty.
	 */
	public void recycle() {
		if (gridView != null) {
			int count = gridView.getChildCount();
			int i;
			for (i = 0; i < count; i++) {
				ViewGroup item = (ViewGroup) gridView.getChildAt(i);
				if (item != null
						&& item.getChildAt(0) instanceof RemoteImageView) {
					RemoteImageView imageView = (RemoteImageView) item
							.getChildAt(0);
					imageView.setOnClickListener(null);
					imageView.recycleBitmap();
					item.removeAllViews();
				}
			}
			gridView = null;
			if (Bimp.bmp.size() > 0) {
				for (i = 0; i < Bimp.bmp.size(); i++) {
					Bimp.bmp.get(i).recycle();
				}
				Bimp.bmp.clear();
			}
			if (!Bimp.photoids.isEmpty()) {
				Bimp.photoids.clear();
			}
			if (!TextUtils.isEmpty(Bimp.videoId)) {
				Bimp.videoId = "";
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedIndex = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (RemoteImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			// The add cell is hidden once 9 photos are present. For example, with 9 photos the
			// count is 10, and position 9 is the hidden add cell.
			if (position == Bimp.bmp.size()) {
				holder.image.displayBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.displayBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public RemoteImageView image;
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					gridAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Shows itself at the bottom of the given view as soon as it is built. Each button dismisses
	 * the popup after starting its action.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			// With a non-null background drawable and outside touch enabled, a tap outside the
			// popup dismisses it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			Button bt4 = (Button) view
					.findViewById(R.id.item_popupwindows_video);
			// Video is offered only on the text tab.
			if (tabIndex == 1) {
				view.findViewById(R.id.ll_popup_video).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ll_popup_video).setVisibility(
						View.VISIBLE);
			}
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickPhotos();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			bt4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					recordVideo();
					dismiss();
				}
			});
		}

	}

	/**
	 * Saves the bitmap as a PNG with a UUID name under Tool.getFileDir and uploads it as the photo
	 * field. On success, it appends the returned id and a compressed copy of the bitmap to the
	 * Bimp lists.
	 */
	private final class PhotoUploadTask extends
			AsyncTask<HashMap<String, Object>, Integer, String> {
		private String path = "";
		private Bitmap bitmap = null;
		private File photoFile = null;
		private String photoPath = "";

		public PhotoUploadTask(Bitmap bmp) {
			this.bitmap = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			if (bitmap == null && path != null && path.length() > 10) {
				InputStream in = null;
				try {
					URL imageUrl = new URL(path);
					in = imageUrl.openStream();
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}

			if (bitmap != null) {
				String SD_PATH = Tool.getFileDir();

				try {
					Tool.delFolder(SD_PATH + "TEMPIMG.jpeg");
				} catch (Exception e) {

					e.printStackTrace();
				}
				photoPath = SD_PATH + Tool.getUUID() + ".png";
				photoFile = ImageCropper.saveBitmap(bitmap, photoPath);
			}
			// When saving fails, the task returns the upload-failure marker, and onUploadResult
			// then does nothing.
			if (photoFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}
			Map<String, String> upLoadParams = new HashMap<String, String>();
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("photo", photoFile);
			// Starts as the failure marker, so an IOException from the upload ends the same way as
			// a failed save.
			String retStr = NetConsts.UPLOAD_RESULT;

			try {
				retStr = HttpUploader.upload(upLoadParams, upLoadFileParams,
						"http://api.example/v1/res/photo", ".png");
			} catch (IOException e1) {
			}
			return retStr;
		}

		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		protected void onUploadResult(String result) {
			dismissProgressDialog();

			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String retCode = jsonObect.getString("result");
					// A result of "1" means success. Any other result shows the whole JSON in a
					// toast, and unparsable text is silently ignored.
					if ("1".equals(retCode)) {
						String photoId = jsonObect.optString("photo_id");
						// Each id and its bitmap are appended together, so index i of Bimp.bmp
						// matches index i of Bimp.photoids for uploaded photos.
						Bimp.photoids.add(photoId);
						bitmap = BitmapUtility.compressImage(bitmap);
						Bimp.bmp.add(bitmap);
						if (!isFinishing() && gridAdapter != null)
							gridAdapter.notifyDataSetChanged();
					} else {
						showToast(jsonObect.toString());
					}
					photoFile = null;
				} catch (JSONException e) {

				}
			}
		}

	}

	/**
	 * Uploads the recorded clip with its duration as a form field. Once it has an audio id, it
	 * publishes or edits the post with empty text, the current photo ids and Bimp.videoId.
	 */
	private final class AudioUploadTask extends
			AsyncTask<HashMap<String, Object>, Integer, String> {
		private String filePath = "";
		private int duration;

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		public AudioUploadTask(String filepath, int time) {
			filePath = filepath;
			duration = time;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			// An empty string is not the failure marker, but new JSONObject fails to parse it, so
			// the exception is caught and nothing is sent.
			if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
				return "";
			}
			Map<String, String> upLoadParams = new HashMap<String, String>();
			upLoadParams.put("duration", String.valueOf(duration));
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("audio", new File(filePath));
			String retStr = NetConsts.UPLOAD_RESULT;
			try {
				retStr = HttpUploader.upload(upLoadParams, upLoadFileParams,
						"http://api.example/v1/res/audio", ".amr");
			} catch (IOException e1) {
			}
			return retStr;
		}

		protected void onUploadResult(String result) {
			dismissProgressDialog();
			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String retCode = jsonObect.getString("result");
					String audio_id = jsonObect.optString("audio_id");
					String audio_url = jsonObect.optString("audio_url");
					// Only a non-empty audio_id decides whether the post is sent; retCode is not
					// checked here.
					if (!TextUtils.isEmpty(audio_id)) {
						if (isEdit) {
							ApiClient.editGroupFeed(PublishedActivity.this,
									feed.feedId, "", joinPhotoIds(), audio_id, Bimp.videoId);
						} else {
							ApiClient.publishGroupFeed(PublishedActivity.this,
									groupId, "", joinPhotoIds(), audio_id, Bimp.videoId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Uploads the local video with its duration. On success it stores the returned id in
	 * Bimp.videoId and calls submitFeed again, which now sends the post because the id is set.
	 */
	private final class VideoUploadTask extends
			AsyncTask<HashMap<String, Object>, Integer, String> {

		private String videoPath = "";
		private double duration = 0d;

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			return uploadVideo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		public VideoUploadTask(String path, double duration) {
			this.videoPath = path;
			this.duration = duration;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		protected String uploadVideo(HashMap<String, Object>... params) {
			// An empty return value fails JSON parsing in onUploadResult, so nothing more happens.
			if (TextUtils.isEmpty(videoPath) || duration <= 0d) {
				return "";
			}
			File video = new File(videoPath);
			if (!video.exists()) {
				return "";
			}
			Map<String, String> upLoadParams = new HashMap<String, String>();
			upLoadParams.put("duration", String.valueOf(duration));
			Map<String, File> upLoadFileParams = new HashMap<String, File>();
			upLoadFileParams.put("video", video);
			String retStr = NetConsts.UPLOAD_RESULT;
			try {
				retStr = HttpUploader.upload(upLoadParams, upLoadFileParams,
						"http://api.example/v1/res/video", ".png");
			} catch (IOException e1) {
			}
			return retStr;
		}

		protected void onUploadResult(String result) {
			dismissProgressDialog();

			if (!NetConsts.UPLOAD_RESULT.equals(result)) {
				try {
					JSONObject jsonObect = new JSONObject(result);
					String retCode = jsonObect.getString("result");
					if ("1".equals(retCode)) {
						Bimp.videoId = jsonObect.optString("video_id");
						Bimp.photoids.clear();
						submitFeed();
					} else {
						showToast(jsonObect.toString());
					}
				} catch (JSONException e) {

				}
			}
		}

	}

	/**
	 * Deletes the local recording and clears its path, its duration and Bimp.videoId, so
	 * submitFeed no longer sends a video. When editing, this also drops the existing video's id.
	 * The photo grid is shown again.
	 */
	private OnClickListener deleteVideoListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!TextUtils.isEmpty(videoPath)) {
				File f = new File(videoPath);
				if (f != null && f.exists()) {
					f.delete();
				}
				videoPath = "";
				videoDuration = 0d;
			}
			Bimp.videoId = "";
			videoLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	};
}
