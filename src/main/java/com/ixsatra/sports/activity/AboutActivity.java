/*
 * Shows the app's version label, a download QR code and a share menu, and checks for a newer
 * version when the screen is created. The check goes out through ApiClient, and the reply comes
 * back through parseResponse: request type 100 leads either to a toast or to an update dialog. The
 * QR image and the share link come from the static NavigateActivity.downloadImageUrl and
 * aboutShareUrl fields. These are read when the views are built and again when a share button is
 * clicked. The share menu panel is shown and hidden by the action button, and a tap on the panel
 * itself hides it.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.RemoteImageView;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btnBack;
	private TextView tvTitle;
	private TextView btnAction;
	private TextView tvVersion;
	private RemoteImageView qrCodeImage;
	private RelativeLayout menuPanel;
	/**
	 * Holds the dialog most recently built by showUpdateDialog; each call replaces it with a new
	 * dialog.
	 */
	AlertDialog updateDialog;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_layout);
		this.initViews();

		// request for download version
		ApiClient.requestUpdateVersion(this, getVersionName());
	}

	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("关于");
		btnAction = (TextView) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.VISIBLE);
		btnAction.setText("分享");
		btnAction.setOnClickListener(this);
		
		tvVersion = (TextView) findViewById(R.id.tv_version);
		String version = getVersionName();
		// Joins the app name, "v" and versionName, so a versionName of "1.2" reads as the app name
		// followed by "v1.2"; the version part is empty if the package lookup failed.
		tvVersion.setText(getResources().getText(R.string.app_name) + "v" + version);

		qrCodeImage = (RemoteImageView) findViewById(R.id.iv_qr_code);
        // With an empty URL the image view is left untouched.
        if(!TextUtils.isEmpty(NavigateActivity.downloadImageUrl)) {
        	qrCodeImage.setImageUrl(NavigateActivity.downloadImageUrl);
        }
		
        menuPanel = (RelativeLayout)findViewById(R.id.menu_panel);
        menuPanel.findViewById(R.id.web_copy).setOnClickListener(this);
        menuPanel.findViewById(R.id.web_weixin_friend).setOnClickListener(this);
        menuPanel.findViewById(R.id.web_weixin_timeline).setOnClickListener(this);
        // The panel's own listener handles taps outside its child buttons, which have their own
        // listeners, so such a tap closes the menu.
        menuPanel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_panel:
			if(menuPanel.getVisibility() == View.VISIBLE) {
				menuPanel.setVisibility(View.GONE);
			}
			break;

		case R.id.web_copy:
			// set the share link to the clipboard
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
			// Nothing is copied until aboutShareUrl has come. It is trimmed so stray whitespace is
			// not copied.
			if (!TextUtils.isEmpty(NavigateActivity.aboutShareUrl)) {
				cmb.setText(NavigateActivity.aboutShareUrl.trim());
				ToastHelper.makeText(getApplicationContext(), "已复制链接").show();
			}
			break;

		case R.id.web_weixin_friend:
			// Scene 0 goes to the friend chat and 1 to the timeline; an empty photo makes
			// shareToWeixin use the bundled share.png as the thumbnail.
			shareToWeixin("高尔夫联赛下载", NavigateActivity.aboutShareUrl, "", 0, "");
			break;

		case R.id.web_weixin_timeline:
			shareToWeixin("高尔夫联赛下载", NavigateActivity.aboutShareUrl, "", 1, "");			
			break;

		case R.id.btn_back:
			AppManager.getInstance().finishActivity(this);
			break;

		case R.id.btn_action:
			if(menuPanel.getVisibility() != View.VISIBLE) {
				menuPanel.setVisibility(View.VISIBLE);				
			} else {
				menuPanel.setVisibility(View.GONE);
			}
			break;
		default:
		}
	}

	@Override
	public void parseResponse(ApiResponse request) {
		switch (request.getRequestType()) {
		// 100 is the request type of the version check; replies of any other type are ignored.
		case 100: // update version response
			this.handleVersionResponse(request.getResult());
			break;
		default:break;
		}
	}

	/**
	 * Handle updated version
	 */
	private void handleVersionResponse(JSONObject jsonarray) {
		// A reply without app_version does nothing. optInt gives 0 when has_new_version is absent,
		// so a missing flag shows the already-latest toast. For example,
		// {"has_new_version":1,"latest_version":"2.0"} opens the dialog with 2.0 in its message,
		// while flags other than 0 or 1 do nothing.
		JSONObject appVersion = jsonarray.optJSONObject("app_version");
		if (appVersion != null) {
			int flag = appVersion.optInt("has_new_version");
			final String newVersion = appVersion.optString("latest_version");
			final String url = appVersion.optString("download_url");
			String description = appVersion.optString("description");
			switch (flag) {
			case 0:
				Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				this.showUpdateDialog(url, newVersion, description);
				break;

			default:
			}
		}
	}

	/**
	 * Ask user to update version
	 */
	private void showUpdateDialog(final String url, String newVersion, String description) {
		updateDialog = new AlertDialog.Builder(AboutActivity.this)
				.setMessage("检测到最新版本" + newVersion)
				.setNegativeButton(R.string.update_left_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hands download_url to whatever app handles ACTION_VIEW for it,
								// normally a browser.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));                 
								startActivityForResult(intent, 0);
							}
						})
				.setPositiveButton(R.string.update_easy_right_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		// Showing a dialog on a finishing activity can fail because its window is going away, so
		// the dialog is shown only while the activity is alive.
		if(!isFinishing()) {
			updateDialog.show();				
		}
	}

	/**
	 * Get version name
	 */
	private String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looking up this app's own package is expected to succeed; if it throws, the stack
			// trace is printed and the version falls back to an empty string.
			packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = "";
		if (packInfo != null) {
			version = packInfo.versionName;
		}
		DebugLog.logd("bangnizu version name:" + version);
		return version;
	}

	/**
	 * 分享到微信
	 */
	private void shareToWeixin(String title, String url, String photo, int scene, String content){
		Bitmap bmp = null;
		if(TextUtils.isEmpty(photo)) {
			bmp = BitmapUtility.getImageFromAssetsFile(this, "share.png");
		} else {
			bmp = BitmapUtil.GetBitmap(photo, 100);
		}

		WXTool tool = WXTool.getInstance();
		// The WXTool singleton is initialised with this activity before each send.
		tool.init(this);
		tool.sendReq(this, title, url, bmp, scene, content);
	}
}
