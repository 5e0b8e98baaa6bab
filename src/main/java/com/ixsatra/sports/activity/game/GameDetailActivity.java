/*
 * Shows a game or group page in a WebView and lets the user go on to registration. onCreate reads
 * the intent extras, then builds the views and loads one of three URLs: the game's own page, the
 * public-group page or the member-group page. The back key and the back button both pass through
 * AppManager to close the screen, but the back key first steps back through pages already visited
 * in the WebView. The join button passes the public/member choice on to RegistSelectActivity.
 */
package com.ixsatra.sports.activity.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.ProgressWebView;

/**
 * 组办详情页
 *
 */
public class GameDetailActivity extends BaseActivity {
	/**
	 * Loads the chosen page; its back history decides whether the back key navigates or closes.
	 */
	private ProgressWebView webView;
	/** 公开组url */
	private String publicUrl;
	/** 会员组url */
	private String memberUrl;
	/** 比赛url，从比赛列表进入时传入 */
	private String gameUrl;
	/** 是否是公开组 */
	private boolean isPublic = false;
	private ImageView backButton;
	private TextView actionView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail_layout);
		// Extras must be read before initViews, which picks the page to load from gameUrl and
		// isPublic; without either extra the member-group page loads.
		parseIntent();
		initViews();
	}

	private void initViews() {
		// One listener serves the back button, the hidden action view and the join button; it
		// tells them apart by view id.
		clickListener = new DetailClickListener();
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.app_name));
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		actionView = (TextView) findViewById(R.id.btn_action);
		// The action view stays hidden, so only back and join respond to taps.
		actionView.setVisibility(View.INVISIBLE);
		actionView.setOnClickListener(clickListener);
		findViewById(R.id.btn_join_game).setOnClickListener(clickListener);
		webView = (ProgressWebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// Wide viewport together with overview mode fits the page to the screen width; zoom is
		// built in, but its on-screen controls are hidden, so only pinch zoom is available.
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		// Links open inside this WebView, so they add to the history that onKeyDown walks back
		// through.
		webView.setWebViewClient(new DetailWebViewClient());
		// The received title is not applied, so the header keeps showing the app name.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		webView.setWebChromeClient(wvcc);
		// A game picked in the game list shows its own page; otherwise the group page comes from
		// static fields of NavigateActivity, the same values the intent's memberUrl and publicUrl hold.
		if (gameUrl != null) {
			webView.loadUrl(gameUrl);
		} else if (isPublic) {
			webView.loadUrl(NavigateActivity.gongkaizuUrl);
		} else {
			webView.loadUrl(NavigateActivity.huiyuanzuUrl);
		}
	}

	/**
	 * 解析上一个页面的跳转参数
	 */
	private void parseIntent() {
		// Both the intent and its extras may be null; a null bundle leaves every field at its
		// default.
		Intent intent = getIntent();
		Bundle b = null;
		if (intent != null) {
			b = intent.getExtras();
		}

		// Each key is checked on its own, so a missing extra keeps the default: isPublic false and
		// the URLs null.
		if (b != null && b.containsKey("isPub")) {
			isPublic = b.getBoolean("isPub");
		}
		if (b != null && b.containsKey("huiyuanzu_url")) {
			memberUrl = b.getString("huiyuanzu_url");
		}
		if (b != null && b.containsKey("gongkaizu_url")) {
			publicUrl = b.getString("gongkaizu_url");
		}
		if (b != null && b.containsKey("game_url")) {
			gameUrl = b.getString("game_url");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first undoes navigation inside the page; only when there is no history left does
		// the screen close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AppManager.getInstance().finishActivity(this);
			}
			// The back key is consumed in both branches, so the default handling never also
			// finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class DetailWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	class DetailClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A fresh bundle is made for each click, but only the join branch fills it.
			Bundle b = new Bundle();
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getInstance().finishActivity(GameDetailActivity.this);
				break;
			case R.id.btn_join_game:
				// The next screen receives the same group choice this page was opened with.
				b.putBoolean("isPub", isPublic);
				UIHelper.startActivity(RegistSelectActivity.class, b, 0);
				break;
			}
		}

	}
}
