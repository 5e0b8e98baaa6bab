/*
 * Video attached to a post; prase fills it from JSON.
 */
package com.ixsatra.sports.bean;

import org.json.JSONObject;

/**
 * 动态中的视频
 */
public class Video {
	public int videoId;
	public String videoUrl;
	public double duration;

	/**
	 * 解析视频，json 为 null 时返回 null
	 */
	public static Video prase(JSONObject json) {
		if (json == null) {
			return null;
		}
		Video video = new Video();
		video.videoId = json.optInt("video_id");
		video.videoUrl = json.optString("video_url");
		// optDouble without a fallback gives NaN when duration is missing, whereas the missing id
		// becomes 0.
		video.duration = json.optDouble("duration");
		return video;
	}
}
