// Stand-in for the app's backend (not the real service): passport, users, recommendations and guarantees.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Accounts are phone numbers; a recommendation code lets its phone number log in and join. */
final class Users {

	static final int RECOMMEND_QUOTA = 10;
	private static final Random RANDOM = new Random();
	private static final String[] EDITABLE = { "user_name", "gender", "city", "province", "industry", "identity", "email", "qq", "weixin" };

	private Users() {
	}

	static JSONObject handle(Req r) throws JSONException {
		String phone = r.has("phone_number") ? r.s("phone_number") : r.s("email");
		JSONObject me = r.uid == null ? null : Store.user(r.uid);
		JSONObject u;
		switch (r.path) {
		case "/passport/login":
			u = Store.userByAccount(r.s("account"));
			if (u == null) {
				throw new Store.Fail("-2", "该账号不存在");
			}
			if (!u.getString("_password").equals(r.s("password"))) {
				throw new Store.Fail("-15", "密码错误");
			}
			return login(u);
		case "/passport/logout":
			Store.tokens.remove(r.token);
			return new JSONObject();
		case "/passport/registerCaptcha":
			free(phone);
			return captcha(phone);
		case "/passport/captcha":
			if (Store.userByAccount(phone) == null) {
				throw new Store.Fail("-2", "该账号不存在");
			}
			return captcha(phone);
		case "/passport/register":
			free(r.s("account"));
			checkCaptcha(r.s("account"), r);
			u = Store.newUser(r.s("account"), r.s("user_name"), r.i("gender"), 2);
			u.put("_password", r.s("password"));
			u.put("email", r.s("email"));
			return login(u);
		case "/passport/password/reset":
			u = Store.userByAccount(phone);
			if (u == null) {
				throw new Store.Fail("-2", "该账号不存在");
			}
			checkCaptcha(phone, r);
			u.put("_password", r.s("password"));
			return new JSONObject();
		case "/passport/password/set":
			me.put("_password", r.s("password"));
			return new JSONObject();
		case "/passport/register/url":
			return Store.obj("register_url", "http://m.teeoff.example/provision");
		case "/passport/recLogin":
			return recLogin(phone, r);
		case "/user/show":
			return Store.copy(Store.user(r.has("id") ? r.s("id") : r.uid));
		case "/user/info/get":
			return Store.copy(Store.user(r.has("user_id") ? r.s("user_id") : r.uid));
		case "/user/info/update":
			u = r.has("user_id") ? Store.user(r.s("user_id")) : me;
			Store.check(u == me || u.optString("recommender_id").equals(r.uid));
			for (String k : EDITABLE) {
				if (r.p.has(k)) {
					u.put(k, r.p.get(k));
				}
			}
			return new JSONObject();
		case "/user/search":
		case "/user/allList":
			return search(r);
		case "/user/forbid":
		case "/user/kick":
			u = Store.user(r.s("user_id"));
			boolean kick = r.path.equals("/user/kick");
			Store.check(me.optInt("role") == 1 || me.optInt("role") == 2 || !kick && u.optString("recommender_id").equals(r.uid));
			u.put(kick ? "kicked" : "forbiden", r.i("op") == 2 ? 1 : 2);
			return new JSONObject();
		case "/user/feedback":
			me.accumulate("_feedback", r.s("content"));
			return new JSONObject();
		default:
			return recommend(r, phone, me);
		}
	}

	/** Recommendations (invitations by phone number) and guarantees of recommended users. */
	private static JSONObject recommend(Req r, String phone, JSONObject me) throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		String by = r.has("user_id") && r.path.equals("/user/recommend/all") ? r.s("user_id") : r.uid;
		for (JSONObject rec : Store.recommends) {
			if (rec.getString("_by").equals(by)) {
				mine.add(rec);
			}
		}
		switch (r.path) {
		case "/user/recommend":
			if (Store.userByAccount(phone) != null) {
				throw new Store.Fail("-1", "该手机号已是会员");
			}
			JSONObject rec = null;
			for (JSONObject o : mine) {
				rec = o.getString("phone_number").equals(phone) ? o : rec;
			}
			if (rec == null && mine.size() >= RECOMMEND_QUOTA) {
				throw new Store.Fail("-1", "推荐名额已用完");
			}
			if (rec == null) {
				rec = Store.obj("_by", r.uid, "phone_number", phone, "rec_code", String.valueOf(100000 + RANDOM.nextInt(900000)), "status", 0, "user_id", "");
				Store.recommends.add(rec);
			}
			Store.store(rec, r, "");
			return Store.obj("rec_code", rec.getString("rec_code"), "download_url", "http://www.app-invite.example/download");
		case "/user/recommend/all":
			List<JSONObject> rows = new ArrayList<JSONObject>();
			int joined = 0;
			for (JSONObject o : mine) {
				joined += o.getInt("status");
				JSONObject u = Store.users.get(o.getString("user_id"));
				JSONObject row = Store.memberRow(u != null ? u : o, u != null ? u.getInt("forbiden") : 1);
				if (o.getInt("status") == r.i("status")) {
					rows.add(Store.put(row, "status", o.getInt("status"), "desc", o.optString("desc")));
				}
			}
			return Store.obj("recommends", Store.array(Store.sort(rows, "letter", 1)), "recommendQuota", RECOMMEND_QUOTA - mine.size(),
					"memberCount", joined, "noMemberCount", mine.size() - joined);
		case "/user/recommend/delete":
			for (JSONObject o : mine) {
				if (o.getString("phone_number").equals(phone)) {
					Store.recommends.remove(o);
				}
			}
			return new JSONObject();
		case "/user/guarantee":
			if (!me.has("_guarantees")) {
				me.put("_guarantees", new JSONObject());
			}
			me.getJSONObject("_guarantees").put(Store.user(r.s("user_id")).getString("user_id"),
					Store.obj("money", r.i("money"), "star", r.p.optDouble("star")));
			return new JSONObject();
		case "/user/guarantee/list":
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : mine) {
				JSONObject u = Store.users.get(o.getString("user_id"));
				if (u != null) {
					JSONObject given = me.optJSONObject("_guarantees");
					list.add(Store.obj("user_id", u.getString("user_id"), "user_name", u.optString("user_name"), "headurl", u.optString("headurl"),
							"city", u.optString("city"), "gender", u.optInt("gender"), "phone_number", u.optString("phone_number"),
							"industry", u.optString("industry"), "star", Store.star(u.getString("user_id")),
							"guarantee", given != null && given.has(u.getString("user_id")) ? 1 : 0));
				}
			}
			return Store.obj("guarantees", Store.array(Store.page(list, r)));
		default:
			return null;
		}
	}

	/** A recommendation code logs its phone number in, creating the member on first use. */
	private static JSONObject recLogin(String phone, Req r) throws JSONException {
		for (JSONObject rec : Store.recommends) {
			if (rec.getString("phone_number").equals(phone) && rec.getString("rec_code").equals(r.s("rec_code"))) {
				JSONObject u = Store.userByAccount(phone);
				if (u == null) {
					u = Store.newUser(phone, rec.optString("user_name"), rec.optInt("gender"), 1);
					JSONObject by = Store.user(rec.getString("_by"));
					Store.put(u, "city", rec.optString("city"), "province", rec.optString("province"), "industry", rec.optString("industry"),
							"identity", rec.optString("identity"), "recommender_id", by.getString("user_id"), "recommender_name", by.optString("user_name"));
					Store.put(rec, "status", 1, "user_id", u.getString("user_id"));
				}
				return Store.put(login(u), "next_step", u.getString("_password").length() == 0 ? 1 : 2);
			}
		}
		throw new Store.Fail("-301", "手机号或推荐码错误");
	}

	private static JSONObject login(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		Store.tokens.put(token, u.getString("user_id"));
		return Store.put(Store.copy(u), "token", token, "user", Store.copy(u));
	}

	private static void free(String phone) {
		if (Store.userByAccount(phone) != null) {
			throw new Store.Fail("-1", "该手机号已注册");
		}
	}

	private static JSONObject captcha(String phone) throws JSONException {
		if (phone.length() == 0) {
			throw new Store.Fail("-1", "请输入手机号码");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		Store.captchas.put(phone, code);
		System.out.println("captcha for " + phone + ": " + code);
		return new JSONObject();
	}

	private static void checkCaptcha(String phone, Req r) {
		if (!r.s("captcha").equals(Store.captchas.get(phone))) {
			throw new Store.Fail("-301", "验证码错误");
		}
		Store.captchas.remove(phone);
	}

	/** Users by keyword; in invite mode the group's members are left out and pending invitations flagged; a city manager (role 2) lists his city's members. */
	private static JSONObject search(Req r) throws JSONException {
		boolean invite = r.s("source").equals("invite");
		JSONObject me = Store.user(r.uid);
		String city = r.path.equals("/user/allList") && me.optInt("role") == 2 ? me.optString("city") : null;
		Map<String, JSONObject> members = Store.members.get(r.i("group_id"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : Store.users.values()) {
			String uid = u.getString("user_id");
			if ((u.optString("user_name") + u.optString("account")).contains(r.s("keyword")) && !(invite && members != null && members.containsKey(uid))
					&& (city == null || city.equals(u.optString("city")))) {
				int invited = 0;
				for (JSONObject e : Store.events) {
					invited |= invite && e.optInt("type") == 2 && e.optInt("group_id") == r.i("group_id") && e.getString("_to").equals(uid)
							&& e.optInt("status") == 0 ? 1 : 0;
				}
				rows.add(Store.put(Store.copy(u), "hasInvited", invited));
			}
		}
		return Store.obj("users", Store.array(Store.page(rows, r)), "totalCount", rows.size());
	}
}
