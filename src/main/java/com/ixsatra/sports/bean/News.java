/*
 * Parses news items from JSON. The array overload of prase builds one News per element through the
 * object overload and skips null results. A missing key leaves 0 or an empty string.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Base {
	public int id;
	public String name;
	public String linkUrl;
	public String iconUrl;
	public String description;

	
	public static News prase(JSONObject item) {
		News game = null;
		if (item == null)
			return game;

		game = new News();
		game.id = item.optInt("id");
		game.name = item.optString("name");
        game.linkUrl = item.optString("link_url");
        // The icon URL comes from the "icon" key.
        game.iconUrl = item.optString("icon");
        game.description = item.optString("description");

		return game;
	}
	
	public static List<News> prase(JSONArray array) {
		List<News> list = null;
		// A null or empty array gives null rather than an empty list.
		if (array == null || array.length() < 1) {
			return list;
		}
		list = new ArrayList<News>();
		for (int i = 0; i < array.length(); i++) {
			// A JSONException while reading one element skips only that element.
			try {
				JSONObject item = (JSONObject) array.get(i);
				if (item == null) {
					continue;
				}

				News message = News.prase(item);
				if (message != null) {
					list.add(message);
				}
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}
	
	
}
