/*
 * Maps two JSON shapes into Channel objects. prase reads snake_case keys and marks the result
 * TYPE_NORMAL, while praseFirst reads another key set (id, logoUrl, groupId, weight) and marks it
 * TYPE_FIRST. The two list methods share one loop: they skip elements that are not objects and
 * return null for a null or empty array. Fields a parser does not read keep their defaults, so
 * weight stays 0 after prase.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends Base {
	/**
	 * Neither parser assigns TYPE_TITLE.
	 */
	public static int TYPE_NORMAL = 0;
	public static int TYPE_FIRST = 1;
	public static int TYPE_TITLE = 2;

	public int type = TYPE_NORMAL;
	public int channelId;
	/**
	 * Defaults to -1, but both parsers overwrite it with optInt, which gives 0 when the key is
	 * absent.
	 */
	public int groupId = -1;
	public int weight;
	public String name;
	public String time;
	public int photoId;
	public String logoUrl;
	public String description;
	public int shareCount;
	public int fansCount;
	public int followed;
	public int newMsgCount;
	public String largeLogoUrl;
	public int admin;
	public String category;
	public int clubType;
	
	public static Channel prase(JSONObject json) {
		Channel info = null;
		if (json != null) {
			info = new Channel();
			info.type = TYPE_NORMAL;
			info.channelId = json.optInt("channel_id");
			info.name = json.optString("name");
			info.time = json.optString("time");
			info.photoId = json.optInt("photo_id");
			info.logoUrl = json.optString("logo_url");
			info.description = json.optString("description");
			info.shareCount = json.optInt("share_count");
			// The JSON key is fan_count, which is read into fansCount.
			info.fansCount = json.optInt("fan_count");
			info.followed = json.optInt("followed");
			info.largeLogoUrl = json.optString("large_logo_url");
			info.admin = json.optInt("admin");
			info.category = json.optString("category");
			info.newMsgCount = json.optInt("new_msg_count");
			info.clubType = json.optInt("club_type");
			info.groupId = json.optInt("group_id");	
		}
		return info;
	}
	public static Channel praseFirst(JSONObject cjson) {
		Channel info = null;
		if (cjson != null) {
			info = new Channel();
			info.type = TYPE_FIRST;
			info.channelId = cjson.optInt("id");
			info.name = cjson.optString("name");
			info.logoUrl = cjson.optString("logoUrl");
			info.largeLogoUrl = cjson.optString("largeLogoUrl");
			info.newMsgCount = cjson.optInt("new_msg_count");
			// Reads the camelCase key groupId, not group_id as prase does, so each parser only
			// fits its own payload shape.
			info.groupId = cjson.optInt("groupId");	
			info.weight = cjson.optInt("weight");	
				
		}
		return info;
	}

	/**
	 * Example: for a three-item array whose second item is a string, the result has two elements;
	 * an empty array gives null, not an empty list.
	 */
	public static List<Channel> praseList(JSONArray jsonArray) {
		List<Channel> infos = null;
		if (jsonArray != null && jsonArray.length() >= 1) {
			infos = new ArrayList<Channel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = null;
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					continue;
				}
				Channel info = prase(json);
				if (info != null) {
					infos.add(info);
				}
			}
		} else {
			infos = null;
		}
		return infos;
	}
	public static List<Channel> praseFirstList(JSONArray jsonArray) {
		List<Channel> infos = null;
		if (jsonArray != null && jsonArray.length() >= 1) {
			infos = new ArrayList<Channel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = null;
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					continue;
				}
				Channel info = praseFirst(json);
				if (info != null) {
					infos.add(info);
				}
			}
		} else {
			infos = null;
		}
		return infos;
	}
}
