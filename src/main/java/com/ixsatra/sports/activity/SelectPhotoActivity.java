/*
 * Lets the user pick photos from external storage, grouped by folder, within a limit. onCreate
 * starts a background MediaStore scan that builds the folder list, counts each folder's images and
 * picks the fullest folder. When the scan ends it posts to scanHandler, which builds the grid with
 * loadData and the folder popup with showDirPopup; picking a folder in the popup rebuilds the grid
 * through onDirSelected. Picks live in the static MyAdapter.mSelectedImage list, shared by every
 * adapter instance. That list is cleared on start and on exit, and the done button joins it into
 * the "data" result.
 */
package com.ixsatra.sports.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.zhy.bean.ImageFolder;
import com.ixsatra.sports.zhy.imageloader.ListImageDirPopupWindow;
import com.ixsatra.sports.zhy.imageloader.MyAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class SelectPhotoActivity extends BaseActivity implements
		ListImageDirPopupWindow.OnDirSelectListener {

	private GridView gridView;
	private MyAdapter adapter;

	/**
	 * Parent directories already turned into an ImageFolder during the scan, so each folder is
	 * listed and counted only once.
	 */
	private HashSet<String> scannedDirs = new HashSet<String>();

	private ProgressDialog progressDialog;

	private List<ImageFolder> folders = new ArrayList<ImageFolder>();

	private RelativeLayout bottomBar;

	private TextView chooseDirView;
	private TextView totalCountView;

	private int screenHeight;

	private ListImageDirPopupWindow dirPopup;

	/**
	 * Largest image count seen so far. It starts at 0, so the first folder with any image becomes
	 * currentDir, and a tie keeps the earlier folder.
	 */
	private int maxPicCount;
	private File currentDir;
	private List<String> imageNames;
	private ImageView backButton;
	private TextView titleView;
	private TextView actionButton;

	/**
	 * Added to on the scan thread from each newly seen folder's file count.
	 */
	int totalImages = 0; // 总照片数
	/**
	 * Set from the "count" extra. The counter shows totalLimit minus this value as the number
	 * still allowed.
	 */
	private int selectedCount = 0; // 已选择照片数
	private int totalLimit = 9; // 图片选择总数限制

	/**
	 * Runs once the scan thread posts its message. Only the message's arrival matters; its
	 * contents are not read.
	 */
	private Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss(); // 关闭进度条
			loadData(); // 初始化图片
			showDirPopup(); // 初始化dirPopup
		}
	};

	private void loadData() {
		// currentDir stays null when the scan found no image, and in that case the grid is left
		// without an adapter.
		if (currentDir == null) {
			Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Keeps only .jpg, .png and .jpeg names, compared in lower case so that "IMG.JPG" also
		// matches.
		imageNames = Arrays.asList(currentDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				filename = filename.toLowerCase(Locale.US);
				return filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg");
			}
		}));
		adapter = new MyAdapter(getApplicationContext(), imageNames,
				R.layout.grid_item, currentDir.getAbsolutePath());
		adapter.setTotalCount(totalLimit);
		adapter.setPhotoCount(selectedCount);
		adapter.setmOnPhotoSelectListener(new MyAdapter.OnPhotoSelectListener() {
			@Override
			public void onPhotoSelected() {
				// The counter reads "picked/allowed". For example, with total 9 and count 3 passed
				// in, picking two photos shows "2/6".
				totalCountView.setText(String.valueOf(MyAdapter.mSelectedImage
						.size())+"/"+ String.valueOf(totalLimit-selectedCount));
			}
		});
		gridView.setAdapter(adapter);
		totalCountView.setText(String.valueOf(MyAdapter.mSelectedImage.size())+"/"+ String.valueOf(totalLimit-selectedCount));
	}

	private void showDirPopup() {
		// The popup spans the full width and 70 percent of the screen height, for example 1344
		// pixels on a 1920-pixel screen.
		dirPopup = new ListImageDirPopupWindow((int) ViewGroup.LayoutParams.MATCH_PARENT,
				((int) (screenHeight * 0.7)), folders, LayoutInflater.from(
						getApplicationContext()).inflate(R.layout.list_dir,
						null));
		// popupWindow消失屏幕变为不透明
		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		dirPopup.setOnDirSelectListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		Intent intent = getIntent();
		if (intent != null) {
			// total is read only when count is present; without count, the defaults 0 and 9 both
			// stay.
			if (intent.hasExtra("count")) {
				selectedCount = intent.getIntExtra("count", 0);
				totalLimit = intent.getIntExtra("total", 9);
			}
		}
		initViews();
		scanImages();
		bindBottomBarClick();
		// Empties the static selection list so picks from an earlier visit do not carry over.
		adapter.mSelectedImage.clear();
	}

	/**
	 * 外部扫描图片
	 */
	private void scanImages() {
		// Without mounted external storage, no scan or progress dialog runs, so scanHandler never
		// fires and dirPopup stays null.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		progressDialog = ProgressDialog
				.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = SelectPhotoActivity.this
						.getContentResolver();
				// Queries only JPEG and PNG entries, ordered by modification date.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				Log.e("TAG", mCursor.getCount() + "");

				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					Log.e("TAG", path);

					if (firstImage == null)
						firstImage = path;

					File parentFile = new File(path).getParentFile();
					// Skips paths that have no parent directory.
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();

					if (scannedDirs.contains(dirPath)) {
						continue;
					} else {
						scannedDirs.add(dirPath);
						ImageFolder imageFloder = new ImageFolder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
						String[] files = parentFile.list(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								filename = filename.toLowerCase(Locale.US);
								if (filename.endsWith(".jpg")
										|| filename.endsWith(".png")
										|| filename.endsWith(".jpeg"))
									return true;
								return false;
							}
						});
						// A directory listing that returns null counts as zero images.
						int picSize = files == null ? 0 : files.length;
						totalImages += picSize;
						imageFloder.setCount(picSize);
						folders.add(imageFloder);

						// Keeps the folder with the most images as the one the grid shows first.
						if (picSize > maxPicCount) {
							maxPicCount = picSize;
							currentDir = parentFile;
						}
					}
				}
				mCursor.close();
				scannedDirs = null;
				// Passes control back through scanHandler so the dialog and views are handled on
				// the handler's thread, not on this worker thread.
				scanHandler.sendEmptyMessage(272);
			}
		}).start();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		// 设置返回
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitSelection();
			}
		});

		// 设置标题
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择照片");

		// 初始化其他数据
		gridView = (GridView) findViewById(R.id.id_gridView);
		chooseDirView = (TextView) findViewById(R.id.id_choose_dir);
		totalCountView = (TextView) findViewById(R.id.id_total_count);
		bottomBar = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		actionButton = (TextView) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("完成");
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<String> selected = MyAdapter.mSelectedImage;
				// With nothing picked, done acts like back and sets no result.
				if (selected.isEmpty()) {
					exitSelection();
				} else {
					StringBuilder select = new StringBuilder();
					for (String string : selected) {
						select.append(string).append("&");
					}

					// Joins the chosen paths with "&" and drops the trailing separator, so paths a
					// and b give "a&b".
					String result = select.toString().substring(0,
							select.length() - 1);

					setResult(RESULT_OK, new Intent().putExtra("data", result));
					exitSelection();
				}
			}
		});
	}

	/**
	 * Frees the grid bitmaps and finishes the activity, then clears the static selection so it
	 * does not reach the next picker.
	 */
	private void exitSelection() {
		releaseGridItems();
		AppManager.getInstance().finishActivity(this);
		adapter.mSelectedImage.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载更多分类
	 */
	private void bindBottomBarClick() {
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup exists only after the scan finishes, so taps made earlier, or made
				// without storage, do nothing.
				if (dirPopup == null)
					return;
				dirPopup.setAnimationStyle(R.style.anim_popup_dir);
				dirPopup.showAsDropDown(bottomBar, 0, 0);

				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity to 30 percent opacity while the popup is open; the dismiss
				// listener set in showDirPopup restores full opacity.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
	}

	// 加载更多分类，内部回调
	@Override
	public void onDirSelected(ImageFolder floder) {
		// Uses the same filtering and adapter setup as loadData, but for the chosen folder.
		// Because the selection list is static, earlier picks survive and the counter still
		// includes them.
		currentDir = new File(floder.getDir());
		imageNames = Arrays.asList(currentDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				filename = filename.toLowerCase(Locale.US);
				if (filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg"))
					return true;
				return false;
			}
		}));
		adapter = new MyAdapter(getApplicationContext(), imageNames,
				R.layout.grid_item, currentDir.getAbsolutePath());
		adapter.setTotalCount(totalLimit);
		adapter.setPhotoCount(selectedCount);
		adapter.setmOnPhotoSelectListener(new MyAdapter.OnPhotoSelectListener() {
			@Override
			public void onPhotoSelected() {
				totalCountView.setText(String.valueOf(MyAdapter.mSelectedImage
						.size())
						+"/"+ String.valueOf(totalLimit-selectedCount));
			}
		});
		gridView.setAdapter(adapter);
		totalCountView.setText(String.valueOf(MyAdapter.mSelectedImage.size())+"/"+ String.valueOf(totalLimit-selectedCount));
		chooseDirView.setText(floder.getName());
		// Dismissing the popup also fires the listener that restores window opacity.
		dirPopup.dismiss();
	}

	private void releaseGridItems() {
		if (gridView != null) {
			int size = gridView.getChildCount();
			ViewGroup temp = null;
			// Visits only the children currently attached to the grid. A child whose first view is
			// a RemoteImageView loses its click listener and bitmap, and then its views are
			// removed.
			for (int i = 0; i < size; i++) {
				temp = (ViewGroup) gridView.getChildAt(i);
				if (temp == null)
					continue;
				View view = temp.getChildAt(0);
				if (view instanceof RemoteImageView) {
					((RemoteImageView) view).setOnClickListener(null);
					((RemoteImageView) view).recycleBitmap();
					temp.removeAllViews();
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press exits like the back button; repeats from a held key fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitSelection();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
