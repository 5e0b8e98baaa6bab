/*
 * Parses game entries from JSON. The array overload of prase walks the elements and calls the
 * object overload for each one, keeping results that are not null. A missing key falls back to the
 * org.json default: 0 for ints and an empty string for strings.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game extends Base {
	public int gameId;
	public String gameName;
	public String linkUrl;
	public String photoUrl;
	public int status;
	public int memberCount;
	
	
	public static Game prase(JSONObject item) {
		Game game = null;
		if (item == null)
			return game;

		game = new Game();
		game.gameId = item.optInt("game_id");
		game.gameName = item.optString("game_name");
        game.linkUrl = item.optString("link_url");
        game.photoUrl = item.optString("photo_url");
        game.status = item.optInt("status");
        game.memberCount = item.optInt("member_count");


		return game;
	}
	
	public static List<Game> prase(JSONArray array) {
		List<Game> list = null;
		// A null or empty array gives null rather than an empty list.
		if (array == null || array.length() < 1) {
			return list;
		}
		list = new ArrayList<Game>();
		for (int i = 0; i < array.length(); i++) {
			// A JSONException while reading one element skips only that element.
			try {
				JSONObject item = (JSONObject) array.get(i);
				if (item == null) {
					continue;
				}

				Game game = Game.prase(item);
				if (game != null) {
					list.add(game);
				}
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}
}
