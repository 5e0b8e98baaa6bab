/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from the chrome client's
 * progress callback. A WebView holds one chrome client, so setWebChromeClient is overridden to
 * install a wrapper that updates the bar and then forwards to the caller's client. The constructor
 * installs this wrapper with a null client, so the bar works even if no client is ever set. A
 * later call replaces the wrapper: the bar keeps working and only the forwarded client changes.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads. The caller's chrome
 * client is wrapped, so it still gets its callbacks.
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params place the bar at x 0, y 0, full width and 8 pixels tall, over the
		// top edge of the page.
		addView(progressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
		// Installs the wrapper with nothing to forward to; a caller's own setWebChromeClient call
		// replaces it.
		setWebChromeClient(null);
	}

	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		// Only the callbacks overridden in this wrapper reach the caller's client.
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a new load reports
				// less.
				progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
				if (client != null) {
					client.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (client != null) {
					client.onReceivedTitle(view, title);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Each JS dialog, file chooser and console callback goes to the caller's client
				// when there is one, else to the default WebChromeClient behaviour, so the
				// caller's return value decides whether the event counts as handled.
				return client != null ? client.onJsAlert(view, url, message, result)
						: super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return client != null ? client.onJsConfirm(view, url, message, result)
						: super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {
				return client != null ? client.onJsPrompt(view, url, message, defaultValue, result)
						: super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return client != null ? client.onJsBeforeUnload(view, url, message, result)
						: super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				return client != null ? client.onShowFileChooser(view, filePathCallback, fileChooserParams)
						: super.onShowFileChooser(view, filePathCallback, fileChooserParams);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return client != null ? client.onConsoleMessage(consoleMessage)
						: super.onConsoleMessage(consoleMessage);
			}
		});
	}
}
