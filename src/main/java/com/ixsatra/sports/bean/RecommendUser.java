/*
 * Turns JSON user records into RecommendUser objects. parseRecommends takes the recommends array
 * out of a reply's data and hands it to parseRecommendUsers, which builds one object per JSON
 * object through parse. The fields are read through getters afterwards. Only forbidden and checked
 * can be changed, and checked is never filled from JSON, so it starts false.
 */
package com.ixsatra.sports.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的用户，也用作频道和球队的成员
 */
public class RecommendUser {
	private String userId = "";
	private String username = "";
	private String nickname = "";
	private String face = "";
	private int gender;
	private String city = "";
	private String province = "";
	private String industry = "";
	private String tel = "";
	private int forbidden;
	private int status;
	private float score;
	private String serviceDescription = "";
	private String sortLetters = "#";
	private boolean checked;

	private static RecommendUser parse(JSONObject json) {
		RecommendUser user = new RecommendUser();
		// The opt getters do not throw on a missing or mistyped key, so a sparse record still
		// parses; an absent int such as gender or status becomes 0.
		user.userId = json.optString("user_id");
		user.username = json.optString("user_name");
		user.nickname = json.optString("nickname");
		user.face = json.optString("headurl");
		user.gender = json.optInt("gender");
		user.city = json.optString("city");
		user.province = json.optString("province");
		user.industry = json.optString("industry");
		user.tel = json.optString("phone_number");
		user.forbidden = json.optInt("forbidden");
		user.status = json.optInt("status");
		// optDouble gives 0 when score is absent or not a number; a score of 4.5 becomes 4.5f.
		user.score = (float) json.optDouble("score", 0);
		user.serviceDescription = json.optString("desc");
		// Without a letter key the record sorts under #, the same as the field's default.
		user.sortLetters = json.optString("letter", "#");
		return user;
	}

	/** array 为 null 时返回 null */
	public static List<RecommendUser> parseRecommendUsers(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<RecommendUser> users = new ArrayList<RecommendUser>();
		// Entries that are not JSON objects are skipped, so [user, 5, user] yields two users; an
		// empty array yields an empty list, not null.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				users.add(parse(item));
			}
		}
		return users;
	}

	/** 推荐列表 recommends，没有该列表时抛出 JSONException */
	public static List<RecommendUser> parseRecommends(JSONObject data) throws JSONException {
		// getJSONArray throws when recommends is missing or is not an array, so callers must
		// handle JSONException.
		return parseRecommendUsers(data.getJSONArray("recommends"));
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFace() {
		return face;
	}

	public int getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getIndustry() {
		return industry;
	}

	public String getTel() {
		return tel;
	}

	public int getForbidden() {
		return forbidden;
	}

	public void setForbidden(int forbidden) {
		this.forbidden = forbidden;
	}

	public int getStatus() {
		return status;
	}

	public float getScore() {
		return score;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
