/*
 * Receives AbsMessage callbacks: mapped error codes, and each message as JSON text.
 */
package com.umeng.message.proguard;

public interface MessageListener {

	public abstract void onError(String errorCode);

	public abstract void onMessage(String msg);

}
