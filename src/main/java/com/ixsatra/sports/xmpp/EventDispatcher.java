/*
 * Shares one XmppListener across the xmpp code through a lazily created single instance.
 * getListener returns null until setListener is called.
 */
package com.ixsatra.sports.xmpp;

/** 
 * 监听器的分发类 
 */
public class EventDispatcher {
	private static EventDispatcher instance = null;

	// 消息的监听器  		
	private XmppListener listener = null;  
	
	
	/**
	 * 获取消息的监听器
	 * @return
	 */
	public XmppListener getListener() {
		return listener;
	}

	/**
	 * 设置消息的监听器
	 * @param listener
	 */
	public void setListener(XmppListener listener) {
		this.listener = listener;
	}
	
	private EventDispatcher() {}
	
	public static EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}
}
