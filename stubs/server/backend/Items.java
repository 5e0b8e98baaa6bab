// Stand-in for the app's backend (not the real service): shares and demands, plain and channel.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One store per item kind (share, demand); a channel item is an item with a channel_id, in the same id space. */
final class Items {

	private static final long WEEK = 7L * 24 * 3600 * 1000;

	private Items() {
	}

	static JSONObject handle(Req r) throws JSONException {
		boolean channel = r.path.startsWith("/channel/");
		String path = channel ? r.path.substring(8) : r.path;
		String kind = path.startsWith("/share/") ? "share" : path.startsWith("/demand/") ? "demand" : null;
		if (kind == null) {
			return null;
		}
		String idKey = kind + "_id";
		Map<Integer, JSONObject> table = Store.items(kind);
		JSONObject rec = table.get(r.i(idKey));
		String op = path.substring(kind.length() + 1);
		switch (op) {
		case "/add":
			int id = Store.nextId();
			rec = Store.obj(idKey, id, "user_id", r.uid, "status", 0, "time", Store.now(), "_ts", System.currentTimeMillis(),
					"channel_id", channel ? r.i("channel_id") : 0);
			table.put(id, store(rec, r));
			return Store.obj(idKey, id);
		case "/edit":
			store(own(rec, r), r);
			return new JSONObject();
		case "/delete":
			table.remove(own(rec, r).getInt(idKey));
			Store.social.remove(kind + ":" + rec.getInt(idKey));
			return new JSONObject();
		case "/cancel":
		case "/repost":
			own(rec, r).put("status", op.equals("/cancel") ? 1 : 0);
			return new JSONObject();
		case "/like":
		case "/collect":
			Store.toggle(Store.social(key(kind, Store.found(rec))), op.equals("/like"), r);
			return new JSONObject();
		case "/like/list":
			return Store.obj("likes", Store.array(Store.page(Store.likes(Store.social(key(kind, Store.found(rec)))), r)));
		case "/comment/add":
			return Store.addComment(Store.social(key(kind, Store.found(rec))), r);
		case "/comment/list":
			List<JSONObject> comments = Store.social(key(kind, Store.found(rec))).comments;
			return Store.obj("comments", Store.array(Store.page(comments, r)));
		case "/comment/delete":
			Store.deleteComment(Store.social(key(kind, Store.found(rec))), r, rec.getString("user_id"));
			return new JSONObject();
		default:
			return list(kind, op, channel, table, r);
		}
	}

	private static JSONObject list(String kind, String op, boolean channel, Map<Integer, JSONObject> table, Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		long now = System.currentTimeMillis();
		for (JSONObject rec : table.values()) {
			int status = rec.getInt("status");
			boolean share = kind.equals("share");
			boolean keep;
			switch (op) {
			case "/gets":
				keep = rec.getString("user_id").equals(r.has("user_id") ? r.s("user_id") : r.uid) && status == r.i("status")
						&& (!share || rec.optInt("type") == r.i("share_type"));
				break;
			case "/collect/list":
				keep = Store.social(key(kind, rec)).collects.contains(r.uid) && (!share || rec.optInt("type") == r.i("share_type"));
				break;
			case "/search":
				keep = status == 0 && (rec.optString("name") + rec.optString("desc")).contains(r.s("keyword"));
				break;
			case "/list":
				if (channel) {
					keep = rec.getInt("channel_id") == r.i("channel_id") && (!r.has("share_type") || rec.optInt("type") == r.i("share_type"));
					break;
				}
				boolean recent = now - rec.getLong("_ts") <= WEEK;
				int bucket = r.i("type");
				keep = rec.getInt("channel_id") == 0 && (bucket == 3 ? status == 1 : bucket == 1 ? status == 0 && recent : bucket != 2 || status == 0 && !recent)
						&& (!r.has("channel_type") || rec.optInt("channel_type") == r.i("channel_type"))
						&& (!r.has("share_type") || rec.optInt("type") == r.i("share_type"))
						&& (!r.has("category") || rec.optString("category").equals(r.s("category")));
				break;
			default:
				return null;
			}
			if (keep) {
				rows.add(view(kind, rec, r.uid));
			}
		}
		Collections.reverse(rows);
		return Store.obj(kind + "s", Store.array(Store.page(rows, r)));
	}

	static JSONObject view(String kind, JSONObject rec, String viewer) throws JSONException {
		JSONObject o = Store.socialView(Store.owner(Store.copy(rec), rec.getString("user_id")), key(kind, rec), viewer);
		o.put("photos", Store.photos(rec.optString("_photo_ids")));
		if (kind.equals("demand")) {
			o.put("star", Store.star(rec.getString("user_id")));
			o.put("phone_number", Store.user(rec.getString("user_id")).optString("phone_number"));
		}
		return o;
	}

	private static String key(String kind, JSONObject rec) throws JSONException {
		return kind + ":" + rec.getInt(kind + "_id");
	}

	private static JSONObject own(JSONObject rec, Req r) throws JSONException {
		Store.check(Store.found(rec).getString("user_id").equals(r.uid));
		return rec;
	}

	/** Keeps every field the client sent; the photo ids become the item's photos. */
	private static JSONObject store(JSONObject rec, Req r) throws JSONException {
		return Store.store(rec, r, ".*_ids?|app_key").put("_photo_ids", r.s("photo_ids"));
	}
}
