/*
 * Turns the "advertisement" array of a server JSON object into a list of Advertisement records.
 * parse walks the array and hands each element to parseAd, which copies four fields with opt
 * getters, so missing keys become 0 or an empty string.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {
	public int id;
	public int photoId;
	public String photoUrl;
	public String linkUrl;
	
	/**
	 * 解析广告列表
	 */
	public static List<Advertisement> parse(JSONObject user)
			throws JSONException {
		
		List<Advertisement> infos = new ArrayList<Advertisement>();
		// Returns an empty list when the object is null or has no "advertisement" key, but null
		// when the array is present and empty.
		if( user != null && user.has("advertisement") ){
			JSONArray advertisement = user.getJSONArray("advertisement");
			if (advertisement != null && advertisement.length() >= 1) {
				for (int i = 0; i < advertisement.length(); i++) {
					JSONObject arrayItem = advertisement.getJSONObject(i);
					Advertisement info = parseAd(arrayItem);
					if (info != null) {
						infos.add(info);
					}
				}
			}else {
				infos = null;
			}
		}
		
		return infos;
	}

	private static Advertisement parseAd(JSONObject json) {
		Advertisement info = null;
		if (json != null) {
			info = new Advertisement();
			info.id = json.optInt("id");
			info.photoId = json.optInt("photo_id");
			info.photoUrl = json.optString("photo_url");
			info.linkUrl = json.optString("link_url");
		}
		return info;
	}
	
	
	
}
