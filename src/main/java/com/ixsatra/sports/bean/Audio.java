/*
 * Builds an Audio from a JSON object and returns null for null input; missing keys give 0 or an
 * empty string, and filePath keeps its empty default.
 */
package com.ixsatra.sports.bean;

import org.json.JSONObject;

public class Audio {
	public int audioId;
	public String audioUrl;
	public String filePath="";
	public int duration;
	
	/**
	 * 解析音频
	 */
	public static Audio prase(JSONObject user)  {
		Audio info = null;
		if( user == null){
			return info;
		}
			info = new Audio();
			info.audioId = user.optInt("audio_id");
			info.audioUrl = user.optString("audio_url");
			info.duration = user.optInt("duration");	
			return info;
	}
}
