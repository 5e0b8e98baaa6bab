package com.ixsatra.sports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsatra.sports.activity.ConfirmInfoActivity;
import com.ixsatra.sports.activity.FindPasswordActivity;
import com.ixsatra.sports.activity.GuideActivity;
import com.ixsatra.sports.activity.LoginActivity;
import com.ixsatra.sports.activity.LogoActivity;
import com.ixsatra.sports.activity.MainActivity;
import com.ixsatra.sports.activity.MainSearchActivity;
import com.ixsatra.sports.activity.ManagementActivity;
import com.ixsatra.sports.activity.MessageActivity;
import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.activity.ProvisionActivity;
import com.ixsatra.sports.activity.RecommendLoginActivity;
import com.ixsatra.sports.activity.RegisterActivity;
import com.ixsatra.sports.activity.SetNewPasswordActivity;
import com.ixsatra.sports.activity.SetPortraitActivity;
import com.ixsatra.sports.activity.UserCenterActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.activity.WelcomeActivity;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.utils.SharedPrefHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and account jobs, and the main screen's tabs. */
public class StartJobsTest extends JobTestBase {

	/** The splash leads to the welcome screen when no login is saved, and closes behind it, so leaving the welcome screen does not start the splash again. */
	@Test
	public void splashWithoutLoginOpensWelcome() throws Exception {
		final LogoActivity logo = open(LogoActivity.class, null);
		open(WelcomeActivity.class, waitForStart(WelcomeActivity.class).getExtras());
		waitUntil("the splash to close", new Callable<Boolean>() {
			public Boolean call() {
				return logo.isFinishing();
			}
		});
	}

	/** Back on the splash leaves the app; no screen opens after the splash's delay. */
	@Test
	public void backOnSplashOpensNothing() throws Exception {
		LogoActivity logo = open(LogoActivity.class, null);
		logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(logo.isFinishing());
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** With a saved login the splash resumes the session on the main screen's first tab. */
	@Test
	public void splashWithSavedLoginOpensMain() throws Exception {
		loggedIn("老会员");
		open(LogoActivity.class, null);
		assertEquals(MainActivity.NAVIGATE_ACTIVITY, currentTab(follow(MainActivity.class)));
	}

	/** Left with Back once the banner's pictures show, the app opens on the main screen again from the launcher. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reopenAfterBack() throws Exception {
		loggedIn("回访者");
		open(LogoActivity.class, null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForStart(MainActivity.class)).setup();
		final ViewPager banner = (ViewPager) main.get().getLocalActivityManager().getActivity("0").findViewById(R.id.pager);
		waitUntil("the banner's pictures", new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter().getCount() > 1 && banner.getChildCount() > 0
						&& ((ImageView) banner.getChildAt(0).findViewById(R.id.view)).getDrawable() instanceof BitmapDrawable;
			}
		});
		main.pause().stop().destroy();
		open(LogoActivity.class, null);
		waitForStart(MainActivity.class);
	}

	/** Log in from the welcome screen. */
	@Test
	public void loginOpensMain() throws Exception {
		JSONObject user = newUser("张三", "secret123");
		click(open(WelcomeActivity.class, null), R.id.btn_common_login);
		submit(follow(LoginActivity.class), R.id.btn_login, R.id.et_username, user.getString("account"), R.id.et_password, "secret123");
		waitForStart(MainActivity.class);
		assertEquals(user.getString("user_id"), SharedPrefHelper.getUserId());
		assertEquals("张三", SharedPrefHelper.getNickName());
	}

	/** The login form's checks, a wrong password, and its register button. */
	@Test
	public void loginChecks() throws Exception {
		Activity login = open(LoginActivity.class, null);
		refused("请输入用户名", login, R.id.btn_login);
		refused("请输入密码", login, R.id.btn_login, R.id.et_username, newUser("李雷", "secret123").getString("account"));
		refused("密码长度应为6到16位", login, R.id.btn_login, R.id.et_password, "12345");
		refused("密码长度应为6到16位", login, R.id.btn_login, R.id.et_password, "12345678901234567");
		submit(login, R.id.btn_login, R.id.et_password, "secret124");
		waitForToast("密码错误");
		assertEquals("", SharedPrefHelper.getUserId());
		click(login, R.id.btn_register);
		waitForStart(RegisterActivity.class);
	}

	/** Register with an SMS code; the portrait screen follows and the account logs in. */
	@Test
	public void registerOpensPortrait() throws Exception {
		String phone = newPhone();
		click(open(WelcomeActivity.class, null), R.id.btn_register);
		Activity register = follow(RegisterActivity.class);
		submit(register, R.id.btn_get_code, R.id.et_reg_username, phone);
		submit(register, R.id.btn_register_confirm, R.id.et_capt_code, captcha(phone), R.id.et_reg_nickname, "韩梅梅", R.id.et_reg_pwd,
				"abc12345");
		waitForToast("注册成功");
		User user = (User) waitForStart(SetPortraitActivity.class).getSerializableExtra("data");
		assertEquals(phone, user.getName());
		assertEquals(user.getUserId(), SharedPrefHelper.getUserId());
		assertEquals("韩梅梅", api("/passport/login", null, "account", phone, "password", "abc12345").getString("user_name"));
	}

	/** The register form's checks and a wrong SMS code. */
	@Test
	public void registerChecks() throws Exception {
		Activity register = open(RegisterActivity.class, null);
		String phone = newPhone();
		refused("请输入正确的手机号码", register, R.id.btn_register_confirm, R.id.et_reg_username, "12345");
		refused("密码须为6到16位字母和数字", register, R.id.btn_register_confirm, R.id.et_reg_username, phone, R.id.et_reg_nickname, "小明",
				R.id.et_reg_pwd, "abc123456789abcd");
		refused("密码不能与手机号相同", register, R.id.btn_register_confirm, R.id.et_reg_pwd, phone.substring(2, 10));
		refused("请输入验证码!", register, R.id.btn_register_confirm, R.id.et_reg_pwd, "abc12345");
		submit(register, R.id.btn_register_confirm, R.id.et_capt_code, "000000");
		waitForToast("验证码错误");
	}

	/** The terms from the register screen (a page whose address the server gives) and from the code login. */
	@Test
	public void termsOpen() throws Exception {
		click(open(RegisterActivity.class, null), R.id.tv_provision);
		WebView page = (WebView) follow(WebViewActivity.class).findViewById(R.id.webView);
		assertEquals("http://m.teeoff.example/provision", shadowOf(page).getLastLoadedUrl());
		click(open(RecommendLoginActivity.class, null), R.id.tv_provision);
		assertEquals("隐私条款", text(follow(ProvisionActivity.class), R.id.tv_title));
	}

	/** An invited phone activates with its code: password, info, portrait; later the code logs straight in. */
	@Test
	public void recommendCodeActivatesAccount() throws Exception {
		String phone = newPhone();
		String code = invite(phone);
		click(open(WelcomeActivity.class, null), R.id.btn_code_login);
		submit(follow(RecommendLoginActivity.class), R.id.btn_login, R.id.et_username, phone, R.id.et_password, code);
		submit(follow(SetNewPasswordActivity.class), R.id.btn_commit, R.id.et_password, "newpass12", R.id.et_password_again, "newpass12");
		Activity confirm = follow(ConfirmInfoActivity.class);
		assertEquals("李四", text(confirm, R.id.et_username));
		assertEquals(phone, text(confirm, R.id.et_phone));
		submit(confirm, R.id.btn_recommend, R.id.et_email, "lisi@mail.example");
		assertEquals("recommend", waitForStart(SetPortraitActivity.class).getStringExtra("FROM"));
		JSONObject me = api("/passport/login", null, "account", phone, "password", "newpass12");
		assertEquals("lisi@mail.example", me.getString("email"));
		submit(open(RecommendLoginActivity.class, null), R.id.btn_login, R.id.et_username, phone, R.id.et_password, code);
		waitForStart(MainActivity.class);
	}

	/** The activation screens' checks: code login, the two passwords, the e-mail. */
	@Test
	public void activationChecks() throws Exception {
		Activity codeLogin = open(RecommendLoginActivity.class, null);
		refused("请输入手机号！", codeLogin, R.id.btn_login);
		submit(codeLogin, R.id.btn_login, R.id.et_username, newPhone(), R.id.et_password, "123456");
		waitForToast("手机号或推荐码错误");
		Activity password = open(SetNewPasswordActivity.class, null);
		refused("请输入6到16位字母数字密码", password, R.id.btn_commit, R.id.et_password, "abc");
		refused("请在输入一次密码", password, R.id.btn_commit, R.id.et_password, "abc12345");
		refused("两次输入密码不匹配！", password, R.id.btn_commit, R.id.et_password_again, "abc12346");
		Bundle extras = new Bundle();
		extras.putSerializable("data", User.parse(loggedIn("王芳")));
		refused("请输入正确的邮箱！", open(ConfirmInfoActivity.class, extras), R.id.btn_recommend, R.id.et_phone, "13900000000", R.id.et_city,
				"上海", R.id.et_email, "wangfang");
	}

	/** A gallery photo, cropped to a square by the app, becomes the portrait, also after the user left the app and came back; or the step is skipped. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void portraitFromGalleryIsUploaded() throws Exception {
		String token = loggedIn("周七").getString("token");
		ActivityController<SetPortraitActivity> screen = screen(SetPortraitActivity.class, null);
		SetPortraitActivity portrait = screen.get();
		click(portrait, R.id.btn_camara);
		click(portrait, R.id.btn_pic_gallery);
		pickFromGallery(portrait, waitForStart(PickHeadPhotoActivity.class));
		assertEquals("上传", text(portrait, R.id.btn_pic));
		screen.pause().stop().restart().resume();
		Bitmap shown = ((BitmapDrawable) ((ImageView) portrait.findViewById(R.id.btn_camara)).getDrawable()).getBitmap();
		assertFalse(shown.isRecycled());
		assertEquals(shown.getHeight(), shown.getWidth());
		click(portrait, R.id.btn_pic);
		waitForStart(MainActivity.class);
		String face = api("/user/info/get", token).getString("headurl");
		assertTrue(face, face.startsWith("http"));
		assertEquals(face, SharedPrefHelper.getSharedPref().getString(NetConsts.USER_FACE, ""));
		click(portrait, R.id.btn_action);
		waitForStart(MainActivity.class);
	}

	/** A forgotten password is reset with an SMS code, then the login screen opens. */
	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String phone = newUser("王五", "secret123").getString("account");
		submit(open(LoginActivity.class, null), R.id.btn_find_password, R.id.et_username, phone);
		Activity find = follow(FindPasswordActivity.class);
		assertEquals(phone, text(find, R.id.et_phone_number));
		click(find, R.id.btn_identify_code);
		waitForToast("验证码发送成功");
		refused("两次密码输入不匹配！", find, R.id.btn_commit, R.id.et_identify_code, captcha(phone), R.id.et_new_password, "reset1234",
				R.id.et_confirm_password, "reset1235");
		submit(find, R.id.btn_commit, R.id.et_confirm_password, "reset1234");
		waitForToast("新密码设置成功");
		waitForStart(LoginActivity.class);
		api("/passport/login", null, "account", phone, "password", "reset1234");
	}

	/** Swiping past the guide's last page opens the login screen. */
	@Test
	public void guideLeadsToLogin() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(2, false);
		for (int swipe = 0; swipe < 2; swipe++) {
			pager.beginFakeDrag();
			pager.fakeDragBy(-200);
			pager.endFakeDrag();
		}
		waitForStart(LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	/** Each bottom tab becomes the current one, shows its screen and alone highlights its label. */
	@Test
	public void mainTabsSwitch() throws Exception {
		loggedIn("赵六");
		MainActivity main = open(MainActivity.class, null);
		int[] tabs = { R.id.tab_message, R.id.tab_management, R.id.tab_usercenter, R.id.tab_search, R.id.tab_navigate };
		int[] indexes = { MainActivity.MESSAGE_ACTIVITY, MainActivity.MANAGEMENT_ACTIVITY, MainActivity.USERCENTER_ACTIVITY,
				MainActivity.SEARCH_ACTIVITY, MainActivity.NAVIGATE_ACTIVITY };
		Class<?>[] screens = { MessageActivity.class, ManagementActivity.class, UserCenterActivity.class, MainSearchActivity.class, NavigateActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(indexes[i], currentTab(main));
			Activity screen = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], screen.getClass());
			assertTrue(screen.getWindow().getDecorView().isShown());
			for (int tab : tabs) {
				TextView label = (TextView) main.findViewById(tab).findViewById(R.id.tv_title);
				assertEquals(Color.parseColor(tab == tabs[i] ? "#e5371d" : "#9f9f9f"), label.getCurrentTextColor());
			}
		}
		waitUntil("the tab screens' replies", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Opens the next activity started, of the given class, with the extras it was started with. */
	private static <T extends Activity> T follow(Class<T> cls) throws Exception {
		return open(cls, waitForStart(cls).getExtras());
	}

	/** Types each field's text (id, text, id, text, ...), then clicks the button. */
	private static void submit(Activity activity, int button, Object... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			type(activity, (Integer) fields[i], (String) fields[i + 1]);
		}
		click(activity, button);
	}

	private static int currentTab(Activity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Submits the fields and checks the alert that refuses them. */
	private static void refused(String message, Activity activity, int button, Object... fields) {
		submit(activity, button, fields);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}

	/** Waits until the stand-in has sent a captcha to the phone; returns it. */
	private static String captcha(final String phone) throws Exception {
		final String[] code = new String[1];
		waitUntil("captcha for " + phone, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				code[0] = stub("/captcha?phone=" + phone).optString("captcha", null);
				return code[0] != null;
			}
		});
		return code[0];
	}

	/** A member invites the phone as 李四 of 北京; returns the recommendation code. */
	private static String invite(String phone) throws Exception {
		String token = newUser("推荐人", "secret123").getString("token");
		return api("/user/recommend", token, "user_name", "李四", "gender", 1, "phone_number", phone, "province", "北京", "city", "北京")
				.getString("rec_code");
	}
}
