/*
 * Parses game regions from JSON. praseList(JSONObject) reads the "regionList" array and passes it
 * to praseList(JSONArray), which calls prase for each element. Null input, or a missing or empty
 * array, gives null rather than an empty list.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRegion extends Base {
	public int regionId;
	public String regionName;
	public int fullFlag;
	
	public static List<GameRegion> praseList(JSONArray array) {
		List<GameRegion> list = null;
		// Callers get null, not an empty list, for no regions.
		if (array == null || array.length() < 1) {
			return list;
		}
		
		list = new ArrayList<GameRegion>();
		for (int i = 0; i < array.length(); i++) {
			try {
				// An element that is not an object throws JSONException and is skipped by the
				// catch below.
				JSONObject item = array.getJSONObject(i);
				if (item == null) {
					continue;
				}

				GameRegion region = GameRegion.prase(item);
                list.add(region);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}
	
	public static GameRegion prase(JSONObject obj) {
		GameRegion group = null;
		if (obj == null) {
			return group;
		}

		group = new GameRegion();
		group.regionId = obj.optInt("region_id");
		group.regionName = obj.optString("region_name");
		// optInt gives 0 when "full_flag" is absent or not numeric.
		group.fullFlag = obj.optInt("full_flag");

		return group;
	}
	
	public static List<GameRegion> praseList(JSONObject obj){
		List<GameRegion> list = null;
		if(obj ==  null){
			return list;
		}
		
		JSONArray array = obj.optJSONArray("regionList");
		list = praseList(array);
		
		return list;
	}
}
