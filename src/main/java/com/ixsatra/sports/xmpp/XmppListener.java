package com.ixsatra.sports.xmpp;

public interface XmppListener {

	/**
	 * 通知数字的改变
	 * 
	 * @param type 类型
	 * @param count 改变的数量 
	 */
	void notifyCountChange(String type, int count, int arg);
	
	/**
	 * xmpp冲突
	 */
	void xmppConflict();
}
