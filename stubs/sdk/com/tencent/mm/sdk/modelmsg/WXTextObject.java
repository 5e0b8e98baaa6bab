// Stand-in for the WeChat SDK (not the vendor's code).
package com.tencent.mm.sdk.modelmsg;

/**
 * The SDK also has a constructor taking the text; this stub does not.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
