/*
 * Holds one private chat message in memory: text, time, sender, send status and, for media
 * messages, the audio or photo id, size and url. The constructors fill it either from plain values
 * or from a received MicroMessage, and each one fixes msgType. The audio constructor uses 3, the
 * photo one 2, and the text one keeps the default 1.
 */
package com.ixsatra.sports.database;

import com.ixsatra.sports.bean.MicroMessage;
import com.ixsatra.sports.bean.Player;
import com.ixsatra.sports.utils.StringUtils;

/**
 * 私聊消息实体
 */
public final class PrivMsgDetail {
	/**
	 * Status codes for sendStatus. Against the mask, 1 & 1 = 1 and 3 & 1 = 1 have the low bit set,
	 * while 0 & 1 = 0 does not.
	 */
	public static final int STATUS_SEND_OK = 0;
	public static final int STATUS_SEND_ERR = 1;
	public static final int STATUS_SEND_ERR_MASK = 1;//0001
	public static final int STATUS_SEND_ING = 3;//0011

	/** 主键*/
	private int keyId;
	/** 聊天内容*/
	private String content = "";
	/** 时间*/
	private String time = "";
	/** 发送状态*/
	private int sendStatus = 0;

	/** 行动类型*/
	private int actionType = 1;
	/** 消息类型*/
	private int msgType = 1;
	/** 发送人id 对应*/
	private String sendId = "";
	/** 请求id*/
	private String sreqId = "";
	/** 发送人id*/
	public String fromUserId = "";
	/** 个人信息*/
	public Player fromUserInfo = new Player();

	/** 语音ID*/
	private int audioId = 0;
	/** 语音时长*/
	private double audioDur = 0;
	/** 图片ID*/
	private int photoId = 0;
	/** 大小*/
	private long size=0L;
	/** URL路径*/
	private String url="";

	public PrivMsgDetail() {
		super();
	}

	/**
	 * audio 
	 * @param keyId
	 * @param audioId
	 * @param url
	 * @param size
	 * @param time
	 * @param actionType
	 */
	public PrivMsgDetail(int keyId, int audioId, String url, int size,
			String time, int actionType) {
		// The audio and photo constructors differ only in the type of size. An int argument such
		// as 1024 picks this one and a long such as 1024L picks the photo one; the int is widened
		// into the long field.
		super();
		this.keyId = keyId;
		this.audioId = audioId;
		this.url = url;
		this.size = size;
		this.time = time;
		this.actionType = actionType;
		this.msgType=3;
	}

	/**
	 * photo
	 * @param keyId
	 * @param photoId
	 * @param url
	 * @param size
	 * @param time
	 * @param actionType
	 */
	public PrivMsgDetail(int keyId, int photoId, String url, long size,
			String time, int actionType) {
		super();
		this.keyId = keyId;
		this.photoId = photoId;
		this.url = url;
		this.size = size;
		this.time = time;
		this.actionType = actionType;
		this.msgType=2;
	}

	/**
	 * 根据xmpp的消息实体初始化 
	 * @param msg 消息
	 */
	public PrivMsgDetail(MicroMessage msg) {
		// Copies the media fields as given. sendStatus becomes 0 for type 1 and 3 for every other
		// type, and keyId, sendId and sreqId stay at their defaults for the caller to set.
		fromUserId = msg.fromUserId;
		content = msg.getContent();
		// The date is turned into text with StringUtils.formatDate, so time holds a formatted
		// string.
		time = StringUtils.formatDate(msg.getDate());
		actionType = msg.getActionType();
		this.audioId = msg.getAudioId();
		this.audioDur = msg.getAudioDuration();
		this.url=msg.getUrl();
		this.size=msg.getSize();
		this.photoId = msg.getPhotoId();
		this.msgType = msg.getType();
		
		if(msg.getType()==1){
			sendStatus=0;
		}
		else
		{
			sendStatus=3;
		}
	}

	public PrivMsgDetail(String userId, String content, String timeStr, int actionType) {
		// msgType keeps its default of 1, and the media fields keep their zero or empty defaults.
		super();
		this.fromUserId = userId;
		this.content = content;
		this.time = timeStr;
		this.actionType = actionType;
	}

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int status) {
		this.sendStatus = status;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSreqId() {
		return sreqId;
	}

	public void setSreqId(String sreqId) {
		this.sreqId = sreqId;
	}

	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public double getAudioDur() {
		return audioDur;
	}

	public void setAudioDur(double audioDur) {
		this.audioDur = audioDur;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
