/*
 * Holds one chat message and converts it to and from the JSON body used on the wire.
 * analyseMsgBody parses a body string into a message. toJson writes only the keys for the message
 * type: text for TYPE_NORMAL; photo id, url, dimensions and size for TYPE_PHOTO; audio id, url,
 * duration and size for TYPE_AUDIO. The three constructors build audio, photo and text messages.
 * Sender, recipient, action type and send status live only on the object and never enter the JSON.
 * Every date accessor reads or writes cacheDate.
 */
package com.ixsatra.sports.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MicroMessage extends Base {
	public static final int ACTION_TYPE_HE = 1;   //他发的消息
	public static final int ACTION_TYPE_ME = 2;   //自己发的消息
	public static final int ACTION_TYPE_ADMIN = 3;//系统发的消息
	
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_AUDIO = 3;
	
	/**
	 * Expected send status values; sendStatus is a free string and setSendSatus does not check it
	 * against this array.
	 */
	public static final String[] STATUS = { "success", // 消息发送成功
			"refused", // 消息被拒收
			"fail", // 消息发送失败
			"wait" // 消息待发送
	};
	
  
	public int keyId;

	/**
	 * 当前消息发送对象的id
	 */
	public String fromUserId = "";
	private String biz = "";
	/**
	 * Defaults to TYPE_NORMAL, so a message built without a type serializes as text.
	 */
	private int type = TYPE_NORMAL;
	private String content = "";
	private long date = 0;
	private String url = "";
	private int photoId;
	private int photoWidth = 0;
	private int photoHeight = 0;
	private int audioId;
	private double audioDuration;
	
	
	public String toUserId;

	/**
	 * 消息发送时的id
	 */
	private String id;

	/**
	 * 当前消息与发送对象的类型1他发的消息，2你发的消息，3系统消息
	 */
	public int actionType;

	/**
	 * 消息的当前的发送状态是哪一种 ,success成功, fail 失败, wait准备发送 ,refused 暂停发送
	 */
	private String sendStatus;

	public MicroMessage() {
		
	}
	
	/**
	 * Builds an audio message. content becomes a fixed voice-message label, then audioDur, then a
	 * seconds suffix: audioDur 4.0 puts 4.0 between them. Photo fields stay 0.
	 */
	public MicroMessage(String fromUserId, String toUserId,
			int ACTION_TYPE_RUNNER, String sendSatus, String biz, int type,
			long date, int audioId, String url, double audioDur, long size) {
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.actionType = ACTION_TYPE_RUNNER;
		this.sendStatus = sendSatus;
		this.content = "语音消息，时长:" + audioDur+"秒";
		this.biz = biz;
		this.type = type;
		// The date argument goes to cacheDate, the field that getDate and toJson read.
		this.cacheDate = date;
		this.audioId = audioId;
		this.url = url;
		this.audioDuration = audioDur;
		this.size = size;
	}
	
	/**
	 * Builds a photo message. content stays an empty string and the audio fields stay 0.
	 */
	public MicroMessage(String fromUserId, String toUserId,
			int ACTION_TYPE_RUNNER, String sendSatus, String biz, int type,
			long date, int photoId, String url, int width, int height, long size) {
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.actionType = ACTION_TYPE_RUNNER;
		this.sendStatus = sendSatus;
		this.biz = biz;
		this.type = type;
		this.cacheDate = date;
		this.photoId = photoId;
		this.url = url;
		this.photoWidth = width;
		this.photoHeight = height;
		this.size = size;
	}

	/**
	 * Builds a text message. url stays empty and size stays 0, which toJson ignores for
	 * TYPE_NORMAL anyway.
	 */
	public MicroMessage(String fromUserId, String toUserId,
			int ACTION_TYPE_RUNNER, String sendSatus, String biz, int type,
			long date, String msg) {
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.actionType = ACTION_TYPE_RUNNER;
		this.sendStatus = sendSatus;
		this.biz = biz;
		this.type = type;
		this.cacheDate = date;
		this.content = msg;
	}
	
	@Override
	public String toString() {
		return "Msg [fromUserId=" + fromUserId + ", toUserId=" + toUserId
				+ ", msg=" + content + ", date=" + cacheDate + ", from="
				+ actionType + ", type=" + type + ", receive=" + sendStatus
				+ ", audioDuration=" + audioDuration
				+ ", filePath=" + filePath + "]";
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendSatus(String sendSatus) {
		this.sendStatus = sendSatus;
	}

	public static String[] getStatus() {
		return STATUS;
	}

	public long getDate() {
		return cacheDate;
	}

	public void setDate(long date) {
		this.cacheDate = date;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int ActionType) {
		this.actionType = ActionType;
	}

	/**
	 * Local file path that only toString reads; toJson and analyseMsgBody neither write nor read
	 * it.
	 */
	String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Backs getDate and setDate. toJson writes it under "timestamp" and analyseMsgBody reads it
	 * back from there.
	 */
	long cacheDate;
	
	private long size = 0;

	/**
	 * JSON keys shared by toJson and analyseMsgBody, so renaming one changes both the written and
	 * the parsed format.
	 */
	public static final String BIZ = "biz";
	public static final String MSG_TYPE = "type";
	public static final String EMOTION_TYPE = "sub_type";
	public static final String DATE = "timestamp";
	public static final String MSG_CONTENT = "text";
	public static final String USERID = "userid";
	public static final String AUDIO_ID = "audio_id";
	public static final String AUDIO_DURATION = "duration";
	public static final String PHOTO_ID = "photo_id";
	public static final String SIZE = "size";
	public static final String PHOTO_WIDTH = "width";
	public static final String PHOTO_HEIGHT = "height";
	public static final String URL = "url";
	
	/**
	 * It never returns null. Malformed JSON is logged and yields a default message with type
	 * TYPE_NORMAL. Photo id, width and height are read as well, and default to 0 when absent.
	 */
	public static MicroMessage analyseMsgBody(String body) {
		// Created before parsing, so a parse failure still returns this default message.
		MicroMessage msg = new MicroMessage();
		try {
			JSONObject jsonObject = new JSONObject(body);

			msg.setBiz(jsonObject.optString(BIZ));
			// A body with no "type" key is treated as text.
			msg.setType(jsonObject.optInt(MSG_TYPE, TYPE_NORMAL));
			// setDate stores into cacheDate; a missing "timestamp" leaves 0.
			msg.setDate(jsonObject.optLong(DATE));
			msg.setContent(jsonObject.optString(MSG_CONTENT));
			msg.setAudioId(jsonObject.optInt(AUDIO_ID));
			msg.setPhotoId(jsonObject.optInt(PHOTO_ID));
			msg.setPhotoWidth(jsonObject.optInt(PHOTO_WIDTH));
			msg.setPhotoHeight(jsonObject.optInt(PHOTO_HEIGHT));
			msg.setUrl(jsonObject.optString(URL));
			msg.setAudioDur(jsonObject.optInt(AUDIO_DURATION));
			msg.setSize(jsonObject.optInt(SIZE));
			
			// For audio, any parsed "text" is replaced by the voice-message label and the
			// duration; a duration of 5 is stored as a double, so the label is followed by 5.0.
			if(msg.getType() == TYPE_AUDIO){
				msg.setContent("语音消息，时长:"+msg.getAudioDuration());
			}

		} catch (JSONException e1) {
			// The message returned below keeps the defaults, because the failure happens before
			// any setter runs.
			e1.printStackTrace();
		} catch (Throwable ignored) {
		}
		return msg;
	}

	/**
	 * 将消息对象按类型转换为JSON字符串
	 * 
	 * @param msg
	 * @return JSON字符串
	 */
	public static String toJson(MicroMessage msg) {
		// Stays empty if building the JSON fails, so callers can get "" instead of an object.
		String flag = "";
		JSONObject jsonObject = new JSONObject();

		try {
			// A type other than the three constants matches no case and leaves the object empty,
			// so the result is "{}".
			switch (msg.getType()) {
			case TYPE_NORMAL:
				// The "" prefix turns a null biz into the text "null" instead of dropping the key.
				jsonObject.put(BIZ, "" + msg.getBiz());
				jsonObject.put(MSG_TYPE, msg.getType());
				jsonObject.put(DATE, msg.getDate());
				jsonObject.put(MSG_CONTENT, "" + msg.getContent());

				break;
			case TYPE_PHOTO:
				jsonObject.put(BIZ, "" + msg.getBiz());
				jsonObject.put(MSG_TYPE, msg.getType());
				jsonObject.put(DATE, msg.getDate());
				jsonObject.put(PHOTO_ID, msg.getPhotoId());
				jsonObject.put(URL, "" + msg.getUrl());
				jsonObject.put(PHOTO_WIDTH, msg.getPhotoWidth());
				jsonObject.put(PHOTO_HEIGHT, msg.getPhotoHeight());
				// Size goes out for photo and audio messages only; text messages never carry it.
				jsonObject.put(SIZE, msg.getSize());
				
				break;
			case TYPE_AUDIO:
				jsonObject.put(BIZ, "" + msg.getBiz());
				jsonObject.put(MSG_TYPE, msg.getType());
				jsonObject.put(DATE, msg.getDate());
				jsonObject.put(AUDIO_ID, msg.getAudioId());
				jsonObject.put(URL, "" + msg.getUrl());
				jsonObject.put(AUDIO_DURATION, msg.getAudioDuration());
				jsonObject.put(SIZE, msg.getSize());
				
				break;

			}
			flag = jsonObject.toString();
			Log.d("msg json", "" + flag);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable ignored) {

		}
		// Also "" when msg is null: the NullPointerException from msg.getType() is caught by the
		// Throwable catch.
		return flag;
	}

	public void setAudioDur(double dur) {
		this.audioDuration = dur;
	}

	public void setType(int pType) {
		this.type = pType;
	}

	public double getAudioDuration() {
		return audioDuration;
	}

	public int getType() {
		return type;
	}

	public String getBiz() {
		return biz;
	}

	public void setBiz(String biz) {
		this.biz = biz;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(int photoHeight2) {
		photoHeight = photoHeight2;

	}

	public int getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(int photoWidth2) {
		photoWidth = photoWidth2;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Used for both photo and audio URLs, despite the parameter name.
	 */
	public void setUrl(String audioUrl) {
		this.url = audioUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size2) {
		size = size2;
	}

		
}
