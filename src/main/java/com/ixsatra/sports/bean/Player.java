/*
 * Holds one player and fills it from three JSON shapes: parseTeamApply for team join requests,
 * parseGroupMember for group members and parse for a full profile. Each parser starts from the
 * defaults set by the constructor and overwrites only the fields its shape reads, so fields a
 * shape never reads keep their defaults. The fields are public and also exposed through plain
 * getters and setters, which the parsers use interchangeably.
 */
package com.ixsatra.sports.bean;

import org.json.JSONObject;

/**
 * 球员
 */
public class Player extends Base {
	/**
	 * Values meant for applyStatus; parseTeamApply copies the server's "status" int there
	 * unchanged, so any other number passes through as is.
	 */
	public static final int APPLY_STATUS_UNCHECK = 0;// 待审核
	public static final int APPLY_STATUS_AGREE = 1;// 通过
	public static final int APPLY_STATUS_REFUSE = 2;// 拒绝

	public String playerId;
	public boolean isCaptain;
	public String name;
	public String pwd;
	public String email;
	public String phone;
	public int gender;
	public String face;
	public int playAge;
	public String brief;
	public double handicap;
	public String createdTime;
	public String token;
	public String city;
	public String status;
	public String teamId; // 申请球队列表时返回
	public int applyStatus; // 申请状态 0待批准 1通过 2拒绝
	public String clube; // 所在球会
	public int teeNum;
	public int serialNum;

	public int friends; // 好友数
	public int followers; // 关注数
	public int fans; // fans

	/**
	 * These defaults stand until a parser runs, and a null JSON object gives back a player with
	 * just these values; friends, followers and fans are not set here and start at 0.
	 */
	public Player() {
		playerId = "";
		isCaptain = false;
		name = "未知名";
		pwd = "";
		email = "";
		phone = "";
		gender = 1;
		face = "";
		playAge = 1;
		brief = "";
		handicap = 5.0;
		createdTime = "";
		token = "";
		city = "";
		status = "";
		teamId = "";
		applyStatus = APPLY_STATUS_UNCHECK;
		clube = "皇家俱乐部";
		teeNum = 1;
		serialNum = 1;
	}

	/**
	 * Reads a join request, so the id comes from "userId" and "status" lands in applyStatus, not
	 * in the string status field; a key that is missing overwrites the default with "" or 0.
	 */
	public static Player parseTeamApply(JSONObject jsonObj) {
		Player player = new Player();
		if (jsonObj != null) {
			player.playerId = jsonObj.optString("userId");
			player.name = jsonObj.optString("userName");
			player.teamId = jsonObj.optString("teamId");
			player.applyStatus = jsonObj.optInt("status");
			player.setCreatedTime(jsonObj.optString("createdTime"));
		}
		return player;
	}
	
	/**
	 * Same mapping as parse except the id key is "userId" and no password, phone or gender is
	 * read, so gender stays 1.
	 */
	public static Player parseGroupMember(JSONObject jsonObj) {
		Player player = new Player();
		if (jsonObj != null) {
			player.playerId = jsonObj.optString("userId");
			player.name = jsonObj.optString("userName");
			player.face = jsonObj.optString("headUrl");
			player.setPlayAge(jsonObj.optInt("playAge"));
			player.setBrief( jsonObj.optString("description"));
			player.setHandicap(jsonObj.optDouble("handicap"));
			player.setCreatedTime( jsonObj.optString("createdTime"));
			player.setCity( jsonObj.optString("city"));
			player.setStatus( jsonObj.optString("status"));
			// The two-argument optInt keeps the current value, here 0, when the key is missing or
			// not a number, e.g. no "friendCount" leaves friends at 0.
			player.friends = jsonObj.optInt("friendCount", player.friends);
			player.followers = jsonObj.optInt("followCount", player.followers);
			player.fans = jsonObj.optInt("fansCount", player.fans);
		}
		return player;
	}

	public static Player parse(JSONObject jsonObj) {
		Player player = new Player();
		if (jsonObj != null) {
			// The full profile keys its id as "id", unlike the "userId" of the other two shapes.
			player.playerId = jsonObj.optString("id");
			player.name = jsonObj.optString("userName");
			player.setPwd(jsonObj.optString("passWord"));
			player.phone = jsonObj.optString("phone");
			player.setGender( jsonObj.optInt("gender"));
			player.face = jsonObj.optString("headUrl");
			player.setPlayAge( jsonObj.optInt("playAge"));
			player.setBrief( jsonObj.optString("description"));
			player.setHandicap(jsonObj.optDouble("handicap"));
			player.setCreatedTime( jsonObj.optString("createdTime"));
			player.setCity( jsonObj.optString("city"));
			player.setStatus( jsonObj.optString("status"));
			player.friends = jsonObj.optInt("friendCount", player.friends);
			player.followers = jsonObj.optInt("followCount", player.followers);
			player.fans = jsonObj.optInt("fansCount", player.fans);
		}
		return player;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public boolean isCaptain() {
		return isCaptain;
	}

	public void setCaptain(boolean isCaptain) {
		this.isCaptain = isCaptain;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getPlayAge() {
		return playAge;
	}

	public void setPlayAge(int playAge) {
		this.playAge = playAge;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public double getHandicap() {
		return handicap;
	}

	public void setHandicap(double handicap) {
		this.handicap = handicap;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
