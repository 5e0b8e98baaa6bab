/*
 * Parses league entries from a JSON array and can cache each parsed list in a static map keyed by
 * a caller-supplied type, read back with getGolfCategoryList.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category description:联赛实体
 */
public class Union {

	public int id;
	public String logoUrl;
	public String unionName;

	/**
	 * Shared by all callers; it holds the same list objects that praseList returns, so changes to
	 * a returned list show up in later lookups.
	 */
	private static Map<Integer, List<Union>> listsByType = new HashMap<Integer, List<Union>>();

	/**
	 * 解析
	 */
	private static Union praseInfo(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		} else {
			Union u = new Union();
			u.id = jsonObject.optInt("id");
			u.unionName = jsonObject.optString("unionName");
			u.logoUrl = jsonObject.optString("logoUrl");
			return u;
		}
	}

	/**
	 * 解析
	 */
	public static List<Union> praseList(JSONArray array) {
		return praseList(array, -1);
	}

	public static List<Union> praseList(JSONArray array, int type) {
		List<Union> list = null;
		// An empty or null array returns null before the cache is touched, so an earlier list for
		// that type stays.
		if (array == null || array.length() < 1) {
			return null;
		}

		list = new ArrayList<Union>();
		JSONObject jsonObject;
		for (int i = 0; i < array.length(); i++) {
			jsonObject = null;
			try {
				jsonObject = array.getJSONObject(i);
			} catch (JSONException e) {
				continue;
			}
			Union u = Union.praseInfo(jsonObject);
			if (u != null) {
				list.add(u);
			}
		}

		// 按类型缓存解析结果
		if (type > 0) {
			listsByType.put(type, list);
		}
		return list;
	}

	public static List<Union> getGolfCategoryList(int unionType) {
		return listsByType.get(unionType);
	}

}
