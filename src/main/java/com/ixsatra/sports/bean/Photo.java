/*
 * Maps a JSON array of photo objects to Photo instances, reading the snake_case keys main_url,
 * photo_id and large_url.
 */
package com.ixsatra.sports.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category description:图片实体
 */
public class Photo implements Serializable {
	public String mainUrl;
	public String photoId;
	public String largeUrl;

	public Photo() {

	}

	public Photo(String mainUrl, String photoId, String largeUrl) {
		this.mainUrl = mainUrl;
		this.photoId = photoId;
		this.largeUrl = largeUrl;
	}

	public static List<Photo> praseList(JSONArray array) {
		// Null is returned for a null or empty array; an element that is not a JSON object makes
		// getJSONObject throw, and the catch drops just that element.
		List<Photo> photos = null;
		if (array != null && array.length() >= 1) {
			photos = new ArrayList<Photo>();
			for (int i = 0; i < array.length(); i++) {
				try {
					Photo photo = null;
					if (array.getJSONObject(i) != null) {
						photo = prase(array.getJSONObject(i));
					}
					if (photo != null) {
						photos.add(photo);
					}
				} catch (JSONException e) {
				}
			}
		}
		return photos;
	}
	
	public static Photo prase(JSONObject jsonObject) {
		Photo photo = null;
		if (jsonObject == null) {
			return null;
		} else {
			// A missing key becomes "" via optString rather than null.
			photo = new Photo();
			photo.mainUrl = jsonObject.optString("main_url");
			photo.photoId = jsonObject.optString("photo_id");
			photo.largeUrl = jsonObject.optString("large_url");
		}

		return photo;
	}

}
