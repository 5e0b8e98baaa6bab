/*
 * DemandInfo is a cacheable record of one posted demand: poster details, item fields, contact
 * channels, photos, and like, collect and comment counters. praseData walks the "demands" array
 * and builds each entry with praseSingleData, which also keeps the source JSONObject. That object
 * is transient, so the custom writeObject and readObject carry it through Java serialization as
 * text and rebuild it on read.
 */
package com.ixsatra.sports.bean;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandInfo extends CacheableBean{
	private String userId = "";
	private String userName = "";
	private String headurl = "";
	/**
	 * optDouble returns NaN, not 0, when star is missing, and that NaN is stored as it is.
	 */
	private Double star = 0d;
	private String phoneNumber = "";
	private int demandId =0;
	private String time ="";
	private String name = "";
	private String price ="";
	private String describe = "";
	private String category="";
	private String city="";
	private String phone="";
	private String qq ="";
	private String email="";
	private String weixin ="";
	
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDemand_id() {
		return demandId;
	}

	public void setDemand_id(int demand_id) {
		this.demandId = demand_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Starts as an empty list and is replaced only when the JSON has a non-empty photos array.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();

	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as a
	 * string instead.
	 */
	private transient JSONObject json;
	
	/**
	 * data must not be null because optJSONArray is called on it directly; the result is an empty
	 * list, never null, when there are no demands.
	 */
	public static List<DemandInfo> praseData(JSONObject data) throws JSONException{
		List<DemandInfo> infos = new ArrayList<DemandInfo>();
		JSONArray jsonArray = data.optJSONArray("demands");
		if(jsonArray!=null&&jsonArray.length()>0){
			for(int i=0;i<jsonArray.length();i++){
				// An element that is not a JSON object, such as a number, makes the cast throw
				// ClassCastException and aborts the whole list.
				JSONObject json = (JSONObject) jsonArray.get(i);
				if(json!=null){
					DemandInfo info = praseSingleData(json);
					infos.add(info);
				}
			}
		}
		return infos;
	}
	
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns null only for null input; optString gives an empty string for missing text keys and
	 * optInt gives 0 for missing numbers.
	 */
	public static DemandInfo praseSingleData(JSONObject json)  throws JSONException{
		DemandInfo info = null;
		if( json != null){
		info= new DemandInfo();
		info.setUserId(json.optString("user_id"));
		info.setUserName(json.optString("user_name"));
		info.setHeadurl(json.optString("headurl"));
		info.setStar(json.optDouble("star"));
		info.setPhoneNumber(json.optString("phone_number"));
		info.setDemand_id(json.optInt("demand_id"));
		info.setTime(json.optString("time"));
		info.setName(json.optString("name"));
		info.setCategory(json.optString("category"));
		// The describe field is read from the key desc.
		info.setDescribe(json.optString("desc"));
		info.setPrice(json.optString("price"));
		
		JSONArray jsonArray = json.optJSONArray("photos");
		if(jsonArray!=null&&jsonArray.length()>0){
			ArrayList<Photo> photos = new ArrayList<Photo>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject pJson = (JSONObject) jsonArray.get(i);
				
				if(pJson!=null){
					
						// Each photo passes main_url, photo_id and large_url to the Photo
						// constructor, in that order.
						photos.add(new Photo(
								pJson.optString("main_url"), 
								pJson.optString("photo_id"),
								pJson.optString("large_url")));
					
				}
			}
			info.setPhotos(photos);
		
		}
		info.setCity(json.optString("city"));
		info.setPhone(json.optString("phone"));
		info.setEmail(json.optString("email"));
		info.setQq(json.optString("qq"));
		info.setWeixin(json.optString("weixin"));
		// The counters and the liked and collected flags are public fields set directly, without
		// setters.
		info.likeCount =json.optInt("like_count");
		info.collectCount =  json.optInt("collect_count");
		info.commentCount =json.optInt("comment_count");
		info.liked =json.optInt("liked");
		info.collected =json.optInt("collected");
		
		// The full source object stays reachable through getJson, including keys that were not
		// copied into fields.
		info.setJson(json);
		}
		return info;
	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public Double getStar() {
		return star;
	}

	public void setStar(Double star) {
		this.star = star;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * Writes the default fields first and then the JSON as a string or null; readObject must read
	 * them back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(json != null ? json.toString() : null);
	}

	/**
	 * Restores json from that string; a null string leaves json null, and unparsable text is
	 * rethrown as InvalidObjectException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String text = (String) in.readObject();
		if (text != null) {
			try {
				json = new JSONObject(text);
			} catch (JSONException e) {
				throw new InvalidObjectException(e.getMessage());
			}
		}
	}
	/**
	 * praseSingleData fills these from like_count, collect_count, comment_count, liked and
	 * collected; all default to 0.
	 */
	public int likeCount;
	public int collectCount;
	public int commentCount;
	public int liked;
	public int collected;
	
}
