/*
 * Parses comment JSON into Comment objects. The object overload pulls the "comments" array and
 * passes it to the array overload, which skips elements that are not objects and maps the rest
 * through prase. Missing keys leave empty strings.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends CacheableBean {
	public String commentId = "";
	public String userId = "";
	public String userName = "";
	public String text = "";
	public String time = "";
	public String replyUserId = "";
	public String replyUserName = "";
	/**
	 * A plain field filled from reply_comment_id.
	 */
	public String getReplyCommentID = "";
	
	public static List<Comment> praseList(JSONObject jsonData) {
		List<Comment> infos = null;
		if( jsonData!= null){
			JSONArray jsonArray = jsonData.optJSONArray("comments");
			
			// Both list overloads return null rather than an empty list when there are no
			// comments, so callers must check for null.
			if (jsonArray != null && jsonArray.length() >= 1) {
				infos = praseList(jsonArray);
			}
		}
		
		return infos;
	}
	
	public static List<Comment> praseList(JSONArray jsonArray) {
		List<Comment> infos = null;
		if (jsonArray != null && jsonArray.length() >= 1) {
			infos = new ArrayList<Comment>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = null;
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					continue;
				}
				
				Comment info = prase(json);
				if (info != null) {
					infos.add(info);
				}
			}
		} else {
			infos = null;
		}
		return infos;
	}

	/**
	 * Returns null only for null input.
	 */
	public static Comment prase(JSONObject json) {
		Comment info = null;
		if (json != null) {
			info = new Comment();
			info.commentId = json.optString("comment_id");
			info.userId= json.optString("user_id");
			info.userName = json.optString("user_name");
			info.time = json.optString("time");
			info.text = json.optString("text");
			
			info.replyUserId= json.optString("reply_user_id");
			info.replyUserName= json.optString("reply_user_name");
			info.getReplyCommentID= json.optString("reply_comment_id");
		}
		return info;
	}

}
