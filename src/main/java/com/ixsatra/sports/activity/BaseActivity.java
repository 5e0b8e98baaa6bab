/*
 * Base for the app's screens: each one is registered with AppManager on creation, owns at most one
 * progress dialog and one alert dialog, and routes network replies through a Handler built in
 * onCreate. A RESPONSE_SUCCESS message is first screened for the session-clash codes, then for
 * errors by processError, and only replies that pass reach parseResponse, which subclasses
 * override. The loading helpers post messages to the same handler, so they queue their work rather
 * than acting at once. onCreate must run before any of these, since it creates the handler.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.NetworkChecker;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	/**
	 * Null until onCreate runs, so showNetLoading and dismissNetLoading would throw if called
	 * earlier. setHandler replaces it, and the replacement then receives every message these
	 * helpers post.
	 */
	protected Handler handler;// 消息处理
	protected View.OnClickListener clickListener;
	private ProgressDialog progressDialog = null;// 加载等待框
	private AlertDialog alertDialog;
	/**
	 * Set in onDestroy, or earlier by actFinish or setActDestroyed, so callers can tell the screen
	 * is going away before the system destroys it.
	 */
	private boolean actDestroyed = false;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler m_handler) {
		handler = m_handler;
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Dismissing both dialogs here keeps a dialog from outliving the activity's window.
	 */
	protected void onDestroy() {
		super.onDestroy();
		actDestroyed = true;
		DebugLog.logd("..onDestroy: " + getClass().getName());
		dismissAlertDialog();
		dismissProgressDialog();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logd("....onCreate: " + getClass().getName());
		AppManager.getInstance().addActivity(this);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					try {
						showProgressDialog(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dismissProgressDialog();
					break;
				case NetConsts.RESPONSE_SUCCESS:
					// A null payload is ignored, so such a message produces neither a toast nor a
					// parse.
					ApiResponse m_result = (ApiResponse) msg.obj;
					if (m_result != null) {
						DebugLog.logi("BaseActivity--->url: " + m_result.getUrl() + ",m_requestTag: " + m_result.getRequestType());
						String code = m_result.getCode();
						// 170/171: the account has been logged in on another device
						if (NetConsts.RESP_TOKEN_EXPIRED.equals(code) || NetConsts.RESP_TOKEN_INVALID.equals(code)) {
							logoutOtherDevice();
						} else {
							// processError shows any error toast and queues dismissal of the
							// loading dialog, so parseResponse runs only for replies whose code
							// equals RESP_SUCCESS.
							boolean success = processError(m_result);
							if (success) {
								parseResponse(m_result);
							}
						}
					}
					break;
				case NetConsts.LOAD:
					showLoading(true);
					break;
				case NetConsts.SYNCLOAD:
					showLoading(false);
					break;
				case NetConsts.DISSMISS:// 删除加载框
					dismissProgressDialog();
					break;
				}
			}

		};
	}

	/**
	 * Opens the welcome screen and hands this activity to AppManager for removal.
	 */
	private void logoutOtherDevice() {
		Toast.makeText(this, "您的账号在其他设备登陆！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		AppManager.getInstance().removeActivity(this);
	}

	public void alertDialog(int msgId, int positiveButtonStrId) {
		alertDialog(getString(msgId), getString(positiveButtonStrId));
	}

	public void alertDialog(String msgStr) {
		alertDialog(msgStr, getString(R.string.common_ok));
	}

	public void alertDialog(int msgId) {
		alertDialog(msgId, R.string.common_ok);
	}

	/**
	 * Only one alert is shown at a time: while one is visible, a new message is dropped rather
	 * than queued or swapped in. Nothing is shown while the activity is finishing.
	 */
	public void alertDialog(String msgStr, String positiveButtonStr) {
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = new AlertDialog.Builder(this).setMessage(msgStr).setPositiveButton(positiveButtonStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).create();
			if (!isFinishing()) {
				alertDialog.show();
			}
		}
	}

	public void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	public void showProgressDialog(int strId) {
		showProgressDialog(getString(strId));
	}

	/**
	 * A dialog that is already showing only gets new text and keeps its cancelable setting;
	 * otherwise a new indeterminate, cancelable dialog is created.
	 */
	public void showProgressDialog(String str) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(str);
		} else {
			progressDialog = null;
			if (!isFinishing())
				progressDialog = ProgressDialog.show(this, "", str, true, true);
		}
	}

	public void showProgressDialog(int strId, boolean cancelable) {
		showProgressDialog(getString(strId), cancelable);
	}

	/**
	 * Unlike the one-argument form, this always dismisses and recreates the dialog so that the new
	 * cancelable flag takes effect.
	 */
	public void showProgressDialog(String str, boolean cancelable) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (!isFinishing())
			progressDialog = ProgressDialog.show(this, "", str, true, cancelable);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public void showLoading(boolean cancelable) {
		showProgressDialog(R.string.netLoading, cancelable);
	}

	public void showLoading() {
		showProgressDialog(R.string.netLoading);
	}

	/**
	 * Posts instead of showing directly; the handler turns LOAD into a cancelable dialog and
	 * SYNCLOAD into a non-cancelable one.
	 */
	public void showNetLoading() {
		handler.sendEmptyMessage(NetConsts.LOAD);
	}

	public void showSyncNetLoading() {
		handler.sendEmptyMessage(NetConsts.SYNCLOAD);
	}

	public void dismissNetLoading() {
		handler.sendEmptyMessage(NetConsts.DISSMISS);
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	public void parseResponse(ApiResponse m_result) {

	}

	/**
	 * Checks in order: a transport error, then an HTTP status other than 200, then an application
	 * code other than RESP_SUCCESS. The first failure shows a toast and returns false; for
	 * example, a 200 reply with another code shows the server's message. The loading dialog is
	 * dismissed in every case.
	 */
	public boolean processError(ApiResponse m_result) {
		boolean success = false;
		dismissNetLoading();
		if (m_result.getError() != null) {
			showToast("网络不给力，请检查网络设置");
		} else {
			if (200 != m_result.getHttpStatus()) {
				showToast("网络连接错误");
			} else {
				if (NetConsts.RESP_SUCCESS.equals(m_result.getCode())) {
					success = true;
				} else {
					showToast(m_result.getMessage());
				}
			}

		}

		return success;
	}

	public boolean isSuccess(ApiResponse m_result) {
		String code = m_result.getCode();

		return (NetConsts.RESP_SUCCESS.equals(code));
	}

	public boolean isActDestroyed() {
		return actDestroyed;
	}

	public void setActDestroyed() {
		actDestroyed = true;
	}

	public void actFinish() {
		actDestroyed = true;
		finish();
	}

	/**
	 * With no connection it shows an alert, hides any progress dialog and returns false, so
	 * callers can skip the request.
	 */
	public boolean checkInternet() {
		if (!NetworkChecker.isNetworkConnected(this)) {
			alertDialog(R.string.networkUnavailable);
			dismissProgressDialog();
			return false;
		}
		return true;
	}

	public void hideSoftkeboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		// A window token comes from the focused view; with no focus nothing is hidden.
		if (imm != null && imm.isActive() && this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		// Each resume and pause is reported to the analytics agent, so every subclass that calls
		// super is counted.
		super.onResume();// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();// 友盟
		MobclickAgent.onPause(this);
	}

	protected void scanMediaFile(String filename) {
		String[] paths = new String[] { filename };
		MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {

			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}

}
