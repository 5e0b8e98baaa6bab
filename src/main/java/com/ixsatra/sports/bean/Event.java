/*
 * Parses event JSON into Event objects. The object overload takes the "events" array and passes it
 * to the array overload, which maps each element with prase. A null object, a null array or an
 * empty array gives null rather than an empty list.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends Base {
	public int eventId;
	public int groupId;
	public int type;
	public int status;
	public String groupName;
	public String headUrl;
	public String text;
	public String time;
	public String userId;
	public String userName;
	
	public static List<Event> praseList(JSONArray jsonArray) {
		List<Event> infos = null;
		if (jsonArray != null && jsonArray.length() >= 1) {
			infos = new ArrayList<Event>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// The try wraps both the fetch and the parse, so an element that is not a JSON
				// object is skipped and the loop goes on.
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject != null){
						Event info = prase(jsonObject);
						infos.add(info);
					}
				} catch (JSONException e) {
					continue;
				}				
			}
		} else {
			infos = null;
		}
		return infos;
	}

	public static Event prase(JSONObject json) {
		Event info = null;
		if (json != null) {
			info = new Event();
			info.eventId = json.optInt("event_id");
			info.groupId = json.optInt("group_id");
			// The head image comes from the key headurl, which has no underscore, unlike user_id
			// and group_id.
			info.headUrl = json.optString("headurl");
			info.type = json.optInt("type");
			info.text = json.optString("text");
			info.status = json.optInt("status");
			info.userId = json.optString("user_id");
			info.userName = json.optString("user_name");
			info.groupName = json.optString("group_name");
			info.time = json.optString("time");
		}
		return info;
	}

	public static List<Event> praseList(JSONObject jsonObject) {
		List<Event> infos = null;
		JSONArray jsonArray=null;
		if(jsonObject!=null){	
			jsonArray = jsonObject.optJSONArray("events");
			infos = praseList(jsonArray);
		}
		
		return infos;
	}

}
