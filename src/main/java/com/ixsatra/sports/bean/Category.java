/*
 * Parses category arrays from JSON and keeps the last non-empty result in one of two static
 * caches, team or golf, which the two getters return. praseList walks the array, skips elements
 * that are not objects, and maps each remaining element through parseCategory.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category{
	/**
	 * Both caches stay null until a matching praseList call gets a non-empty array; a null or
	 * empty array leaves the earlier cache unchanged.
	 */
	private static List<Category> teamCategories = null;
	private static List<Category> golfCategories = null;

	public int categoryId;
	public String categoryName;
	public String logoUrl;
	
	private static Category parseCategory(JSONObject jsonObect) {
		Category info = null;
		if (jsonObect != null) {
			info = new Category();
			info.categoryId = jsonObect.optInt("id"); 
			info.categoryName = jsonObect.optString("name");
			info.logoUrl = jsonObect.optString("logoUrl");
		}
		return info;
	}
	
	public static List<Category> praseList(JSONArray jsonArray) {
		return praseList(jsonArray, "team");
	}

	public static List<Category> praseList(JSONArray jsonArray,String type) {
		List<Category> infos = null;
		if (jsonArray != null && jsonArray.length() >= 1) {
			infos = new ArrayList<Category>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = null;
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					continue;
				}
				Category info = parseCategory(json);
				if (info != null) {
					infos.add(info);
				}
			}
			// Any type other than exactly "golf" goes to the team cache, and a null type throws
			// NullPointerException here.
			if(type.equals("golf")){
				golfCategories = infos;
			}else{
				teamCategories = infos;
			}
		} else {
			infos = null;
		}
		return infos;
	}
	public static List<Category> getTeamCategoryList(){
		return teamCategories;
	}
	public static List<Category> getGolfCategoryList(){
		return golfCategories;
	}
}
