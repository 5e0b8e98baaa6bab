/*
 * Splash screen that starts push registration, waits three seconds on a background thread, then
 * opens the main screen if a login is saved and the welcome screen otherwise. It also handles a
 * reply tagged 100 that carries has_new_version. A flag of 0 restarts the wait, and 1 shows an
 * update dialog that either opens the download link or continues. Any other flag, or an unhandled
 * error for that request, goes straight to the login check. Back marks the activity destroyed and
 * interrupts the wait.
 */
package com.ixsatra.sports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.StartImageAdapter;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.SlideLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  private SlideLayout slideLayout;

  /**
   * Kept so onKeyDown can interrupt the pending wait; each startSplashThread call replaces it with
   * a new thread.
   */
  private Thread splashThread;
  private StartImageAdapter imageAdapter;
  private TextView enterButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logo);
    PushManager.startWork(AppApplication.getInstance(), 0,
        "YOUR_BAIDU_PUSH_API_KEY");
  }

  @Override
  protected void onStart() {
    super.onStart();

    // isSplashSkipped always returns false, so every onStart begins a new three-second wait.
    if (!isSplashSkipped()) {
      startSplashThread();
    }
  }


  private void startSplashThread() {
    splashThread = new Thread() {
      @Override
      public void run() {
        try {
          // An interrupt during the sleep skips checkLoginAndEnter, so no screen opens after back.
          // Otherwise the check and the screen change run on this background thread.
          sleep(3000);
          checkLoginAndEnter();

        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    };
    splashThread.start();
  }


  /**
   * 是否跳过自动进入 Splash
   */
  private boolean isSplashSkipped() {
    return false;
  }

  private void checkLoginAndEnter() {
    if (SharedPrefHelper.hasLogin()) {
      enterMainActivity();
    } else {
      enterWelcome();
    }
  }

  @Override
  public boolean processError(ApiResponse request) {
    // When the base class does not handle the error, a failed tag-100 request still moves on to
    // the login check, so the user is not left on the splash.
    if (!super.processError(request)) {
      int requestTag = request.getRequestTag();
      if (100 == requestTag) {
        checkLoginAndEnter();
      }
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void parseResponse(ApiResponse request) {
    // Replies that arrive after back has set the destroyed flag are dropped.
    if (true == this.isActDestroyed()) {
      return;
    }
    int requestTag = request.getRequestTag();
    if (100 == requestTag) {
      handleVersionInfo(request.getResponseJson());
    }
  }

  private void handleVersionInfo(JSONObject jsonarray) {
    // A missing has_new_version yields 0 from optInt, which takes the no-update branch and
    // restarts the wait.
    int flag = jsonarray.optInt("has_new_version");
    String newVersion = jsonarray.optString("latest_version");
    String url = jsonarray.optString("download_url");
    String description = jsonarray.optString("description");

    switch (flag) {
    case 0:
      if (!isSplashSkipped()) {
        startSplashThread();
      }
      break;
    case 1:
      showUpdateDialog(url, newVersion);
      break;
    default:
      checkLoginAndEnter();
      break;
    }

    DebugLog.logd("MainPersonActivity flag = " + flag + " url = " + url);
  }

  private void showUpdateDialog(final String url, String newVersion) {
    AlertDialog m_alertdialog =
        new AlertDialog.Builder(LogoActivity.this).setTitle(R.string.update_title)
            .setMessage("检测到最新版本" + newVersion)
            .setPositiveButton(R.string.update_left_button, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                // Request code 0 makes onActivityResult run the login check once the user comes
                // back from the download link.
                startActivityForResult(intent, 0);
              }
            }).setNegativeButton(R.string.update_easy_right_button, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (!isSplashSkipped()) {
                  startSplashThread();
                }
              }
            }).setCancelable(false).create();

    if (!isFinishing()) {
      m_alertdialog.show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case 0:
      checkLoginAndEnter();
      break;
    default:
      break;
    }
  }

  private void enterMainActivity() {
    Intent target = new Intent(LogoActivity.this, MainActivity.class);

    // Extras the splash was launched with are forwarded to the main screen; CLEAR_TOP closes
    // activities above an existing MainActivity in its task.
    Bundle extras = null;

    Intent intent = getIntent();
    if (null != intent) {
      extras = intent.getExtras();
    }

    if (null != extras) {
      target.putExtras(extras);
    }
    target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(target);
    AppManager.getAppManager().finishActivity(this);
  }

  private void enterWelcome() {
    UIHelper.startActivity(WelcomeActivity.class);
    AppManager.getAppManager().finishActivity(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Marks the activity destroyed so late replies are ignored and interrupts a pending wait;
      // the key still goes to the base class, so back proceeds normally.
      setActDestroyed();
      if (null != splashThread) {
        splashThread.interrupt();
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {}

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {}

  @Override
  public void onPageSelected(int index) {
    slideLayout.updateIndicator(LogoActivity.this, imageAdapter.getCount(), index);
    // Only page index 3 shows the enter button; every other page hides it without freeing its
    // space.
    if (index == 3) {
      enterButton.setVisibility(View.VISIBLE);
    } else {
      enterButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // The bitmap cache is cleared off the main thread on every resume.
    new Thread(new Runnable() {
      @Override
      public void run() {
        BitmapUtil.deleteCache();
      }
    }).start();
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
