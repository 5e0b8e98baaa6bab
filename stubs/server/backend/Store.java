// Stand-in for the app's backend (not the real service): the in-memory data, shared views and seed tables.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Every table of the stand-in; callers hold the Store.class lock. Keys starting with "_" stay server-side. */
final class Store {

	static final String MEDIA_URL = "http://api.example/v1/media/";
	static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	static final Map<String, String> tokens = new HashMap<String, String>();
	static final Map<String, String> captchas = new HashMap<String, String>();
	static final Map<String, Media> media = new HashMap<String, Media>();
	static final Map<String, Map<Integer, JSONObject>> items = new HashMap<String, Map<Integer, JSONObject>>();
	static final Map<String, Social> social = new HashMap<String, Social>();
	static final Map<Integer, JSONObject> feeds = new LinkedHashMap<Integer, JSONObject>();
	static final Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
	static final Map<Integer, Map<String, JSONObject>> members = new HashMap<Integer, Map<String, JSONObject>>();
	static final Set<String> pins = new HashSet<String>();
	static final List<JSONObject> events = new ArrayList<JSONObject>();
	static final List<JSONObject> recommends = new ArrayList<JSONObject>();
	static final Set<String> readNotices = new HashSet<String>();
	static final List<JSONObject> categories = new ArrayList<JSONObject>();
	static final List<JSONObject> unions = new ArrayList<JSONObject>();
	static final List<JSONObject> firstChannels = new ArrayList<JSONObject>();
	static final List<JSONObject> games = new ArrayList<JSONObject>();
	static final List<JSONObject> regions = new ArrayList<JSONObject>();
	static final List<JSONObject> news = new ArrayList<JSONObject>();
	static final List<JSONObject> notices = new ArrayList<JSONObject>();
	static final List<JSONObject> ads = new ArrayList<JSONObject>();
	static final JSONObject config = new JSONObject();
	private static int lastId = 1000;

	/** A stored upload or seed picture. */
	static final class Media {
		byte[] data;
		String ext;
		double duration;
	}

	/** Likes, collects and comments of one item or feed. */
	static final class Social {
		final Map<String, String> likes = new LinkedHashMap<String, String>();
		final Set<String> collects = new HashSet<String>();
		final List<JSONObject> comments = new ArrayList<JSONObject>();
	}

	/** An app error: the envelope carries this code and Chinese message. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private Store() {
	}

	static synchronized int nextId() {
		return ++lastId;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject obj(Object... kv) throws JSONException {
		return put(new JSONObject(), kv);
	}

	static JSONObject put(JSONObject o, Object... kv) throws JSONException {
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** The record without its server-side keys. */
	static JSONObject copy(JSONObject rec) throws JSONException {
		JSONObject o = new JSONObject();
		Iterator<String> it = rec.keys();
		while (it.hasNext()) {
			String k = it.next();
			if (!k.startsWith("_")) {
				o.put(k, rec.get(k));
			}
		}
		return o;
	}

	static JSONArray array(List<JSONObject> rows) {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows) {
			a.put(o);
		}
		return a;
	}

	/** Rows start..start+count of the list (all when count is 0). */
	static <T> List<T> page(List<T> rows, Req r) {
		int start = Math.min(Math.max(r.i("start"), 0), rows.size());
		int count = r.i("count");
		return rows.subList(start, count > 0 ? Math.min(rows.size(), start + count) : rows.size());
	}

	/** Sorts the rows in place by the key, numbers as numbers (sign -1: descending); equal rows keep their order. */
	static List<JSONObject> sort(List<JSONObject> rows, final String key, final int sign) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key);
				Object y = b.opt(key);
				return sign * (x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
						: String.valueOf(x).compareTo(String.valueOf(y)));
			}
		});
		return rows;
	}

	/** Copies the sent fields into the record, but those whose name matches skip. */
	static JSONObject store(JSONObject rec, Req r, String skip) throws JSONException {
		Iterator<String> it = r.p.keys();
		while (it.hasNext()) {
			String k = it.next();
			if (!k.matches(skip)) {
				rec.put(k, r.p.get(k));
			}
		}
		return rec;
	}

	static Map<Integer, JSONObject> items(String kind) {
		Map<Integer, JSONObject> m = items.get(kind);
		if (m == null) {
			m = new LinkedHashMap<Integer, JSONObject>();
			items.put(kind, m);
		}
		return m;
	}

	static Social social(String key) {
		Social s = social.get(key);
		if (s == null) {
			s = new Social();
			social.put(key, s);
		}
		return s;
	}

	static JSONObject found(JSONObject rec) {
		if (rec == null) {
			throw new Fail("-2", "内容不存在或已删除");
		}
		return rec;
	}

	static void check(boolean allowed) {
		if (!allowed) {
			throw new Fail("-1", "您没有权限进行此操作");
		}
	}

	static boolean has(String text, String keyword) {
		return keyword.length() == 0 || text.contains(keyword);
	}

	static JSONObject user(String uid) {
		JSONObject u = users.get(uid);
		if (u == null) {
			throw new Fail("-2", "用户不存在");
		}
		return u;
	}

	static JSONObject userByAccount(String account) {
		for (JSONObject u : users.values()) {
			if (account.length() > 0 && (account.equals(u.optString("account")) || account.equals(u.optString("email")))) {
				return u;
			}
		}
		return null;
	}

	static JSONObject newUser(String account, String name, int gender, int userType) throws JSONException {
		String uid = String.valueOf(nextId());
		JSONObject u = obj("user_id", uid, "account", account, "phone_number", account, "user_name", name, "gender", gender,
				"headurl", "", "large_headurl", "", "city", "", "province", "", "industry", "", "identity", "", "email", "",
				"qq", "", "weixin", "", "forbiden", 1, "kicked", 1, "user_type", userType, "role", 0, "can_view_circle", 1,
				"can_view_rec", 1, "recommender_id", "", "recommender_name", "", "status", "1", "playAge", 0, "handicap", 0,
				"fansCount", 0, "followCount", 0, "friendCount", 0, "description", "", "_password", "");
		users.put(uid, u);
		return u;
	}

	/** Puts user_id, user_name and headurl of the user into o. */
	static JSONObject owner(JSONObject o, String uid) throws JSONException {
		JSONObject u = users.get(uid);
		o.put("user_id", uid);
		o.put("user_name", u == null ? "" : u.optString("user_name"));
		o.put("headurl", u == null ? "" : u.optString("headurl"));
		return o;
	}

	/** The row shape of member, follower and recommend lists. */
	static JSONObject memberRow(JSONObject u, int forbidden) throws JSONException {
		String name = u.optString("user_name");
		return obj("user_id", u.optString("user_id"), "user_name", name, "nickname", name, "headurl", u.optString("headurl"),
				"gender", u.optInt("gender"), "city", u.optString("city"), "province", u.optString("province"),
				"industry", u.optString("industry"), "phone_number", u.optString("phone_number"), "forbidden", forbidden,
				"status", u.optInt("status", 1), "score", star(u.optString("user_id")), "desc", u.optString("desc", u.optString("description")),
				"letter", letter(name));
	}

	static String letter(String name) {
		char c = name.length() == 0 ? '#' : Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** Average guarantee star the user was given, 0 without any. */
	static double star(String uid) {
		double sum = 0;
		int n = 0;
		for (JSONObject u : users.values()) {
			JSONObject g = u.optJSONObject("_guarantees");
			if (g != null && g.has(uid)) {
				sum += g.optJSONObject(uid).optDouble("star");
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	static JSONObject photo(String id) throws JSONException {
		String url = mediaUrl(id);
		return url.length() == 0 ? null : obj("photo_id", id, "main_url", url, "large_url", url);
	}

	/** The photos of a comma-separated id list; unknown and empty ids are left out. */
	static JSONArray photos(String csv) throws JSONException {
		JSONArray a = new JSONArray();
		for (String id : csv.split(",")) {
			JSONObject p = photo(id.trim());
			if (p != null) {
				a.put(p);
			}
		}
		return a;
	}

	/** The URL a stored file is served at; "" for an unknown id. */
	static String mediaUrl(String id) {
		Media m = media.get(id);
		return m == null ? "" : MEDIA_URL + id + "." + m.ext;
	}

	static String putMedia(byte[] data, String ext) {
		Media m = new Media();
		m.data = data;
		m.ext = ext;
		String id = String.valueOf(nextId());
		media.put(id, m);
		return id;
	}

	/** Adds like/collect/comment counts and the viewer's flags of the target to o. */
	static JSONObject socialView(JSONObject o, String key, String viewer) throws JSONException {
		Social s = social(key);
		o.put("like_count", s.likes.size());
		o.put("collect_count", s.collects.size());
		o.put("comment_count", s.comments.size());
		o.put("liked", s.likes.containsKey(viewer) ? 1 : 0);
		o.put("collected", s.collects.contains(viewer) ? 1 : 0);
		return o;
	}

	static List<JSONObject> likes(Social s) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> e : s.likes.entrySet()) {
			rows.add(obj("user_id", e.getKey(), "user_name", users.get(e.getKey()).optString("user_name"), "time", e.getValue()));
		}
		return rows;
	}

	/** Sets or clears the caller's like or collect: op is the client's current state. */
	static void toggle(Social s, boolean like, Req r) {
		boolean on = r.i("op") == 0;
		if (like && on) {
			s.likes.put(r.uid, now());
		} else if (like) {
			s.likes.remove(r.uid);
		} else if (on) {
			s.collects.add(r.uid);
		} else {
			s.collects.remove(r.uid);
		}
	}

	static JSONObject addComment(Social s, Req r) throws JSONException {
		JSONObject c = owner(obj("comment_id", String.valueOf(nextId()), "time", now(), "text", r.s("text"),
				"reply_comment_id", r.s("reply_comment_id"), "reply_user_id", "", "reply_user_name", ""), r.uid);
		for (JSONObject old : s.comments) {
			if (old.getString("comment_id").equals(r.s("reply_comment_id"))) {
				c.put("reply_user_id", old.getString("user_id"));
				c.put("reply_user_name", old.getString("user_name"));
			}
		}
		s.comments.add(c);
		return obj("comment", c);
	}

	/** Removes a comment when the caller wrote it or is one of the allowed users. */
	static void deleteComment(Social s, Req r, String... allowed) {
		for (Iterator<JSONObject> it = s.comments.iterator(); it.hasNext();) {
			JSONObject c = it.next();
			if (c.optString("comment_id").equals(r.s("comment_id"))) {
				List<String> who = new ArrayList<String>();
				Collections.addAll(who, allowed);
				check(who.contains(r.uid) || c.optString("user_id").equals(r.uid));
				it.remove();
				return;
			}
		}
		throw new Fail("-2", "评论不存在");
	}

	static JSONObject event(String to, int type, int groupId, String from, String text) throws JSONException {
		JSONObject e = owner(obj("event_id", nextId(), "group_id", groupId, "type", type, "text", text, "status", 0,
				"group_name", groups.get(groupId).optString("name"), "time", now(), "_to", to), from);
		events.add(0, e);
		return e;
	}

	static String seedImage(int rgb) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return putMedia(out.toByteArray(), "png");
	}

	static void seed() throws JSONException {
		String web = "http://m.teeoff.example/";
		String[] cats = { "高尔夫球队", "户外运动", "商务交流", "球友会" };
		for (int i = 0; i < cats.length; i++) {
			categories.add(obj("id", i + 1, "name", cats[i], "logoUrl", mediaUrl(seedImage(0x2E7D32 + i * 0x101010))));
		}
		Object[] un = { 1, "北京球队联盟", 1, "上海球队联盟", 2, "华北教学联盟", 3, "商务合作联盟", 3, "企业球队联盟" };
		for (int i = 0; i < un.length; i += 2) {
			unions.add(obj("id", 11 + i / 2, "unionName", un[i + 1], "logoUrl", mediaUrl(seedImage(0x1565C0)), "_parent", un[i]));
		}
		Object[] fc = { 1, "高尔夫分享会", "京郊球场分享", 1, "球具分享会", "球杆交流", 2, "运动保健", "运动康复", 3, "球场", "湖畔球场",
				3, "酒店", "度假酒店", 4, "装备", "新品装备", 5, "艺品会", "书画艺品", 0, "赞助商", "赛事赞助商" };
		for (int i = 0; i < fc.length; i += 3) {
			int id = i / 3 + 1;
			String logo = mediaUrl(seedImage(0xEF6C00 + id * 0x000800));
			firstChannels.add(obj("id", id, "name", fc[i + 1], "logoUrl", logo, "largeLogoUrl", logo, "new_msg_count", 0,
					"groupId", id, "_module", fc[i]));
			int cid = nextId();
			groups.put(cid, obj("group_id", cid, "name", fc[i + 2], "description", fc[i + 2] + "频道", "photo_id", "", "time", now(),
					"user_id", "", "category", id % 3 + 1, "range", 0, "isOpen", 1, "isForbid", 0, "club_type", 1, "channel_type", 0,
					"_kind", "channel", "_module", fc[i], "_first", id, "_logo", logo));
			members.put(cid, new LinkedHashMap<String, JSONObject>());
		}
		String[] gm = { "城市业余联赛", "企业团体赛" };
		for (int i = 0; i < gm.length; i++) {
			games.add(obj("game_id", i + 1, "game_name", gm[i], "link_url", web + "game/" + (i + 1), "photo_url",
					mediaUrl(seedImage(0x6A1B9A + i * 0x200000)), "status", 1, "member_count", 0));
		}
		String[] rg = { "华北赛区", "华东赛区", "华南赛区" };
		for (int i = 0; i < rg.length; i++) {
			regions.add(obj("region_id", i + 1, "region_name", rg[i], "full_flag", i == 2 ? 1 : 0));
		}
		String[] nw = { "联赛报名正式开始", "球队注册须知", "赛事规则说明" };
		for (int i = 0; i < nw.length; i++) {
			news.add(obj("id", i + 1, "name", nw[i], "link_url", web + "news/" + (i + 1), "icon", mediaUrl(seedImage(0xC62828)),
					"description", nw[i] + "，详情请点击查看。"));
		}
		int fid = nextId();
		feeds.put(fid, obj("feed_id", String.valueOf(fid), "time", now(), "user_id", "", "isTop", 1, "_group", 7, "text", nw[0], "linkUrl",
				obj("title", nw[0], "photo_url", news.get(0).getString("icon"), "link", web + "news/1", "text", nw[0] + "，详情请点击查看。")));
		String[] nt = { "欢迎加入球友会，请完善个人资料。", "本周末球场开放预约。" };
		for (int i = 0; i < nt.length; i++) {
			notices.add(obj("id", i + 1, "content", nt[i], "linkUrl", web + "notice/" + (i + 1), "formatCreatedTime", "2024-05-0" + (i + 1) + " 09:00:00"));
		}
		for (int i = 0; i < 2; i++) {
			String pid = seedImage(0x00838F + i * 0x300000);
			ads.add(obj("id", i + 1, "photo_id", Integer.parseInt(pid), "photo_url", mediaUrl(pid), "link_url", web + "ad/" + (i + 1)));
		}
		String[] keys = { "mall_url", "golf_rule_url", "golf_detail_url", "zuweihui_url", "news_url", "club_url", "hotel_url",
				"zanzhushang_url", "link_url", "search_url", "gongkaizu_url", "huiyuanzu_url", "chengjibang_url", "guide_url" };
		for (String k : keys) {
			config.put(k, web + k.replace("_url", ""));
		}
		config.put("mall_url", "http://mall.teeoff.example/");
		config.put("zuweihui_phone", "400-000-0000");
		config.put("pay_info", "报名费请转入组委会指定账户，备注球队名称。");
		config.put("download_image_url", mediaUrl(seedImage(0x37474F)));
		config.put("weixin_share_url", "http://www.app-invite.example/share");
	}
}
