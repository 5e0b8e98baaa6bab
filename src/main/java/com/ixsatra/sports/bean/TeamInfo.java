/*
 * Maps the server's team or group JSON onto a TeamInfo, with praseList applying prase to each
 * object in an array.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category description:球队信息
 */
public class TeamInfo extends Base {
	public int groupId;
	public String name;
	public int photoId;
	public String des;
	public int memberCount;
	public int joined;
	public String logoUrl;
	public String largeLogo;
	public String userId;
	public String userName;
	public String time;
	/**
	 * Flags such as isTop, isForbid, isOpen, canDismiss and isAdmin are kept as ints straight from
	 * the JSON, with 0 when a key is missing.
	 */
	public int isTop;
	public int newMsgCount;
	public int isForbid;
	public int teamType;
	public int isOpen;
	public int canDismiss;
	public int isAdmin;
	public int range;
	public int categoryId;
	public String categoryName;

	public static TeamInfo prase(JSONObject jsonObject) {
		// A null object gives null; any key that is absent falls back to 0 or "".
		if (jsonObject == null) {
			return null;
		}
		TeamInfo group = new TeamInfo();
		group.groupId = jsonObject.optInt("group_id");
		group.name = jsonObject.optString("name");
		group.photoId = jsonObject.optInt("photo_id");
		group.des = jsonObject.optString("description");
		group.memberCount = jsonObject.optInt("member_count");
		group.joined = jsonObject.optInt("joined");
		group.userId = jsonObject.optString("user_id");
		group.userName = jsonObject.optString("user_name");
		group.logoUrl = jsonObject.optString("logo_url");
		group.largeLogo = jsonObject.optString("large_logo_url");
		group.time = jsonObject.optString("time");
		group.isTop = jsonObject.optInt("isTop");
		group.newMsgCount = jsonObject.optInt("new_msg_count");
		group.isForbid = jsonObject.optInt("isForbid");
		group.isOpen = jsonObject.optInt("isOpen");
		group.canDismiss = jsonObject.optInt("canDismiss");
		group.isAdmin = jsonObject.optInt("isAdmin");
		group.range = jsonObject.optInt("range");
		// The category id is read from the "category" key, while its name comes from
		// "categoryName".
		group.categoryId = jsonObject.optInt("category");
		group.categoryName = jsonObject.optString("categoryName");
		group.teamType = jsonObject.optInt("team_type");

		return group;
	}

	public static List<TeamInfo> praseList(JSONArray array) {
		// Null is returned for a null or empty array; an element that is not a JSON object throws
		// from getJSONObject and is skipped by the empty catch.
		List<TeamInfo> groups = null;
		if (array != null && array.length() >= 1) {
			groups = new ArrayList<TeamInfo>();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject json = array.getJSONObject(i);
					if (json != null) {
						TeamInfo group = TeamInfo.prase(json);
						groups.add(group);
					}
				} catch (JSONException e) {
				}
			}
		}
		return groups;
	}

}
