/*
 * Chat is a serializable conversation summary holding a type code, a target id, a display name,
 * counts and the last message. The type codes double as indexes into PUSH_ACTIONS, so getAction
 * turns a type into the action string paired with it. parse fills a Chat from a JSON object whose
 * target comes from its groupId key, and takes chatId from AutoIncrementIDFactory instead of from
 * the JSON.
 */
package com.ixsatra.sports.bean;

import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.utils.AutoIncrementIDFactory;

import java.io.Serializable;

import org.json.JSONObject;

public class Chat implements Serializable{

	/**
	 * The values run from 0 to 15 with no gaps, and each must match the position of its action
	 * string in PUSH_ACTIONS.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_RECEIVED = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_EXCHANGE_REQ = 3;   //交换名片请求
	public static final int TYPE_EXCHANGE_ACCEPTED = 4;//交换名片确认
	public static final int TYPE_CARD_ANALYSIS_END = 5;//名片分析完成
	public static final int TYPE_HEADURL_UPDATE = 6;//头像更新
	public static final int TYPE_QUIT_WEB = 7;//退出浏览器
	public static final int TYPE_EXCHANGE_REQ_AGENT = 8;        //交换名片请求（代理）
	public static final int TYPE_TO_MY_CARD = 9;//跳转到名片管理中心
	public static final int TYPE_TO_VIP_INTRODUCTION = 10;//跳转到VIP介绍
	public static final int TYPE_TO_IDENIFY_CODE = 11;//验证
	public static final int TYPE_NOTICE_IDENIFY = 12;//验证通知
	public static final int TYPE_SEND_MSG = 13;//PC版推送消息
	public static final int TYPE_TO_PC_MANAGER= 14;//PC版名片管理
	public static final int TYPE_TO_RECOMMENDED_FRIENDS = 15;//推荐对话

	/**
	 * Delivery state; every new Chat starts as STATUS_NOT_SENDED.
	 */
	public static final int STATUS_NOT_SENDED = 0;
	public static final int STATUS_SENDED = 1;
	public static final int STATUS_FRIEND = 2;
	
	/**
	 * Has sixteen entries indexed by the TYPE_ constants: index 0 "new" pairs with TYPE_NORMAL and
	 * index 1 "received" pairs with TYPE_RECEIVED. A new type needs its action appended at the
	 * matching index.
	 */
	public static final String[] PUSH_ACTIONS = new String[] {"new",
			"received","ACTION_PUSH_PHTOT","ACTION_PUSH_EXCHANGE_REQ","ACTION_EXCHANGE_ACCEPTED","ACTION_CARD_ANALYSIS",
			"ACTION_HEADURL_UPDATE","ACTION_QUIT_WEB","ACTION_PUSH_EXCHANGE_REQ_AGENT","TYPE_TO_MY_CARD","TYPE_TO_VIP_INTRODUCTION",
			"TYPE_TO_IDENIFY_CODE","TYPE_NOTICE_IDENIFY","ACTION_SEND_MSG","TYPE_TO_PC_MANAGER","TYPE_TO_RECOMMENDED_FRIENDS" };
	private int chatId;
	private int type;
	/**
	 * String fields start as empty strings, so a freshly built Chat has no null text fields.
	 */
	private String headUrl="";
	private String targetId="";
	private String chatName="";
	private String createTime="";
	private int userCount=0;
	private int unreadCount=0;
	private String lastUserId="";
	private String lastUserName="";
	private String lastText="";
	private String lastTime="";
	private String position="";
	private String company="";
	private int status = STATUS_NOT_SENDED;
	
	public Chat(){
		
	}
	/**
	 * Sets only type and target; chatId stays 0 and every other field keeps its default.
	 */
	public Chat(int type,String tId){
		this.type = type;
		this.targetId = tId;
		
	}
	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * Looks up the action by index, so a type outside 0 to 15 throws
	 * ArrayIndexOutOfBoundsException. Example: getAction(TYPE_RECEIVED) gives "received".
	 */
	public static String getAction(int type) {
		return PUSH_ACTIONS[type];
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getLastUserId() {
		return lastUserId;
	}

	public void setLastUserId(String lastUserId) {
		this.lastUserId = lastUserId;
	}

	public String getLastUserName() {
		return lastUserName;
	}

	public void setLastUserName(String lastUserName) {
		this.lastUserName = lastUserName;
	}

	public String getLastText() {
		return lastText;
	}

	public void setLastText(String lastText) {
		this.lastText = lastText;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPosition() {
		return position;
	}


	public void setPosition(String position) {
		this.position = position;
	}


	public String getCompany() {
		return company;
	}


	public void setCompany(String company) {
		this.company = company;
	}


	public String getCreateTime() {
		return createTime;
	}


	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Always returns a Chat, never null; for null input the result is a default Chat with chatId
	 * 0. type, status, position, company and unreadCount are not read from the JSON and keep their
	 * defaults.
	 */
	public static Chat parse(JSONObject jsonObj) {
		Chat info = new Chat();
		if( jsonObj != null){
			info.chatId = AutoIncrementIDFactory.getInstance(AppApplication.getInstance()).getID();
			// targetId is a String, and optString turns a numeric groupId such as 42 into "42".
			info.targetId = jsonObj.optString("groupId");
			info.chatName = jsonObj.optString("name");
			info.createTime = jsonObj.optString("time");
			info.userCount =  jsonObj.optInt("userCount");
			info.headUrl = jsonObj.optString("logoUrl");
			info.lastUserId = jsonObj.optString("lastUserId");
			info.lastText = jsonObj.optString("lastText");
			info.lastTime = jsonObj.optString("lastTime");
			info.lastUserName = jsonObj.optString("lastUserName");
			
		}
		return info;
	}

}
