/*
 * Shows a web page in a ProgressWebView with a title bar, back and close buttons, and a menu for
 * copying the link or sharing to WeChat. onCreate wires the views and the two web clients once.
 * onResume reads the intent extras for url, title, share text, photo and layout, and loads the
 * page. pageTitle, pageUrl, shareContent and sharePhoto are shared with the click handler, which
 * passes them to shareToWeixin. onPause blanks the page and finishes the activity, so leaving the
 * screen ends it rather than keeping it in the back stack.
 */
package com.ixsatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.ToastHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.ProgressWebView;

public class WebViewActivity extends BaseActivity {

    private ProgressWebView webView;
    private TextView titleView;
    private ImageView backButton;
    private TextView actionButton;
    private TextView closeButton;
    private RelativeLayout menuPanel;

    private String pageTitle;
    private String pageUrl;
    private String shareContent;
    private String sharePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_web_view_layout);

        initOthers();
    }

    /**
     * 初始化其余
     */
    private void initOthers() {

        // The same listener serves every clickable view here and switches on the view id.
        clickListener = new ClickHandler();

        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(clickListener);

        menuPanel = (RelativeLayout) findViewById(R.id.menu_panel);
        menuPanel.findViewById(R.id.web_copy).setOnClickListener(clickListener);
        menuPanel.findViewById(R.id.web_weixin_friend).setOnClickListener(clickListener);
        menuPanel.findViewById(R.id.web_weixin_timeline).setOnClickListener(clickListener);
        menuPanel.setOnClickListener(clickListener);

        // webView初始化
        webView = (ProgressWebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        // JavaScript is on and may open windows itself, while file access is off for page content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        // PageClient keeps links inside this WebView and toggles the close button once each page
        // finishes loading.
        webView.setWebViewClient(new PageClient());

        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title the page reports replaces any title from the extras, and pageTitle is
                // what later shares use.
                titleView.setText(title);

                pageTitle = title;
            }
        };
        webView.setWebChromeClient(wvcc);

        closeButton = (TextView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume, but onPause finishes the activity, so in practice
        // they are read once per launch.
        Bundle extras = null;
        Intent intent = getIntent();
        if (null != intent) {
            extras = intent.getExtras();
        }

        // A missing "single_column" key defaults to true, so only an explicit false keeps the
        // normal layout.
        if (null != extras && extras.getBoolean("single_column", true)) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        // webView中加载链接
        if (null != extras && extras.containsKey("url")) {
            // With a "url" key present but empty, a fixed fallback page loads and pageUrl stays
            // null, so copy does nothing. With no "url" key at all, nothing is loaded.
            if (!TextUtils.isEmpty(extras.getString("url"))) {
                pageUrl = extras.getString("url");
                webView.loadUrl(pageUrl);
            } else {
                webView.loadUrl("http://www.sports-demo.example/corp/cases/android");
            }
        }

        // 页面标题
        if (null != extras) {
            // When the extras carry no title, the app name is shown until the page reports its own
            // title.
            if (!TextUtils.isEmpty(extras.getString("title"))) {
                pageTitle = extras.getString("title");
                titleView.setText(pageTitle);
            } else {
                titleView.setText(getResources().getString(R.string.app_name));
            }
        }

        // 分享时的内容信息
        if (null != extras && !TextUtils.isEmpty(extras.getString("content"))) {
            shareContent = extras.getString("content");
        }

        // 分享时的图片信息
        if (null != extras && !TextUtils.isEmpty(extras.getString("photo"))) {
            sharePhoto = extras.getString("photo");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loading about:blank stops the current page before the activity is finished through
        // AppManager.
        closeWebView();
    }

    private void closeWebView() {
        webView.loadUrl("about:blank");
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with page history goes back and consumes the key. Without history it finishes the
        // activity and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                AppManager.getInstance().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param title 内容标题
     * @param url 链接地址
     * @param photo 图片路径
     * @param scene （0：微信好友，1：朋友圈）
     * @param content 分享内容
     */
    private void shareToWeixin(String title, String url, String photo, int scene, String content) {
        Bitmap thumb = null;
        // With no photo, the thumbnail comes from share.png in the assets; otherwise it is made
        // from the photo path by BitmapUtil.GetBitmap.
        if (TextUtils.isEmpty(photo)) {
            thumb = BitmapUtility.getImageFromAssetsFile(WebViewActivity.this, "share.png");
        } else {
            thumb = BitmapUtil.GetBitmap(photo, 100);
        }
        // WXTool is initialised with this activity before every send, so no earlier setup is
        // needed.
        WXTool wxTool = WXTool.getInstance();
        wxTool.init(WebViewActivity.this);
        wxTool.sendReq(WebViewActivity.this, title, url, thumb, scene, content);
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 页面开始加载时
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载结束时
            if (view.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        AppManager.getInstance().finishActivity(WebViewActivity.this);
                    }
                    break;

                case R.id.btn_action:
                    // The action button toggles the share menu between visible and gone.
                    if (menuPanel.getVisibility() != View.VISIBLE) {
                        menuPanel.setVisibility(View.VISIBLE);
                    } else {
                        menuPanel.setVisibility(View.GONE);
                    }
                    break;

                case R.id.web_weixin_friend: {
                    // Scene 0 shares to a WeChat friend and scene 1 to the timeline, both using
                    // the current page title and the URL from the extras.
                    shareToWeixin(pageTitle, pageUrl, sharePhoto, 0, shareContent);
                }
                    break;

                case R.id.web_weixin_timeline: {
                    shareToWeixin(pageTitle, pageUrl, sharePhoto, 1, shareContent);
                }
                    break;

                case R.id.web_copy: {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // pageUrl comes only from the extras and does not follow later navigation, so
                    // the copied link is the first page loaded.
                    if (!TextUtils.isEmpty(pageUrl)) {
                        cmb.setText(pageUrl.trim());
                        ToastHelper.makeText(getApplicationContext(), "已复制链接").show();
                    }
                }
                    break;

                case R.id.btn_close:
                    AppManager.getInstance().finishActivity(WebViewActivity.this);
                    break;

                case R.id.menu_panel:
                    // Tapping the panel itself closes the menu when it is open.
                    if (menuPanel.getVisibility() == View.VISIBLE) {
                        menuPanel.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

}
