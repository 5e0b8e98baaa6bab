package com.ixsatra.sports.database;

/**
 * 私人消息的列实体
 */
public class PrivmsgDetailColumns {
    /** 聊天的主键*/
    public static final String KEY_ID = "keyid";
    /** 发送者的用户id*/
    public static final String USER_ID = "userid";
    /** 发送的id  指向用户id */
    public static final String SEND_ID = "sendid";
    /** 发送请求ID */
    public static final String SREQID = "sreqid";
    /** 目标标识的id*/
    public static final String TARGET_ID = "targetid"; 
    /** 行动类型*/
    public static final String ACTION_TYPE = "actiontype";
    /** 发送内容*/
    public static final String CONTENT = "content";
    /** 时间*/
    public static final String TIME = "time";
    /** 发送状态*/
    public static final String SEND_STATUS = "status";
    /** 来自用户id*/
    public static final String FROM_USER_ID = "fromUserId";
    
    /** 语音ID*/
    public static final String AUDIO_ID = "audioid";
    /** 语音时长*/
    public static final String AUDIO_DUR = "audiodur";
    /** 图片ID*/
    public static final String PHOTO_ID = "photoid";
    /** 大小*/
    public static final String SIZE = "size";
    /** 资源的路径*/
    public static final String URL = "url";
    /** 消息的类型*/
    public static final String MSG_TYPE = "msg_type";

}
