// Stand-in for the WeChat SDK (not the vendor's code).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Empty here; the SDK's IMediaObject declares serialize, unserialize, type and checkArgs.
	 */
	public interface IMediaObject {
	}
}
