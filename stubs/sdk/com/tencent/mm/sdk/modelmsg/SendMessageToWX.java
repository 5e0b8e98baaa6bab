// Stand-in for the WeChat SDK (not the vendor's code).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	/**
	 * Unlike the SDK's Req, no scene constants such as WXSceneSession or WXSceneTimeline are
	 * defined.
	 */
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;
	}
}
