/*
 * Models one shared post and builds it from JSON: praseData walks the "shares" array and calls
 * praseSingleData for each entry, which copies scalar fields, rebuilds the photo list and keeps
 * the source JSONObject. That JSONObject is transient, so custom writeObject and readObject carry
 * it through Java serialization as a string written after the default fields.
 */
package com.ixsatra.sports.bean;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo extends CacheableBean implements Serializable {
	private String name = "";
	private String userId = "";
	private String username = "";
	private String headurl = "";
	private int share_id;
	private String time = "";
	private String category = "";
	private String price = "";
	private String desc = "";
	private int status;
	public int likeCount;
	public int collectCount;
	public int commentCount;
	public int liked;
	public int collected;
	private int range = 0;
	private String city = "";
	private String phone = "";
	private String qq = "";
	private String email = "";
	private String weixin = "";
	/**
	 * Excluded from default serialization; writeObject and readObject below carry it as text
	 * instead.
	 */
	private transient JSONObject json;
	private int type;

	/**
	 * Always returns a list, empty when "shares" is missing, not an array or empty; JSONException
	 * is declared and not caught, so any such failure ends the whole parse.
	 */
	public static List<ShareInfo> praseData(JSONObject data) throws JSONException {
		List<ShareInfo> infos = new ArrayList<ShareInfo>();
		JSONArray array = data.optJSONArray("shares");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				if (object != null) {
					ShareInfo info = ShareInfo.praseSingleData(object);
					infos.add(info);
				}
			}
		}
		return infos;
	}

	/**
	 * Starts empty and is replaced only when the JSON carries a non-empty "photos" array, so a
	 * post without photos keeps this empty list rather than null.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public static ShareInfo praseSingleData(JSONObject json) throws JSONException {
		// A null json yields a ShareInfo with only the field defaults and a null json reference.
		ShareInfo info = new ShareInfo();
		if (json != null) {
			info.setUserId(json.optString("user_id"));
			info.setUsername(json.optString("user_name"));
			info.setHeadurl(json.optString("headurl"));
			info.setShare_id(json.optInt("share_id"));
			info.setTime(json.optString("time"));
			info.setCategory(json.optString("category"));
			info.setPrice(json.optString("price"));
			info.setDesc(json.optString("desc"));
			info.setName(json.optString("name"));
			info.setStatus(json.optInt("status"));
			info.setRange(json.optInt("range"));
			info.setType(json.optInt("type"));
			// Counters and flags are ints; a missing key reads as 0, e.g. no "liked" gives liked
			// == 0.
			info.likeCount = json.optInt("like_count");

			info.collectCount = json.optInt("collect_count");
			info.commentCount = json.optInt("comment_count");
			info.liked = json.optInt("liked");
			info.collected = json.optInt("collected");

			JSONArray array = json.optJSONArray("photos");
			if (array != null && array.length() > 0) {
				ArrayList<Photo> photos = new ArrayList<Photo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					if (object != null) {
						// Builds each Photo directly from the same three keys Photo.prase reads,
						// rather than calling it.
						Photo photo = new Photo(object.optString("main_url"), object.optString("photo_id"), object.optString("large_url"));
						photos.add(photo);
					}
				}
				info.setPhotos(photos);
			}
			info.setCity(json.optString("city"));
			info.setPhone(json.optString("phone"));
			info.setEmail(json.optString("email"));
			info.setQq(json.optString("qq"));
			info.setWeixin(json.optString("weixin"));
			// Keeps the whole source object, reachable through getJson, including keys not copied
			// into fields.
			info.setJson(json);
		}

		return info;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int share_status) {
		this.status = share_status;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * The JSON string must be written after defaultWriteObject and read back in that same order by
	 * readObject; a null json is written as null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(json != null ? json.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A null string means no json was saved, leaving the field null; text that no longer
		// parses is reported as InvalidObjectException so deserialization fails instead of
		// yielding a half-built object.
		String text = (String) in.readObject();
		if (text != null) {
			try {
				json = new JSONObject(text);
			} catch (JSONException e) {
				throw new InvalidObjectException(e.getMessage());
			}
		}
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public int getType() {
		return type;
	}

	public void setType(int share_type) {
		this.type = share_type;
	}

}
