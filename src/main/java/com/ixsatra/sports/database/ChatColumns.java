/*
 * Names the columns of the chat table as string constants. ChatTable uses them to build
 * ContentValues and selections and to read cursors, so a column renamed here changes what every
 * query and insert addresses.
 */
package com.ixsatra.sports.database;

/**
 * 聊天的列实体
 */
public class ChatColumns {
    /** 聊天的主键*/
    public static final String KEY_ID = "keyid";
    /** 聊天的用户ID*/
    public static final String USER_ID = "userid";
    /** 聊天的类型*/
    public static final String TYPE = "type";
    /** 目标标识*/
    public static final String TARGET_ID = "targetid";
    public static final String CREATE_TIME = "createTime";
    /** 聊天的最近的时间*/
    public static final String LAST_TIME = "lastTime";
    /** 聊天的内容*/
    public static final String LAST_TEXT = "lastText";
    /** 聊天的最近的用户id*/
    public static final String LAST_USER_ID = "lastUserId";
    /** 聊天的最近的用户名字*/
    public static final String LAST_USERNAME = "lastUserName";
    /** 聊天的Url*/
    public static final String LOGO_URL = "logoUrl";
    
    /**
     * Display name of the chat; ChatTable maps it to and from the bean's chat name.
     */
    public static final String CHAT_NAME = "chatName";
    public static final String POSITION = "position";  
    public static final String COMPANY = "company";  
    public static final String STATUS = "status";
    public static final String USER_COUNT = "userCount";
    /** 聊天的未读数量 */
    public static final String UNREAD_COUNT = "unreadCount";

}
