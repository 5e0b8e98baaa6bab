/*
 * Shows the page at NavigateActivity.linkUrl in a web view under a header that follows each page's
 * title. The back button reloads that address, and the hardware back key steps through the web
 * history before falling to UIHelper.Exit. The action button, set invisible in initView, is wired
 * to share NavigateActivity.weiStation through WXTool with a fixed title and an asset image.
 */
package com.ixsatra.sports.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.WXTool;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.ProgressWebView;

public class ManagementActivity extends BaseActivity {
    private ProgressWebView webView;
    private TextView titleView;
    private TextView actionButton;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        initView();
    }

    private void initView() {
        clickListener = new ManagementClickListener();
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setText("官网首页");
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("转发分享");
        // INVISIBLE, unlike GONE, keeps the button's space in the title bar.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(clickListener);
        webView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new ManagementWebViewClient());
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page's title replaces the header text.
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(wvcc);

        // The static linkUrl is read here and again on each back-button click, so both use its
        // value at that moment.
        webView.loadUrl(NavigateActivity.linkUrl);
    }

    class ManagementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.btn_back:
                webView.loadUrl(NavigateActivity.linkUrl);
                break;
            case R.id.btn_action:
                shareToWeixin();
                break;
            default:
                break;
            }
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

    private class ManagementWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view follow links itself, which builds the history that
            // onKeyDown walks back through.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns true whether it goes back a page or calls UIHelper.Exit, so the
            // activity's default back handling never runs.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                UIHelper.Exit(this);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void shareToWeixin() {
        WXTool tool = WXTool.getInstance();
        // init runs with this activity before each sendReq, on every share.
        tool.init(this);
        String title = "【环球体育】开启人生的新惊喜！";
        String url = NavigateActivity.weiStation;
        Bitmap bmp = BitmapUtility.getImageFromAssetsFile(this, "share.jpg");
        tool.sendReq(this, title, url, bmp);
    }
}
