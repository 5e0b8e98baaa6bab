// Stand-in for the app's backend (not the real service): app config, notices and game registration with its unpaid orders.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teams wait for payment (status 1) until a control call pays their order; reviews pass once a status read has shown them,
 * unless a control call refuses them first. A corrected form sends a refused record back into review.
 */
final class AppInfo {

	static final String LATEST_VERSION = "1.0";
	/** The keys only payment and review change: a registration's status and the stand-in's own. */
	private static final String STATE = "register_status|_.*";
	/** A refused review: the status screens show any status outside their own ones as 审核失败. */
	private static final int REFUSED = -1;
	static final Map<Integer, JSONObject> teams = new LinkedHashMap<Integer, JSONObject>();
	static final Map<Integer, JSONObject> players = new LinkedHashMap<Integer, JSONObject>();
	static final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();

	private AppInfo() {
	}

	static JSONObject handle(Req r) throws JSONException {
		JSONObject team = r.i("team_id") > 0 ? teams.get(r.i("team_id")) : mine(teams, r.uid);
		JSONObject player = r.i("member_id") > 0 ? players.get(r.i("member_id")) : mine(players, r.uid);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (r.path) {
		case "/app/advertise":
			return Store.obj("advertisement", Store.array(Store.ads));
		case "/app/messages":
			int events = 0;
			for (JSONObject e : Store.events) {
				events += e.getString("_to").equals(r.uid) && e.getInt("status") == 0 ? 1 : 0;
			}
			int unread = 0;
			for (JSONObject n : Store.notices) {
				unread += r.uid != null && !Store.readNotices.contains(r.uid + ":" + n.getInt("id")) ? 1 : 0;
			}
			return Store.put(Store.copy(Store.config), "app_version", Store.obj("has_new_version", older(r.s("version")) ? 1 : 0,
					"latest_version", LATEST_VERSION, "download_url", "http://www.app-invite.example/download", "description", "",
					"tiny_website", "http://m.teeoff.example/"), "message", Store.obj("undo_event_count", events, "notice_count", unread,
					"news_count", Store.news.size(), "rank_count", 0, "club_count", 0, "service_count", 0, "team_count", 0, "zanzhushang_count", 0,
					"share_count", 0, "help_count", 0, "open_status", 1));
		case "/notice/list":
			for (JSONObject n : Store.notices) {
				rows.add(Store.put(Store.copy(n), "unread", Store.readNotices.add(r.uid + ":" + n.getInt("id")) ? 1 : 0));
			}
			return Store.obj("notices", Store.array(Store.page(rows, r)));
		case "/game/list":
			for (JSONObject g : Store.games) {
				if (Store.has(g.getString("game_name"), r.s("keyword"))) {
					rows.add(g);
				}
			}
			return Store.obj("games", Store.array(Store.page(rows, r)));
		case "/game/region/list":
			return Store.obj("regionList", Store.array(Store.regions));
		case "/game/search/url":
			for (JSONObject n : Store.news) {
				if ((n.getString("name") + n.getString("description")).contains(r.s("keyword"))) {
					rows.add(n);
				}
			}
			return Store.obj("search_data", Store.array(rows));
		case "/game/team/register":
			if (team == null) {
				team = Store.obj("team_id", Store.nextId(), "register_status", 1, "_owner", r.uid);
				teams.put(team.getInt("team_id"), team);
			}
			Store.check(team.getString("_owner").equals(r.uid));
			Store.store(team, r, "team_id|" + STATE);
			resubmit(team, 2);
			return Store.obj("team_id", team.getInt("team_id"));
		case "/game/team/info":
			JSONObject info = Store.copy(Store.found(team));
			return Store.put(info, "team_logo", Store.mediaUrl(info.optString("photo_id")));
		case "/game/team/list":
			for (JSONObject t : teams.values()) {
				if (t.optInt("type") == r.i("type")) {
					rows.add(Store.obj("team_id", t.getInt("team_id"), "leader", t.optString("leader"), "team_name", t.optString("team_name"),
							"member_count", roster(t).size()));
				}
			}
			return Store.obj("teamList", Store.array(Store.page(rows, r)));
		case "/game/member/register":
			if (r.i("member_id") == 0) {
				player = Store.obj("member_id", Store.nextId(), "register_status", 1, "_owner", r.uid);
				players.put(player.getInt("member_id"), player);
			}
			Store.check(Store.found(player).getString("_owner").equals(r.uid));
			resubmit(player, 1);
			return Store.obj("member_id", Store.store(player, r, "member_id|" + STATE).put("type", team == null ? 0 : team.optInt("type")).getInt("member_id"));
		case "/game/member/update":
			Store.check(Store.found(player).getString("_owner").equals(r.uid));
			Store.store(player, r, "member_id|" + STATE).put("type", team == null ? 0 : team.optInt("type"));
			resubmit(player, 1);
			return new JSONObject();
		case "/game/member/info":
			JSONObject t = teams.get(Store.found(player).optInt("team_id"));
			return Store.put(Store.copy(player), "team_name", t == null ? player.optString("team_name") : t.optString("team_name"));
		case "/game/member/remove":
			JSONObject own = teams.get(Store.found(player).optInt("team_id"));
			Store.check(player.getString("_owner").equals(r.uid) || own != null && own.getString("_owner").equals(r.uid));
			players.remove(player.getInt("member_id"));
			return new JSONObject();
		case "/game/member/list":
			if (r.i("from_member") == 1) {
				team = player == null ? null : teams.get(player.optInt("team_id"));
			}
			if (team != null) {
				String joined = team.optString("_roster" + r.i("type"));
				for (JSONObject m : roster(team)) {
					rows.add(Store.obj("member_id", m.getInt("member_id"), "member_name", m.optString("member_name"), "gender", m.optInt("gender"),
							"joined", joined.contains("," + m.getInt("member_id") + ",") ? 1 : 0, "member_type", m.optString("position", "球员")));
				}
			}
			return Store.obj("totalCount", rows.size(), "teamName", team == null ? "" : team.optString("team_name"), "memberList", Store.array(rows));
		case "/game/member/submit":
			Store.check(Store.found(team).getString("_owner").equals(r.uid));
			team.put("_roster" + r.i("type"), "," + r.s("member_ids") + ",");
			return new JSONObject();
		case "/game/both/status":
			return Store.obj("result", 1, "member_status", status(player, "member_id", 1, "球员资料审核中"),
					"team_status", status(team, "team_id", 2, "报名费待支付"));
		case "/game/pay/order/create":
			Store.check(Store.found(team).getString("_owner").equals(r.uid));
			JSONObject order = Store.obj("order_id", Store.nextId(), "team_id", team.getInt("team_id"), "amount", 2000, "status", 0);
			orders.put(order.getInt("order_id"), order);
			return Store.copy(order);
		case "/game/pay/order/get":
			return Store.copy(Store.found(orders.get(r.i("order_id"))));
		default:
			return null;
		}
	}

	/** Marks an order paid (control call only); its team moves from "to pay" to "in review". */
	static boolean pay(int orderId) throws JSONException {
		JSONObject order = orders.get(orderId);
		if (order == null) {
			return false;
		}
		order.put("status", 1);
		JSONObject team = teams.get(order.getInt("team_id"));
		if (team != null && team.getInt("register_status") == 1) {
			team.put("register_status", 2);
		}
		return true;
	}

	/** The reviewer refuses a team's (team_id) or player's (member_id) record in review, with the reason (control call only). */
	static boolean refuse(Req r) throws JSONException {
		boolean isTeam = r.i("team_id") > 0;
		JSONObject rec = isTeam ? teams.get(r.i("team_id")) : players.get(r.i("member_id"));
		if (rec == null || rec.getInt("register_status") != (isTeam ? 2 : 1)) {
			return false;
		}
		rec.put("register_status", REFUSED).put("_reason", r.s("reason"));
		return true;
	}

	/** A refused record that its owner sends again goes back into review. */
	private static void resubmit(JSONObject rec, int review) throws JSONException {
		if (rec.getInt("register_status") == REFUSED) {
			rec.put("register_status", review).put("_seen", false);
		}
	}

	/** The caller's record for a status read; an "in review" record passes once it has been shown. */
	private static JSONObject status(JSONObject rec, String idKey, int review, String message) throws JSONException {
		if (rec == null) {
			return Store.obj("register_status", 0, idKey, 0, "type", 0, "message", "");
		}
		if (rec.getInt("register_status") == review && rec.optBoolean("_seen")) {
			rec.put("register_status", review + 1);
		}
		int status = rec.getInt("register_status");
		rec.put("_seen", status == review);
		return Store.obj("register_status", status, idKey, rec.getInt(idKey), "type", rec.optInt("type"), "message",
				status == 1 ? message : status == REFUSED ? rec.getString("_reason") : "");
	}

	private static JSONObject mine(Map<Integer, JSONObject> table, String uid) {
		for (JSONObject o : table.values()) {
			if (o.optString("_owner").equals(uid)) {
				return o;
			}
		}
		return null;
	}

	/** The players registered to the team. */
	private static List<JSONObject> roster(JSONObject team) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : players.values()) {
			if (m.optInt("team_id") == team.getInt("team_id")) {
				rows.add(m);
			}
		}
		return rows;
	}

	private static boolean older(String version) {
		if (version.length() == 0) {
			return false;
		}
		String[] a = version.split("\\.");
		String[] b = LATEST_VERSION.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}
}
