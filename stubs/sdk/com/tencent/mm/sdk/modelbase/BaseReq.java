// Stand-in for the WeChat SDK (not the vendor's code).
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also declares getType and checkArgs; this stub has neither.
 */
public abstract class BaseReq {
	public String transaction;
}
