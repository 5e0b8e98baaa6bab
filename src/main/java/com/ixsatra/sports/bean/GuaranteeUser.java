/*
 * Holds one entry of a guarantee list and builds such lists from a server reply. parseGuarantees
 * walks the guarantees array in order. Missing string fields become empty strings and missing
 * numbers become zero. A missing array, or an element that isn't an object, throws JSONException
 * instead.
 */
package com.ixsatra.sports.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 担保列表中的用户
 */
public class GuaranteeUser extends Base {
	private String userId = "";
	private String username = "";
	private String headurl = "";
	private String city = "";
	private int gender;
	private String phone = "";
	private String profession = "";
	private float star;
	/** 1 已担保 */
	private int guarantee;

	/** 担保列表 guarantees，没有该列表时抛出 JSONException */
	public static List<GuaranteeUser> parseGuarantees(JSONObject data) throws JSONException {
		JSONArray array = data.getJSONArray("guarantees");
		List<GuaranteeUser> users = new ArrayList<GuaranteeUser>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws on a non-object element, so one bad element fails the whole
			// list.
			JSONObject json = array.getJSONObject(i);
			GuaranteeUser user = new GuaranteeUser();
			user.userId = json.optString("user_id");
			user.username = json.optString("user_name");
			user.headurl = json.optString("headurl");
			user.city = json.optString("city");
			user.gender = json.optInt("gender");
			user.phone = json.optString("phone_number");
			user.profession = json.optString("industry");
			// Read as a double and narrowed to float, e.g. 4.5 stays 4.5; an absent star gives 0.
			user.star = (float) json.optDouble("star", 0);
			user.guarantee = json.optInt("guarantee");
			users.add(user);
		}
		return users;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getHeadurl() {
		return headurl;
	}

	/**
	 * Returns the same value as getHeadurl.
	 */
	public String getAvatarUrl() {
		return getHeadurl();
	}

	public String getCity() {
		return city;
	}

	public int getGender() {
		return gender;
	}

	public String getPhone() {
		return phone;
	}

	public String getProfession() {
		return profession;
	}

	public float getStar() {
		return star;
	}

	public int getGuarantee() {
		return guarantee;
	}
}
