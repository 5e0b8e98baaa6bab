// Stand-in for the app's backend (not the real service): group and channel feeds.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One feed store; a feed belongs to a group or a channel (one id space), named by group_id or channel_id. */
final class Feeds {

	/** The association's fixed boards (信息栏 7, forum 5, help 9, guide 4, services 6, golf and teacher circles): open to every user, run by role 1. */
	private static final List<Integer> BOARDS = Arrays.asList(4, 5, 6, 7, 9, 574, 585, 643, 644);

	private Feeds() {
	}

	static JSONObject handle(Req r) throws JSONException {
		if (!r.path.startsWith("/group/feed/") && !r.path.startsWith("/channel/feed/")) {
			return null;
		}
		String op = r.path.substring(r.path.indexOf("/feed/") + 5);
		JSONObject feed = Store.feeds.get(r.i("feed_id"));
		int groupId = feed != null ? feed.getInt("_group") : r.i(r.path.startsWith("/group/") ? "group_id" : "channel_id");
		boolean board = BOARDS.contains(groupId);
		boolean admin = board ? Store.user(r.uid).optInt("role") == 1 : Groups.isAdmin(groupId, r.uid);
		Store.Social social = Store.social("feed:" + r.i("feed_id"));
		switch (op) {
		case "/publish":
			if (!board) {
				Groups.mayPost(groupId, r.uid);
			}
			int id = Store.nextId();
			feed = Store.obj("feed_id", String.valueOf(id), "time", Store.now(), "user_id", r.uid, "isTop", 0, "_group", groupId);
			Store.feeds.put(id, media(feed, r));
			return new JSONObject();
		case "/edit":
			Store.check(Store.found(feed).getString("user_id").equals(r.uid));
			media(feed, r);
			return new JSONObject();
		case "/delete":
			Store.check(Store.found(feed).getString("user_id").equals(r.uid) || admin);
			Store.feeds.remove(r.i("feed_id"));
			return new JSONObject();
		case "/toUp":
			Store.check(admin);
			Store.found(feed).put("isTop", r.i("op") == 0 ? 1 : 0);
			return new JSONObject();
		case "/like":
			Store.found(feed);
			Store.toggle(social, true, r);
			return new JSONObject();
		case "/comment/add":
			Store.found(feed);
			return Store.addComment(social, r);
		case "/comment/delete":
			Store.deleteComment(social, r, Store.found(feed).getString("user_id"), admin ? r.uid : "");
			return new JSONObject();
		case "/list":
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : Store.feeds.values()) {
				if (f.getInt("_group") == groupId && f.optString("text").contains(r.s("key_word"))) {
					rows.add(0, view(f, r.uid));
				}
			}
			return Store.obj("feeds", Store.array(Store.page(Store.sort(rows, "isTop", -1), r)), "admin", admin ? 1 : 0);
		default:
			return null;
		}
	}

	private static JSONObject view(JSONObject f, String viewer) throws JSONException {
		String key = "feed:" + f.getString("feed_id");
		JSONObject o = Store.socialView(Store.owner(Store.copy(f), f.getString("user_id")), key, viewer);
		o.remove("collect_count");
		o.remove("collected");
		o.put("photos", Store.photos(f.optString("_photo_ids")));
		o.put("likes", Store.array(Store.likes(Store.social(key))));
		o.put("comments", new JSONArray(Store.social(key).comments));
		for (String kind : new String[] { "audio", "video" }) {
			String id = f.optString("_" + kind);
			if (Store.media.containsKey(id)) {
				o.put(kind, Store.obj(kind + "_id", Integer.parseInt(id), kind + "_url", Store.mediaUrl(id), "duration",
						Store.media.get(id).duration));
			}
		}
		return o;
	}

	/** Text and media ids of a publish or edit. */
	private static JSONObject media(JSONObject f, Req r) throws JSONException {
		f.put("text", r.s("text"));
		f.put("_photo_ids", r.s("photo_ids"));
		f.put("_audio", r.s("audio_id"));
		f.put("_video", r.s("video_id"));
		return f;
	}
}
