/*
 * Parses likes from JSON. praseList(JSONObject) reads the "likes" array, praseList(JSONArray)
 * builds one Like per object element through prase, and each Like keeps the time, user id and user
 * name strings.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Like extends Base {
	public String userId = "";
	public String userName = "";
	public String time = "";
	
	public static List<Like> praseList(JSONObject obj){
		List<Like> feeds = null;
		if(obj == null){
			return feeds;
		}
		
		JSONArray array = obj.optJSONArray("likes");
		feeds = praseList(array);
		
		return feeds;
	}
	
	public static List<Like> praseList(JSONArray obj){
		List<Like> list = null;
		// A null or empty array gives null rather than an empty list.
		if(obj == null || obj.length()<1){
			return list;
		}
		
		list = new ArrayList<Like>();
		for(int i = 0;i < obj.length(); i++){
			try {
				// A non-object element throws JSONException; the catch skips it and the loop
				// continues.
				JSONObject item = obj.getJSONObject(i);
				if(item == null){
					continue;
				}
				Like feed = prase(item);
				if(feed != null){
					list.add(feed);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return list;
	}
	
	public static Like prase(JSONObject obj){
		Like like = null;
		if(obj == null){
			return like;
		}
		
		like = new Like();
		like.time = obj.optString("time");
		like.userId = obj.optString("user_id");
		like.userName = obj.optString("user_name");
		return like;
	}
}
