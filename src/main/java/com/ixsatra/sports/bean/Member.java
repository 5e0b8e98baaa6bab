/*
 * Parses members from JSON. The array overload of prase builds one Member per element through the
 * object overload and skips null results. Missing keys leave 0 or an empty string.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member extends Base {
	public int memberId;
	public String memberName;
	public int gender;
	public int joined;
	public String memberType;

	public static Member prase(JSONObject item) {
		Member game = null;
		if (item == null)
			return game;

		game = new Member();
		game.memberId = item.optInt("member_id");
		game.memberName = item.optString("member_name");
		game.gender = item.optInt("gender");
		game.joined = item.optInt("joined");
		game.memberType = item.optString("member_type");
		return game;
	}
	
	public static List<Member> prase(JSONArray array) {
		List<Member> list = null;
		// A null or empty array gives null, not an empty list.
		if (array == null || array.length() < 1) {
			return list;
		}
		list = new ArrayList<Member>();
		for (int i = 0; i < array.length(); i++) {
			// A JSONException while reading an element skips only that element.
			try {
				JSONObject item = (JSONObject) array.get(i);
				if (item == null) {
					continue;
				}

				Member member = Member.prase(item);
				if (member != null) {
					list.add(member);
				}
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}
}
