/*
 * Turns a server JSON payload into Notice objects: praseList pulls the "notices" array and hands
 * each element to prase, which copies five keys onto a fresh instance.
 */
package com.ixsatra.sports.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category description:系统消息
 */
public class Notice extends CacheableBean implements Serializable{

	/**
	 * 消息内容
	 */
	public String content = "";
	/**
	 * 链接路径
	 */
	public String linkUrl = "";
	/**
	 * 创建时间
	 */
	public String formatCreatedTime = "";
	/**
	 * 通知ID
	 */
	public int id = 0;
	/**
	 * 未读标记，默认0
	 */
	public int unread;
	
    public Notice(){
    	unread = 0;
    }
    
	/**
	 * 解析消息通知列表
	 */
	public static List<Notice> praseList(JSONObject data) {
		// Stays null unless the "notices" array has at least one element, so callers get null
		// rather than an empty list for a null payload, a missing key or an empty array.
		List<Notice> list = null;
		if (data == null) {
			return null;
		}
		JSONArray array = data.optJSONArray("notices");
		if (array != null && array.length() >= 1) {
			list = new ArrayList<Notice>();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject message = (JSONObject) array.get(i);
					if (message != null) {
						Notice notice = prase(message);
						if (notice != null) {
							list.add(notice);
						}
					}

				} catch (JSONException e) {
				}
			}
		}
		return list;
	}
	
	/**
	 * 解析单条消息通知
	 */
	public static Notice prase(JSONObject data) {
		Notice object = null;
		if (data == null) {
			return null;
		} else {
			// Missing keys come back as "" for strings and 0 for ints, so an absent "unread" reads
			// as 0.
			object = new Notice();
			object.content = data.optString("content");
			object.linkUrl = data.optString("linkUrl");
			object.id = data.optInt("id");
			object.formatCreatedTime = data.optString("formatCreatedTime");
			object.unread = data.optInt("unread");
		}
		return object;
	}
}
