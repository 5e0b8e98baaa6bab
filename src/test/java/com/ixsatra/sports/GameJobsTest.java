/*
 * Drives the game registration, payment and roster screens end to end under Robolectric, against
 * the backend that JobTestBase starts. Each test logs in a fresh account, opens screens with open,
 * and acts on them with click, type, pick and answer. It then waits on the main looper for a
 * toast, a text, list rows or the next started activity. Started activities are only recorded, not
 * run, so a test reads the recorded intent's extras and opens the next screen itself with them.
 * Server state is set up and checked through api calls made outside the app, and stub calls
 * advance orders and reviews.
 */
package com.ixsatra.sports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatra.sports.activity.NavigateActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.activity.TeamTipsActivity;
import com.ixsatra.sports.activity.game.GameDetailActivity;
import com.ixsatra.sports.activity.game.GameListActivity;
import com.ixsatra.sports.activity.game.GameMemberActivity;
import com.ixsatra.sports.activity.game.GameRegistActivity;
import com.ixsatra.sports.activity.game.GameTeamActivity;
import com.ixsatra.sports.activity.game.MemberInfoActivity;
import com.ixsatra.sports.activity.game.MemberListActivity;
import com.ixsatra.sports.activity.game.MemberStatusActivity;
import com.ixsatra.sports.activity.game.PayStatusActivity;
import com.ixsatra.sports.activity.game.PrivateRegistActivity;
import com.ixsatra.sports.activity.game.RegistPayActivity;
import com.ixsatra.sports.activity.game.RegistSelectActivity;
import com.ixsatra.sports.activity.game.TeamInfoActivity;
import com.ixsatra.sports.activity.game.TeamRegistActivity;
import com.ixsatra.sports.activity.game.TeamRegistSelectActivity;
import com.ixsatra.sports.activity.game.TeamStatusActivity;
import com.ixsatra.sports.activity.golf.CreateGolfRegistActivity;
import com.ixsatra.sports.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Games, team and player registration, payment. */
public class GameJobsTest extends JobTestBase {

	/** The home tile 报名注册 leads through the group choice to the group's page and its sign-up choices. */
	@Test
	public void homeTileOpensGroupPage() throws Exception {
		// A fresh account saved as the logged-in user, so the screens send its token.
		loggedIn("报名人");
		// gongkaizuUrl is static. Clearing it makes the wait below see the config loaded by this
		// run's home screen, not a value left by an earlier test.
		NavigateActivity.gongkaizuUrl = null;
		NavigateActivity home = open(NavigateActivity.class, null);
		waitUntil("home config", new Callable<Boolean>() {
			public Boolean call() {
				return NavigateActivity.gongkaizuUrl != null;
			}
		});
		click(home, R.id.grid_item_04);
		// The tile only records the start, so the selection screen is opened here with the
		// recorded extras.
		Activity select = open(TeamRegistSelectActivity.class, waitForStart(TeamRegistSelectActivity.class).getExtras());
		click(select, R.id.btn_public_group);
		Bundle b = waitForStart(GameDetailActivity.class).getExtras();
		assertTrue(b.getBoolean("isPub"));
		assertEquals(NavigateActivity.gongkaizuUrl, b.getString("gongkaizu_url"));
		// The detail screen is opened with the extras it was started with, so its join button sees
		// isPub true and passes it on.
		click(open(GameDetailActivity.class, b), R.id.btn_join_game);
		assertTrue(waitForStart(RegistSelectActivity.class).getBooleanExtra("isPub", false));
	}

	/** The game list shows the games, and those whose name holds the typed text, or none; a game's own page leads to the member group's team form. */
	@Test
	public void browseGamesAndJoin() throws Exception {
		loggedIn("看比赛");
		GameListActivity games = open(GameListActivity.class, null);
		// list waits until the adapter holds at least two games, because they arrive from the
		// server after the screen opens.
		final ListView lv = list(games, R.id.pull_refresh_list_weibo, 2);
		assertEquals("城市业余联赛", text(row(lv, 0), R.id.tv_name));
		// Tapping the second row (index 1) must start the detail with game_id 2, taken from that
		// row's game.
		tap(lv, 1);
		Bundle b = waitForStart(GameDetailActivity.class).getExtras();
		assertEquals(2, b.getInt("game_id"));
		GameDetailActivity detail = open(GameDetailActivity.class, b);
		// The detail's WebView must have loaded exactly the game_url it was given.
		assertEquals(b.getString("game_url"), shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
		type(games, R.id.et_search, "企业");
		// Typing starts a filtered reload, so the test polls until the adapter shrinks to the one
		// matching game.
		waitUntil("the search", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		assertEquals("企业团体赛", text(row(lv, 0), R.id.tv_name));
		type(games, R.id.et_search, "无此比赛");
		waitForToast("抱歉，暂时未找到相关结果");
		assertEquals(0, lv.getAdapter().getCount());
		// detail was opened without isPub, so it leads to the member group. getBooleanExtra
		// defaults to true below, so a missing extra also fails the assertion.
		click(detail, R.id.btn_join_game);
		RegistSelectActivity select = open(RegistSelectActivity.class, waitForStart(RegistSelectActivity.class).getExtras());
		assertEquals("会员组报名", text(select, R.id.tv_title));
		click(select, R.id.btn_team_regist);
		assertFalse(waitForStart(TeamRegistActivity.class).getBooleanExtra("isPub", true));
	}

	/** The team's status moves from unregistered to payment, review and approval, each with its next step; a status the client sends is not taken. */
	@Test
	public void trackTeamRegistration() throws Exception {
		String token = loggedIn("进度队长").getString("token");
		// With no team registered yet, the status screen offers the way to the group choice.
		click(status(TeamStatusActivity.class, "未注册"), R.id.btn_confirm_pay);
		waitForStart(TeamRegistSelectActivity.class);
		int teamId = newTeam(token, "进度队").getInt("team_id");
		// The team posts register_status 3 itself. The next screen still shows 待支付, which shows
		// the backend ignores a client-sent status.
		api("/game/team/register", token, "team_id", teamId, "register_status", 3);
		click(status(TeamStatusActivity.class, "待支付"), R.id.btn_confirm_pay);
		assertEquals(teamId, waitForStart(RegistPayActivity.class).getIntExtra("team_id", 0));
		// Creating an order and having stub mark it paid is what moves the team into review.
		stub("/order/pay", "order_id", api("/game/pay/order/create", token, "team_id", teamId).getInt("order_id"));
		click(status(TeamStatusActivity.class, "审核中"), R.id.btn_action);
		Bundle b = waitForStart(TeamInfoActivity.class).getExtras();
		assertEquals(teamId, b.getInt("team_id"));
		TeamInfoActivity info = open(TeamInfoActivity.class, b);
		waitForText(info, R.id.et_club_name, "进度队");
		// 20-30 is the member_num that newTeam registered, shown back through the info screen.
		assertEquals("20-30", text(info, R.id.et_member_count));
		click(status(TeamStatusActivity.class, "审核通过"), R.id.btn_member_list);
		b = waitForStart(MemberListActivity.class).getExtras();
		assertEquals(teamId, b.getInt("team_id"));
		// is_my_team 1 marks the roster as the viewer's own team.
		assertEquals(1, b.getInt("is_my_team"));
	}

	/** A refused team shows the reviewer's reason; 修改信息 opens its form, and the corrected form goes back into review. */
	@Test
	public void correctRefusedTeam() throws Exception {
		String token = loggedIn("被拒队长").getString("token");
		int teamId = newTeam(token, "被拒队").getInt("team_id");
		// Paying first puts the team into review, which the refusal below needs.
		stub("/order/pay", "order_id", api("/game/pay/order/create", token, "team_id", teamId).getInt("order_id"));
		stub("/review/refuse", "team_id", teamId, "reason", "球队logo不清晰");
		Activity refused = status(TeamStatusActivity.class, "审核失败");
		assertEquals("球队logo不清晰", text(refused, R.id.tv_tips));
		// On a refused team this button leads to the registration form, carrying the team_id.
		click(refused, R.id.btn_confirm_pay);
		Bundle b = waitForStart(TeamRegistActivity.class).getExtras();
		assertEquals(teamId, b.getInt("team_id"));
		TeamRegistActivity form = open(TeamRegistActivity.class, b);
		// The form loads the team from the server, so the test waits for the saved name before
		// submitting.
		waitForText(form, R.id.et_club_name, "被拒队");
		click(form, R.id.btn_action);
		// Submitting asks for confirmation; the success toast that follows shows the negative
		// button is the one that proceeds.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("修改成功！");
		// A new status screen must show the corrected team back in review.
		status(TeamStatusActivity.class, "审核中");
	}

	/** A new public-group team fills in the form, uploads its logo, picks a region and goes on to payment. */
	@Test
	public void registerPublicTeam() throws Exception {
		String token = loggedIn("公开组队长").getString("token");
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		TeamRegistActivity form = open(TeamRegistActivity.class, b);
		// The logo is picked first because the form checks it before any other field.
		pickLogo(form);
		fillTeamForm(form, "飞鹰队");
		type(form, R.id.et_team_secretary, "秘书甲");
		type(form, R.id.et_secretary_phone, "13900000001");
		type(form, R.id.et_secretary_email, "sec@example.com");
		// With no invoice wanted, no invoice title is asked; the team record below then has no
		// invoice_title key.
		form.findViewById(R.id.rb_no_invoice).performClick();
		click(form, R.id.btn_action);
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("报名成功！");
		// After a successful sign-up the form starts payment for the new team, and that start
		// gives the team_id checked below.
		int teamId = waitForStart(RegistPayActivity.class).getIntExtra("team_id", 0);
		JSONObject team = api("/game/team/info", token, "team_id", teamId);
		assertEquals("飞鹰队", team.getString("team_name"));
		// The region was picked as 华北赛区(未满), but the record stores it without the fill suffix;
		// 31-40 is the public-group count chosen in fillTeamForm.
		assertEquals("华北赛区", team.getString("region_name"));
		assertEquals("31-40", team.getString("member_num"));
		assertEquals(0, team.getInt("type"));
		assertEquals("秘书甲", team.getString("secretary"));
		assertFalse(team.has("invoice_title"));
		// A media URL in the record shows the logo was uploaded, not only shown locally.
		assertTrue(team.getString("team_logo").startsWith("http://api.example/v1/media/"));
	}

	/** The team form's checks: one prompt a tap, in form order; a full region is refused; the invoice title is asked while wanted. */
	@Test
	public void teamFormChecks() throws Exception {
		loggedIn("会员组队长");
		// No isPub extra, so this is the member-group form, which asks for more fields than the
		// public form.
		TeamRegistActivity form = open(TeamRegistActivity.class, new Bundle());
		// Each tap reports only the first missing field, so prompts appear one at a time in form
		// order.
		click(form, R.id.btn_action);
		waitForToast("请选择球队logo");
		pickLogo(form);
		click(form, R.id.btn_action);
		waitForToast("请输入球队名称");
		fillTeamForm(form, "会员队");
		click(form, R.id.btn_action);
		waitForToast("请输入俱乐部法人");
		type(form, R.id.et_club_leader, "法人乙");
		type(form, R.id.et_club_manager, "经理乙");
		type(form, R.id.et_manager_phone, "13900000002");
		type(form, R.id.et_manager_email, "mgr@example.com");
		click(form, R.id.btn_action);
		// rb_no_invoice was never chosen, so an invoice title is still required.
		waitForToast("请输入发票抬头");
		// A plain click is enough here because fillTeamForm already waited for the region list to
		// load.
		click(form, R.id.et_region);
		pick("华南赛区(满)");
		waitForToast("该赛区已满,请选择其他赛区!");
		// The refused pick leaves the region field on its earlier choice.
		assertEquals("华北赛区(未满)", text(form, R.id.et_region));
	}

	/** Correcting a registered team in the second form loads the team and saves the change. */
	@Test
	public void correctTeamForm() throws Exception {
		String token = loggedIn("改表队长").getString("token");
		int teamId = newTeam(token, "旧队名").getInt("team_id");
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		b.putInt("team_id", teamId);
		// With a team_id the form loads that team for editing instead of registering a new one.
		PrivateRegistActivity form = open(PrivateRegistActivity.class, b);
		waitForText(form, R.id.et_club_name, "旧队名");
		type(form, R.id.et_club_name, "新队名");
		click(form, R.id.btn_action);
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("修改成功！");
		JSONObject team = api("/game/team/info", token, "team_id", teamId);
		assertEquals("新队名", team.getString("team_name"));
		// A field the test never touched keeps the value newTeam registered, so saving sends the
		// loaded values back along with the change.
		assertEquals("s@example.com", team.getString("secretary_email"));
	}

	/** The fee's order stays unpaid at the billing stand-in until paid; then the payment shows as done. */
	@Test
	public void payRegistrationFee() throws Exception {
		String token = loggedIn("缴费队长").getString("token");
		Bundle b = new Bundle();
		b.putInt("team_id", newTeam(token, "缴费队").getInt("team_id"));
		RegistPayActivity pay = open(RegistPayActivity.class, b);
		// order creates the order but does not pay it, so the next tap reaches the status screen
		// with status 0.
		order(pay);
		click(pay, R.id.btn_pay);
		Bundle st = waitForStart(PayStatusActivity.class).getExtras();
		assertEquals(0, st.getInt("status"));
		assertEquals("订单确认中...", text(open(PayStatusActivity.class, st), R.id.tv_pay_status));
		// A new screen over the same team; this time the order is paid through stub before the
		// tap.
		pay = open(RegistPayActivity.class, b);
		stub("/order/pay", "order_id", order(pay));
		click(pay, R.id.btn_pay);
		st = waitForStart(PayStatusActivity.class).getExtras();
		assertEquals("支付成功", text(open(PayStatusActivity.class, st), R.id.tv_pay_status));
		assertEquals(2, api("/game/both/status", token).getJSONObject("team_status").getInt("register_status"));
	}

	/** A player signs up for a public-group team; refused in review, the player corrects the phone number and goes back into review. */
	@Test
	public void registerAndCorrectPlayer() throws Exception {
		// The newPhone suffix keeps the team name unique among teams left by other tests, since
		// the player form's team list is matched by text.
		String team = "猛虎队" + newPhone();
		// A separate captain owns the team, so the player below is not its creator.
		newTeam(newUser("猛虎队长", "secret123").getString("token"), team);
		String token = loggedIn("新球员").getString("token");
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		GameRegistActivity form = open(GameRegistActivity.class, b);
		fillPlayerForm(form, team);
		click(form, R.id.btn_action);
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("报名成功！");
		// The member_id comes from the backend, not from the screen.
		int memberId = api("/game/both/status", token).getJSONObject("member_status").getInt("member_id");
		stub("/review/refuse", "member_id", memberId, "reason", "电话有误");
		Activity refused = status(MemberStatusActivity.class, "审核失败");
		assertEquals("电话有误", text(refused, R.id.tv_tips));
		click(refused, R.id.btn_confirm_pay);
		b = waitForStart(GameRegistActivity.class).getExtras();
		assertEquals(memberId, b.getInt("member_id"));
		GameRegistActivity edit = open(GameRegistActivity.class, b);
		// The edit form loads the player, and the test waits for the name fillPlayerForm typed.
		waitForText(edit, R.id.et_name, "张三");
		type(edit, R.id.et_phone, "13700000000");
		// Unlike the first sign-up, the correction here is saved without a confirmation dialog.
		click(edit, R.id.btn_action);
		waitForToast("修改成功！");
		JSONObject player = api("/game/member/info", token, "member_id", memberId);
		assertEquals("13700000000", player.getString("phone"));
		assertEquals(team, player.getString("team_name"));
		status(MemberStatusActivity.class, "审核中");
	}

	/** The player form's checks: a team must be picked, the ID number is letters and digits, an owned car needs its model. */
	@Test
	public void playerFormChecks() throws Exception {
		String team = "雄鹰队" + newPhone();
		newTeam(newUser("雄鹰队长", "secret123").getString("token"), team);
		loggedIn("查验球员");
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		GameRegistActivity form = open(GameRegistActivity.class, b);
		type(form, R.id.et_name, "李四");
		type(form, R.id.et_age, "30");
		click(form, R.id.btn_action);
		waitForToast("请选择球队");
		fillPlayerForm(form, team);
		// The hyphen makes the ID number invalid, while 110101X passes that check, as the next
		// prompt shows.
		type(form, R.id.et_shenfenzheng, "1101-0101");
		click(form, R.id.btn_action);
		waitForToast("身份证号格式不正确!");
		type(form, R.id.et_shenfenzheng, "110101X");
		// Owning a car without picking its model fails the check.
		form.findViewById(R.id.rb_has_car).performClick();
		click(form, R.id.btn_action);
		waitForToast("请选择已有车型");
	}

	/** The car details show only once their choice is made, since that choice decides whether they are sent. */
	@Test
	public void playerFormShowsCarDetailsByChoice() throws Exception {
		loggedIn("选车球员");
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		GameRegistActivity form = open(GameRegistActivity.class, b);
		// isShown also checks the parent views, so hidden containers count as not shown.
		assertFalse(form.findViewById(R.id.et_car_type).isShown());
		assertFalse(form.findViewById(R.id.et_buy_car_type).isShown());
		form.findViewById(R.id.rb_buy_car).performClick();
		assertTrue(form.findViewById(R.id.et_buy_car_type).isShown());
	}

	/** The player's status moves from review (a status the client sends is not taken) to approved; then the player's data and team roster open. */
	@Test
	public void trackPlayerRegistration() throws Exception {
		int teamId = newTeam(newUser("名册队长", "secret123").getString("token"), "名册队").getInt("team_id");
		String token = loggedIn("查进度球员").getString("token");
		// Before any registration the status reads 未注册 and leads to the group choice.
		click(status(MemberStatusActivity.class, "未注册"), R.id.btn_confirm_pay);
		waitForStart(TeamRegistSelectActivity.class);
		// register_status 2 is sent by the client, yet the screen still shows 审核中.
		int memberId = api("/game/member/register", token, "member_name", "王五", "team_id", teamId, "register_status", 2).getInt("member_id");
		status(MemberStatusActivity.class, "审核中");
		Activity approved = status(MemberStatusActivity.class, "审核通过");
		click(approved, R.id.btn_action);
		Bundle b = waitForStart(MemberInfoActivity.class).getExtras();
		assertEquals(memberId, b.getInt("member_id"));
		waitForText(open(MemberInfoActivity.class, b), R.id.et_name, "王五");
		click(approved, R.id.btn_member_list);
		ListView roster = list(open(MemberListActivity.class, waitForStart(MemberListActivity.class).getExtras()), R.id.member_list, 1);
		// contains is used because the roster row's name text holds more than the name.
		assertTrue(text(row(roster, 0), R.id.tv_name).contains("王五"));
	}

	/** The leader picks the team leader (one at most) and submits; then removes a player from the roster. */
	@Test
	public void submitRosterAndRemovePlayer() throws Exception {
		String token = loggedIn("名单队长").getString("token");
		int teamId = newTeam(token, "名单队").getInt("team_id");
		// Three other accounts each join the team as players, giving the leader three rows to pick
		// from.
		for (String name : new String[] { "甲", "乙", "丙" }) {
			api("/game/member/register", newUser(name, "secret123").getString("token"), "member_name", name, "gender", 1, "team_id", teamId);
		}
		Bundle b = new Bundle();
		b.putInt("type", 1);
		GameMemberActivity pick = open(GameMemberActivity.class, b);
		ListView lv = list(pick, R.id.member_list, 3);
		// The first check takes, the second is refused with a toast, so one player stays chosen.
		row(lv, 0).findViewById(R.id.cb_member).performClick();
		row(lv, 1).findViewById(R.id.cb_member).performClick();
		waitForToast("最多选择1个人, 请先去掉一个");
		click(pick, R.id.btn_action);
		waitForToast("提交名单成功!");
		JSONArray roster = api("/game/member/list", token, "type", 1, "team_id", teamId).getJSONArray("memberList");
		// Exactly one player in total is marked joined, and it is the first row.
		assertEquals(1, roster.getJSONObject(0).getInt("joined") + roster.getJSONObject(1).getInt("joined") + roster.getJSONObject(2).getInt("joined"));
		assertEquals(1, roster.getJSONObject(0).getInt("joined"));
		b = new Bundle();
		b.putInt("from_member", 0);
		b.putInt("team_id", teamId);
		b.putInt("is_my_team", 1);
		// from_member 0 and is_my_team 1 open the roster with delete icons on the rows.
		final ListView roster2 = list(open(MemberListActivity.class, b), R.id.member_list, 3);
		// performClick returns true only if the icon has a listener.
		assertTrue(row(roster2, 0).findViewById(R.id.iv_delete).performClick());
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("移除成功!");
		// The list reloads after removal, so the test polls for two rows before asking the
		// backend.
		waitUntil("list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return roster2.getAdapter().getCount() == 2;
			}
		});
		assertEquals(2, api("/game/member/list", token, "team_id", teamId).getJSONArray("memberList").length());
	}

	/** A golf sign-up group is created with its union and logo; it is a group of type 1 that its creator holds. */
	@Test
	public void createGolfSignUpGroup() throws Exception {
		String token = loggedIn("报名组长").getString("token");
		CreateGolfRegistActivity form = open(CreateGolfRegistActivity.class, null);
		// openList is used because the union list comes from the server and the first taps may
		// open nothing.
		openList(form, R.id.et_category);
		pick("上海球队联盟");
		pickLogo(form);
		type(form, R.id.et_name, "周末报名组");
		type(form, R.id.et_introduction, "周末一起打球");
		click(form, R.id.btn_action);
		waitForToast("创建成功！");
		// A fresh creator holds only this group, so the first type-1 group is the new one.
		JSONObject group = api("/group/list", token, "type", 1).getJSONArray("groups").getJSONObject(0);
		assertEquals("周末报名组", group.getString("name"));
		assertEquals(1, group.getInt("group_type"));
		assertEquals(12, group.getInt("team_type"));
	}

	/** The registered public-group teams are listed; a team opens its player list. */
	@Test
	public void browseRegisteredTeams() throws Exception {
		String token = loggedIn("看球队").getString("token");
		String name = "蓝鲸队" + newPhone();
		int teamId = newTeam(token, name).getInt("team_id");
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		// Rows from other tests share this list, so the new team is found by its unique name
		// rather than by position.
		ListView lv = list(open(GameTeamActivity.class, b), R.id.team_list, 1);
		int i = 0;
		while (!text(row(lv, i), R.id.tv_name).equals(name)) {
			i++;
		}
		tap(lv, i);
		b = waitForStart(MemberListActivity.class).getExtras();
		assertEquals(teamId, b.getInt("team_id"));
		// from_member 0 is what opens the roster as a team's player list.
		assertEquals(0, b.getInt("from_member"));
	}

	/** The rules of the public group. */
	@Test
	public void groupRules() throws Exception {
		Bundle b = new Bundle();
		b.putBoolean("isPub", true);
		TeamTipsActivity tips = open(TeamTipsActivity.class, b);
		assertEquals("公开组定义", text(tips, R.id.tv_title));
		// The rules text comes from the screen's own content, checked by its opening words.
		assertTrue(text(tips, R.id.tv_content).startsWith("（一） 组队单位"));
	}

	/** A complete public-group registration made by another client; its logo is a picture the stand-in holds. */
	private static JSONObject newTeam(String token, String name) throws Exception {
		// Takes the numeric file name from the first game's photo_url, so .../17.jpg gives 17, and
		// uses it as photo_id so the logo points at a picture the backend already holds.
		String logo = api("/game/list", token).getJSONArray("games").getJSONObject(0).getString("photo_url").replaceAll("^.*/(\\d+)\\..*$", "$1");
		// Every field of the team form is sent, so the registration is complete without passing
		// through the app's screens.
		return api("/game/team/register", token, "team_name", name, "type", 0, "member_num", "20-30", "photo_id", Integer.parseInt(logo),
				"created_date", "2010-05-01", "address", "上海", "secretary", "秘书", "secretary_phone", "13900000003", "secretary_email",
				"s@example.com", "leader", "领队", "leader_phone", "13900000004", "leader_email", "l@example.com", "bank_name", "银行",
				"branch_bank_name", "支行", "bank_account", "6222", "history", "无", "region_id", 1, "region_name", "华北赛区");
	}

	/** Opens the status screen and waits until it shows the state. */
	private static Activity status(Class<? extends Activity> cls, String state) throws Exception {
		// Each call opens a new screen, so the status is loaded from the server again.
		Activity a = open(cls, null);
		waitForText(a, R.id.tv_pay_status, state);
		return a;
	}

	/** Taps 支付 on the pay screen, which makes the order; returns the order's number. */
	private static int order(final RegistPayActivity pay) throws Exception {
		click(pay, R.id.btn_pay);
		waitUntil("order", new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.tv_pay_status).endsWith("待支付");
			}
		});
		assertEquals("报名费：2000元", text(pay, R.id.tv_amount));
		// Every non-digit is stripped from the status text, so the order number must be the only
		// digits in it.
		return Integer.parseInt(text(pay, R.id.tv_pay_status).replaceAll("\\D", ""));
	}

	private static void fillTeamForm(Activity form, String name) throws Exception {
		type(form, R.id.et_club_name, name);
		click(form, R.id.et_created_date);
		// The date dialog is accepted unchanged; the check at the end expects 2015-08-01 as the
		// date it starts on.
		answer(DialogInterface.BUTTON_POSITIVE);
		click(form, R.id.et_member_count);
		// The public group offers 31-40 and the member group 400-599, chosen here by the form's
		// own isPub extra.
		pick(form.getIntent().getBooleanExtra("isPub", false) ? "31-40" : "400-599");
		type(form, R.id.et_club_addr, "北京市朝阳区");
		type(form, R.id.et_team_leader, "领队甲");
		type(form, R.id.et_leader_phone, "13900000000");
		type(form, R.id.et_leader_email, "leader@example.com");
		type(form, R.id.et_bank_name, "工商银行");
		type(form, R.id.et_branch_bank, "朝阳支行");
		type(form, R.id.et_bank_account, "6222000000000000");
		type(form, R.id.et_history, "市赛冠军");
		// The region list comes from the server, so the field is tapped until its dialog shows.
		openList(form, R.id.et_region);
		pick("华北赛区(未满)");
		assertEquals("2015-08-01", text(form, R.id.et_created_date));
	}

	private static void fillPlayerForm(Activity form, String team) throws Exception {
		type(form, R.id.et_name, "张三");
		type(form, R.id.et_age, "28");
		// The team list comes from the server; the size and profession dialogs that follow are
		// opened with a single click.
		openList(form, R.id.et_team);
		pick(team);
		click(form, R.id.et_clothes_size);
		pick("L");
		type(form, R.id.et_nation, "中国");
		type(form, R.id.et_phone, "13800000000");
		click(form, R.id.et_profession);
		pick("企业主");
		type(form, R.id.et_email, "player@example.com");
		type(form, R.id.et_shenfenzheng, "110101199001011234");
	}

	/** Takes a picture as the photo picker hands it back and waits for its upload to show in the logo. */
	private static void pickLogo(Activity form) throws Exception {
		click(form, R.id.iv_logo);
		// Choosing 相册 starts PickHeadPhotoActivity, whose answer pickFromGallery hands back to the
		// form.
		pick("相册");
		Intent picker = waitForStart(PickHeadPhotoActivity.class);
		pickFromGallery(form, picker);
		final ImageView logo = (ImageView) form.findViewById(R.id.iv_logo);
		// The logo drawable is only set once the upload has finished.
		waitUntil("logo uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return logo.getDrawable() != null;
			}
		});
	}

	/** Taps the field until its list dialog opens: the list comes from the server. */
	private static void openList(final Activity form, final int id) throws Exception {
		waitUntil("list of " + id, new Callable<Boolean>() {
			public Boolean call() {
				// The field is clicked again on every poll, because a tap before the list has
				// arrived shows no dialog; a dialog from an earlier step does not count, since it
				// is no longer showing.
				form.findViewById(id).performClick();
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
	}

	/** Chooses the item of that text in the open list dialog. */
	private static void pick(String item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared by their exact String.valueOf text; with no match the method
			// fails with the missing item's name.
			if (String.valueOf(items.getAdapter().getItem(i)).equals(item)) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	private static void answer(int button) {
		// Acts on the latest dialog; performClick returns true only if the button had a listener,
		// so a dialog without that button's action fails here.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick());
	}

	/** The list of the screen once it holds at least that many rows. */
	private static ListView list(Activity a, int id, final int rows) throws Exception {
		View v = a.findViewById(id);
		// PullToRefreshListView wraps a ListView, so the inner list is taken out to read its
		// adapter.
		final ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		waitUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load, so both conditions are checked.
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= rows;
			}
		});
		return lv;
	}

	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a new row view from its data, so texts read
		// from it reflect the adapter and clicks go to that new view.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void tap(ListView lv, int i) {
		// The position is also passed as the item id; performItemClick returns true only if an
		// item listener is set.
		assertTrue(lv.performItemClick(row(lv, i), i, i));
	}

	private static void waitForText(final Activity a, final int id, final String shown) throws Exception {
		waitUntil(shown, new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(shown);
			}
		});
	}

	private static String text(Activity a, int id) {
		// Fails with ClassCastException if the view is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
