/*
 * Turns feed JSON into Feed objects. praseList(JSONObject) takes the "feeds" array and passes it
 * to praseList(JSONArray), which calls prase once per element. prase fills the plain fields and
 * hands nested photos, likes, comments, audio, video and link objects to their own parsers. Every
 * parser returns null for null input, and a list parser also returns null for a missing or empty
 * array.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends Base {
	public String feedId = "";
	public String time = "";
	public String userId = "";
	public String userName = "";
	public String headurl = "";
	public String text = "";
	public List<Photo> photos = new ArrayList<Photo>();
	public int likeCount;
	public int commentCount;
	public int isTop;
	public int liked;
	public List<Like> likes = new ArrayList<Like>();
	public List<Comment> comments = new ArrayList<Comment>();
	public Audio audio;
	public Video video;
	public LinkUrl linkUrl;
	
	/**
	 * Not read from JSON, so prase leaves it at 0.
	 */
	public int isMeasure  = 0;
	
	public static List<Feed> praseList(JSONObject obj){
		List<Feed> feeds = null;
		if(obj == null){
			return feeds;
		}
		
		JSONArray array = obj.optJSONArray("feeds");
		feeds = praseList(array);
		
		return feeds;
	}
	
	public static List<Feed> praseList(JSONArray obj){
		List<Feed> list = null;
		// A missing or empty array gives null, not an empty list, so callers must check for null.
		if(obj == null || obj.length()<1){
			return list;
		}
		
		list = new ArrayList<Feed>();
		for(int i = 0;i < obj.length(); i++){
			// An element that is not a JSON object makes getJSONObject throw; only that element is
			// skipped and the rest still parse.
			try {
				JSONObject item = obj.getJSONObject(i);
				if(item == null){
					continue;
				}
				Feed feed = prase(item);
				if(feed != null){
					list.add(feed);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return list;
	}
	
	public static Feed prase(JSONObject obj){
		Feed feed = null;
		if(obj == null){
			return feed;
		}
		
		feed = new Feed();
		feed.feedId = obj.optString("feed_id");
		feed.time = obj.optString("time");
		feed.userId = obj.optString("user_id");
		feed.userName = obj.optString("user_name");
		feed.headurl = obj.optString("headurl");
		feed.text = obj.optString("text");
		// Replaces the preset empty list with whatever Photo.praseList returns for this key.
		feed.photos = Photo.praseList(obj.optJSONArray("photos"));
		feed.likeCount = obj.optInt("like_count");
		feed.commentCount = obj.optInt("comment_count");
		feed.isTop = obj.optInt("isTop");
		feed.liked = obj.optInt("liked");
		feed.likes = Like.praseList(obj.optJSONArray("likes"));
		feed.comments = Comment.praseList(obj.optJSONArray("comments"));
		feed.audio = Audio.prase(obj.optJSONObject("audio"));
		feed.video = Video.prase(obj.optJSONObject("video"));
		feed.linkUrl = LinkUrl.prase(obj.optJSONObject("linkUrl"));
		return feed;
	}

	/**
	 * Link preview read from the feed's "linkUrl" object; prase returns null when that object is
	 * absent, so Feed.linkUrl stays null for feeds without one.
	 */
	public static class LinkUrl{
		public String title;
		public String photoUrl;
		public String link;
		public String text;
		public static LinkUrl prase(JSONObject obj){
			LinkUrl url = null;
			if(obj == null){
				return url;
			}
			url = new LinkUrl();
			url.title = obj.optString("title");
			url.photoUrl = obj.optString("photo_url");
			url.link = obj.optString("link");
			url.text = obj.optString("text");
			return url;
		}
		
	}
}
