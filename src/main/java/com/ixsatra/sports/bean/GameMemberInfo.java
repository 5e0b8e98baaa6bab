/*
 * Converts member registration records from a JSON array into GameMemberInfo objects, one per
 * object element, through prase. A missing string key leaves an empty string and a missing int key
 * leaves 0.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMemberInfo extends Base {
	public String memberName;
	public int gender;
	public int age;
	public String size;
	public String country;
	public String phone;
	public String email;
	public String position;
	public String teamName;
	public int teamId;
    public String identify;
    public int type;


	
	public static List<GameMemberInfo> praseList(JSONArray array) {
		List<GameMemberInfo> list = null;
		// A null or empty array gives null, not an empty list.
		if (array == null || array.length() < 1) {
			return list;
		}
		
		list = new ArrayList<GameMemberInfo>();
		for (int i = 0; i < array.length(); i++) {
			try {
				// getJSONObject throws for an element that is not an object; the catch below skips
				// it.
				JSONObject item = array.getJSONObject(i);
				
				if(item == null){
                    continue;
                }
				GameMemberInfo group = prase(item);
                // prase returns null only for a null argument, so every element that reaches this
                // line adds an object.
                list.add(group);
			} catch (JSONException e) {
				continue;
			}
		}
		
		return list;
	}
	
	public static GameMemberInfo prase(JSONObject obj) {
		GameMemberInfo group = null;
		if (obj == null) {
			return group;
		}
		
		group  = new GameMemberInfo();
		group.memberName  = obj.optString("member_name");
		group.gender = obj.optInt("gender");
		group.age = obj.optInt("age");
		// The JSON key differs from the field name: "clothing_size" fills size.
		group.size = obj.optString("clothing_size");
		group.country = obj.optString("country");
		group.phone = obj.optString("phone");
		group.email = obj.optString("email");
		group.position = obj.optString("position");
		group.teamName = obj.optString("team_name");
		group.teamId = obj.optInt("team_id");
        // Key "identity" fills the field identify.
        group.identify = obj.optString("identity");
        group.type = obj.optInt("type");

		return group;
	}
	
}
