// Stand-in for the app's backend (not the real service): groups, channels, membership and events.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Groups and channels share one table and id space; a channel's followers are its members. */
final class Groups {

	private Groups() {
	}

	static JSONObject handle(Req r) throws JSONException {
		boolean channel = r.path.startsWith("/channel/");
		int id = r.i(channel && !r.path.equals("/channel/toUp") ? "channel_id" : "group_id");
		JSONObject g = Store.groups.get(id);
		Map<String, JSONObject> members = Store.members.get(id);
		switch (r.path) {
		case "/group/create":
		case "/channel/create":
			id = Store.nextId();
			g = Store.obj("group_id", id, "user_id", r.uid, "time", Store.now(), "isForbid", 0, "_kind", channel ? "channel" : "group");
			Store.groups.put(id, edit(g, r));
			Store.members.put(id, new LinkedHashMap<String, JSONObject>());
			Store.members.get(id).put(r.uid, Store.obj("admin", 1, "forbidden", 0));
			return Store.obj("group_id", id, "channel_id", id);
		case "/group/edit":
		case "/channel/edit":
			edit(admin(g, r), r);
			return new JSONObject();
		case "/group/dismiss":
		case "/channel/dismiss":
			Store.groups.remove(admin(g, r).getInt("group_id"));
			Store.members.remove(id);
			return new JSONObject();
		case "/group/toUp":
		case "/channel/toUp":
			String pin = r.path.charAt(1) + ":" + r.uid + ":" + id;
			if (r.i("op") == 0) {
				Store.pins.add(pin);
			} else {
				Store.pins.remove(pin);
			}
			return new JSONObject();
		case "/group/get":
			JSONObject v = view(Store.found(g), r.uid);
			return Store.obj("group", v, "channel", v);
		case "/group/member/list":
		case "/channel/followList":
			Store.found(g);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONObject> e : members.entrySet()) {
				JSONObject u = Store.users.get(e.getKey());
				if (Store.has(u.optString("user_name"), r.s("keyword"))) {
					rows.add(Store.memberRow(u, e.getValue().getInt("forbidden")));
				}
			}
			return Store.obj("members", Store.array(Store.page(rows, r)), "isAdmin", isAdmin(id, r.uid) ? 1 : 0, "member_count", members.size());
		case "/group/member/apply":
			if (Store.found(g).optInt("isOpen") == 1) {
				join(id, r.uid);
				return new JSONObject();
			}
			notMember(members, r.uid);
			for (Map.Entry<String, JSONObject> e : members.entrySet()) {
				if (e.getValue().getInt("admin") == 1 && pending(r.uid, id, 1, e.getKey()) == null) {
					Store.event(e.getKey(), 1, id, r.uid, "申请加入「" + g.optString("name") + "」");
				}
			}
			return new JSONObject();
		case "/group/member/invite":
			Store.check(Store.found(g) == g && members.containsKey(r.uid));
			notMember(members, r.s("user_id"));
			if (pending(r.uid, id, 2, r.s("user_id")) == null) {
				Store.event(Store.user(r.s("user_id")).getString("user_id"), 2, id, r.uid, "邀请您加入「" + g.optString("name") + "」");
			}
			return new JSONObject();
		case "/group/member/quit":
			Store.found(g);
			members.remove(r.uid);
			return new JSONObject();
		case "/channel/follow":
			Store.found(g);
			if (r.i("op") == 0) {
				join(id, r.uid);
			} else if (!isAdmin(id, r.uid)) {
				members.remove(r.uid);
			}
			return new JSONObject();
		case "/group/member/delete":
			admin(g, r);
			members.remove(r.s("user_id"));
			return new JSONObject();
		case "/group/member/forbid":
			admin(g, r);
			Store.found(members.get(r.s("user_id"))).put("forbidden", r.i("op") == 0 ? 1 : 0);
			return new JSONObject();
		case "/group/member/forbidAll":
			admin(g, r).put("isForbid", r.i("op") == 0 ? 1 : 0);
			return new JSONObject();
		case "/group/categoryList":
			return Store.obj("categorys", Store.array(Store.categories));
		case "/group/subUnionList":
		case "/group/allSubUnionList":
			List<JSONObject> unions = new ArrayList<JSONObject>();
			for (JSONObject u : Store.unions) {
				if (r.path.contains("all") || u.getInt("_parent") == r.i("parent_union")) {
					unions.add(Store.copy(u));
				}
			}
			return Store.obj("unions", Store.array(unions));
		case "/group/list":
			return groupList(r);
		case "/channel/list":
			return Store.obj("channels", Store.array(Store.page(channels(r), r)), "categories", Store.array(Store.categories));
		case "/channel/mine/list":
		case "/channel/channelList":
			return Store.obj("channels", Store.array(Store.page(channels(r), r)));
		case "/channel/listNew":
		case "/channel/listUnion":
			return firstChannels(r);
		default:
			return events(r);
		}
	}

	static boolean isAdmin(int groupId, String uid) {
		Map<String, JSONObject> m = Store.members.get(groupId);
		return m != null && m.containsKey(uid) && m.get(uid).optInt("admin") == 1;
	}

	/** Refuses a feed from a non-member, or from a silenced member of a group that is not theirs to run. */
	static void mayPost(int groupId, String uid) {
		Map<String, JSONObject> m = Store.members.get(groupId);
		if (m == null || !m.containsKey(uid)) {
			throw new Store.Fail("-1", "请先加入后再发布");
		}
		if (!isAdmin(groupId, uid) && (m.get(uid).optInt("forbidden") == 1 || Store.groups.get(groupId).optInt("isForbid") == 1)) {
			throw new Store.Fail("-1", "您已被禁言");
		}
	}

	static void join(int groupId, String uid) throws JSONException {
		Map<String, JSONObject> m = Store.members.get(groupId);
		if (m != null && !m.containsKey(uid)) {
			m.put(uid, Store.obj("admin", 0, "forbidden", 0));
		}
	}

	private static void notMember(Map<String, JSONObject> members, String uid) {
		if (members.containsKey(uid)) {
			throw new Store.Fail("-1", "已经是成员了");
		}
	}

	private static JSONObject pending(String from, int groupId, int type, String to) {
		for (JSONObject e : Store.events) {
			if (e.optString("user_id").equals(from) && e.optInt("group_id") == groupId && e.optInt("type") == type
					&& e.optString("_to").equals(to) && e.optInt("status") == 0) {
				return e;
			}
		}
		return null;
	}

	private static JSONObject admin(JSONObject g, Req r) throws JSONException {
		Store.check(isAdmin(Store.found(g).getInt("group_id"), r.uid));
		return g;
	}

	/** Stores the sent fields, keeping the group_type given at creation; is_open is answered as isOpen. */
	private static JSONObject edit(JSONObject g, Req r) throws JSONException {
		return Store.store(g, r, g.has("group_type") ? "(group|channel)_id|group_type" : "(group|channel)_id").put("isOpen", r.p.has("is_open") ? r.i("is_open") : g.optInt("isOpen", 1));
	}

	/** Both the group and the channel shape of the record, for the viewer. */
	static JSONObject view(JSONObject g, String viewer) throws JSONException {
		int id = g.getInt("group_id");
		Map<String, JSONObject> m = Store.members.get(id);
		String logo = g.has("_logo") ? g.getString("_logo") : Store.mediaUrl(g.optString("photo_id"));
		int shares = 0;
		for (JSONObject s : Store.items("share").values()) {
			shares += s.getInt("channel_id") == id ? 1 : 0;
		}
		String category = "";
		for (JSONObject c : Store.categories) {
			category = c.getInt("id") == g.optInt("category") ? c.getString("name") : category;
		}
		JSONObject o = Store.owner(Store.copy(g), g.optString("user_id"));
		if (g.getString("_kind").equals("channel")) {
			o.put("category", category);
		}
		int joined = m.containsKey(viewer) ? 1 : 0;
		int admin = isAdmin(id, viewer) ? 1 : 0;
		return Store.put(o, "channel_id", id, "member_count", m.size(), "fan_count", m.size(), "joined", joined, "followed", joined,
				"isAdmin", admin, "admin", admin, "canDismiss", admin, "isTop", Store.pins.contains("g:" + viewer + ":" + id) ? 1 : 0,
				"new_msg_count", 0, "logo_url", logo, "large_logo_url", logo,
				"categoryName", category, "share_count", shares);
	}

	private static JSONObject groupList(Req r) throws JSONException {
		int type = r.i("type");
		// type 10 is a union's teams when a team_type comes, else the caller's; teams are golf (group_type 0) and teacher (6) groups
		boolean mine = type == 1 || type == 7 || type == 10 && r.i("team_type") <= 0;
		int groupType = type == 7 ? 5 : type == 11 ? 6 : -1;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : Store.groups.values()) {
			int id = g.getInt("group_id");
			if (g.getString("_kind").equals("group") && (!mine || Store.members.get(id).containsKey(r.uid))
					&& (groupType < 0 || g.optInt("group_type") == groupType) && Store.has(g.optString("name"), r.s("keyword"))
					&& (type != 10 || g.has("group_type") && (g.getInt("group_type") == 0 || g.getInt("group_type") == 6))
					&& (type != 2 || r.i("category") <= 0 || g.optInt("category") == r.i("category"))
					&& (r.i("team_type") <= 0 || g.optInt("team_type") == r.i("team_type"))
					&& (r.i("rangeValue") <= 0 || g.optInt("range") == r.i("rangeValue"))) {
				rows.add(0, view(g, r.uid));
			}
		}
		return Store.obj("groups", Store.array(Store.page(Store.sort(rows, "isTop", -1), r)), "totalCount", rows.size());
	}

	/** Channels matching whichever filters the request sent; category filters a browse only (a search by name or module sends category 1 always). */
	private static List<JSONObject> channels(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : Store.groups.values()) {
			if (g.getString("_kind").equals("channel") && Store.has(g.optString("name"), r.s("keyword"))
					&& (!r.path.equals("/channel/mine/list") || Store.members.get(g.getInt("group_id")).containsKey(r.uid))
					&& (r.i("module") <= 0 || g.optInt("_module") == r.i("module"))
					&& (r.has("keyword") || r.has("module") || r.i("category") <= 0 || g.optInt("category") == r.i("category"))
					&& (r.i("first_channel") <= 0 || g.optInt("_first") == r.i("first_channel"))
					&& (!r.has("channel_type") || g.optInt("channel_type") == r.i("channel_type"))
					&& (!r.has("club_type") || g.optInt("club_type") == r.i("club_type"))) {
				rows.add(view(g, r.uid));
			}
		}
		return rows;
	}

	/** First-level channels (the viewer's pinned ones first) and the most followed channels. */
	private static JSONObject firstChannels(Req r) throws JSONException {
		List<JSONObject> firsts = new ArrayList<JSONObject>();
		for (JSONObject f : Store.firstChannels) {
			if ((r.i("module") <= 0 || f.getInt("_module") == r.i("module")) && Store.has(f.getString("name"), r.s("keyword"))) {
				firsts.add(Store.copy(f).put("weight", Store.pins.contains("c:" + r.uid + ":" + f.getInt("groupId")) ? 1 : 0));
			}
		}
		List<JSONObject> hot = channels(new Req(r.path, Store.obj("module", r.i("module")), r.token));
		Store.sort(hot, "fan_count", -1);
		return Store.obj("channels", Store.array(hot.subList(0, Math.min(4, hot.size()))), "firstChannels",
				Store.array(Store.page(Store.sort(firsts, "weight", -1), r)), "linkUrl", Store.config.optString("link_url"));
	}

	/** The caller's events: join requests to groups they run and invitations to them. */
	private static JSONObject events(Req r) throws JSONException {
		JSONObject e = null;
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : Store.events) {
			if (o.getString("_to").equals(r.uid)) {
				mine.add(Store.copy(o));
				e = o.getInt("event_id") == r.i("event_id") ? o : e;
			}
		}
		switch (r.path) {
		case "/notice/event/list":
			return Store.obj("events", Store.array(Store.page(mine, r)));
		case "/notice/event/deal":
			Store.found(e).put("status", r.i("op") == 0 ? 1 : 2);
			if (r.i("op") == 0) {
				join(e.getInt("group_id"), e.getInt("type") == 1 ? e.getString("user_id") : r.uid);
			}
			return new JSONObject();
		case "/notice/event/delete":
			Store.events.remove(Store.found(e));
			return new JSONObject();
		default:
			return null;
		}
	}
}
