/*
 * Holds a user's profile and session data as sent by the server, and builds users from JSON. parse
 * maps server keys onto fields: account to name, user_name to nickname, headurl to face,
 * description to brief, and fansCount, followCount and friendCount to the counters. Anything
 * missing becomes an empty string or zero. parseUsers applies parse to every element of a users
 * array. pwd never comes from JSON, and a few fields, such as nickname, face, gender, role and the
 * permission flags, can be changed after parsing.
 */
package com.ixsatra.sports.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class User extends Base {
	private String userId = "";
	private String token = "";
	/** 登录账号 */
	private String name = "";
	/**
	 * Not filled by parse; only setPwd sets it.
	 */
	private String pwd = "";
	private String nickname = "";
	private String face = "";
	private String largeFace = "";
	private int gender;
	private String city = "";
	private String province = "";
	private String phone = "";
	private String industry = "";
	private String identity = "";
	private String email = "";
	private String qq = "";
	private String weixin = "";
	/** 1 可以分享，2 禁止分享 */
	private int forbiden;
	/** 1 正常，2 已踢出 */
	private int kicked;
	private int userType;
	private int role;
	private int can_view_circle;
	private int can_view_rec;
	private String recommenderId = "";
	private String recommenderName = "";
	private String status = "";
	private int playAge;
	private int handicap;
	private int fans;
	private int followers;
	private int friends;
	private String brief = "";
	/** 是否已邀请，0 未邀请 */
	public int hasInvited;

	/** json 为 null 时返回空的用户 */
	public static User parse(JSONObject json) {
		User user = new User();
		if (json == null) {
			// A null json yields a user with empty strings and zero numbers rather than null.
			return user;
		}
		user.userId = json.optString("user_id");
		user.token = json.optString("token");
		// The login account comes from the account key, while user_name fills nickname, not name.
		user.name = json.optString("account");
		user.nickname = json.optString("user_name");
		user.face = json.optString("headurl");
		user.largeFace = json.optString("large_headurl");
		user.gender = json.optInt("gender");
		user.city = json.optString("city");
		user.province = json.optString("province");
		user.phone = json.optString("phone_number");
		user.industry = json.optString("industry");
		user.identity = json.optString("identity");
		user.email = json.optString("email");
		user.qq = json.optString("qq");
		user.weixin = json.optString("weixin");
		// The one-d spelling is used for both the field and the JSON key.
		user.forbiden = json.optInt("forbiden");
		user.kicked = json.optInt("kicked");
		user.userType = json.optInt("user_type");
		user.role = json.optInt("role");
		user.can_view_circle = json.optInt("can_view_circle");
		user.can_view_rec = json.optInt("can_view_rec");
		user.recommenderId = json.optString("recommender_id");
		user.recommenderName = json.optString("recommender_name");
		user.status = json.optString("status");
		// playAge, the count keys and hasInvited are camel-case, unlike the snake-case keys above.
		user.playAge = json.optInt("playAge");
		user.handicap = json.optInt("handicap");
		user.fans = json.optInt("fansCount");
		user.followers = json.optInt("followCount");
		user.friends = json.optInt("friendCount");
		user.brief = json.optString("description");
		user.hasInvited = json.optInt("hasInvited");
		return user;
	}

	/** 解析 users 列表；data 为 null 或没有列表时返回 null */
	public static List<User> parseUsers(JSONObject data) {
		// A null data and a missing or non-array users entry both give null, never an empty list.
		JSONArray array = data == null ? null : data.optJSONArray("users");
		if (array == null) {
			return null;
		}
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element gives null, which parse turns into an empty user, so the list
			// keeps one user per element: three elements always give three users.
			users.add(parse(array.optJSONObject(i)));
		}
		return users;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getLargeFace() {
		return largeFace;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getPhone() {
		return phone;
	}

	public String getIndustry() {
		return industry;
	}

	public String getIdentity() {
		return identity;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public int getForbiden() {
		return forbiden;
	}

	public void setForbiden(int forbiden) {
		this.forbiden = forbiden;
	}

	public int getKicked() {
		return kicked;
	}

	public void setKicked(int kicked) {
		this.kicked = kicked;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getCan_view_circle() {
		return can_view_circle;
	}

	public void setCan_view_circle(int can_view_circle) {
		this.can_view_circle = can_view_circle;
	}

	public int getCan_view_rec() {
		return can_view_rec;
	}

	public String getRecommenderId() {
		return recommenderId;
	}

	public String getRecommenderName() {
		return recommenderName;
	}

	public String getStatus() {
		return status;
	}

	public int getPlayAge() {
		return playAge;
	}

	public int getHandicap() {
		return handicap;
	}

	public int getFans() {
		return fans;
	}

	public int getFollowers() {
		return followers;
	}

	public int getFriends() {
		return friends;
	}

	public String getBrief() {
		return brief;
	}
}
