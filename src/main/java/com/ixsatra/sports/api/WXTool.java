/*
 * Builds share requests for IWXAPI: plain text through the static api that init registers, and
 * web-page links with an optional JPEG thumbnail through a fresh api created on each call.
 * getInstance returns a lazily created single instance. init must run before shareToWeixin, which
 * uses the static api, while sendReq does not depend on init. compressThumbnail draws a square
 * crop of the bitmap into a 200x200 RGB_565 bitmap. It then re-encodes that bitmap as JPEG at
 * falling quality until the result is 32768 bytes or less.
 */
package com.ixsatra.sports.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXTool
{
  /**
   * Same text the four-argument sendReq passes as its default content.
   */
  public static final String TEXT = "环球资源，朋友无限，人脉圈子，开启惊喜！";
  private static IWXAPI api;
  private static WXTool instance = null;
  public static boolean IS_SHARE_SUCCESS = false;

  public static WXTool getInstance()
  {
    if (instance == null)
      instance = new WXTool();

    return instance;
  }

  public void init(Context context)
  {
    // Each call replaces the static api, so the last context passed wins.
    api = WXAPIFactory.createWXAPI(context, "");
    api.registerApp("");
  }

  public void shareToWeixin(String text)
  {
    WXTextObject textObject = new WXTextObject();
    textObject.text = text;
    WXMediaMessage mediaMessage = new WXMediaMessage();
    mediaMessage.mediaObject = textObject;
    mediaMessage.description = text;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "text";
    req.message = mediaMessage;
    req.scene = 0;
    api.sendReq(req);
  }

  /**
   * Delegates with scene 0 and the fixed default text.
   */
  public void sendReq(Context context, String title, String url, Bitmap bitmap)
  {
    sendReq(context, title, url, bitmap, 0, "环球资源，朋友无限，人脉圈子，开启惊喜！");
  }

  public void sendReq(Context context, String title, String url, Bitmap bitmap, int scene, String content)
  {
    WXWebpageObject webpageObject = new WXWebpageObject();
    webpageObject.webpageUrl = url;
    WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
    mediaMessage.title = title;
    // A null or empty content falls back to the title, so the description is empty only if the
    // title is.
    if (TextUtils.isEmpty(content))
      content = title;
    mediaMessage.description = content;
    if (bitmap != null)
      mediaMessage.thumbData = compressThumbnail(bitmap, false);
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // A time-based transaction string gives each request its own identifier at millisecond
    // resolution.
    req.transaction = ""+System.currentTimeMillis();
    req.message = mediaMessage;
    req.scene = scene;
    IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "", true);
    wxApi.sendReq(req);
  }

  private static byte[] compressThumbnail(Bitmap source, boolean recycleSource)
  {
    Bitmap thumbBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
    byte[] data;
    if (thumbBitmap == null)
      return null;
    Canvas canvas = new Canvas(thumbBitmap);
    if (source != null)
    {
      int i;
      int j;
      // crop a square of the shorter side from the top-left corner
      if (source.getHeight() > source.getWidth())
      {
        // For example, a 300x500 source is taller than wide, so i = j = 300 and its top-left
        // 300x300 area is scaled down to 200x200.
        i = source.getWidth();
        j = source.getWidth();
      }
      else
      {
        i = source.getHeight();
        j = source.getHeight();
      }
      // On success the loop runs once and returns; it repeats only if closing the stream throws,
      // and then it redraws with a square sized from the height.
      while (true)
      {
        canvas.drawBitmap(source, new Rect(0, 0, i, j), new Rect(0, 0, 200, 200), null);
        if ((recycleSource) && (source != null))
          source.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (thumbBitmap != null)
        {
          thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
          int quality = 100;
          // lower the quality until the thumbnail fits in 32 KB
          while (output.toByteArray().length > 32768)
          {
            quality -= 20;
            output.reset();
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
          }
          // The thumbnail is recycled only after its encoded bytes are in output; data is copied
          // out before the stream closes.
          thumbBitmap.recycle();
        }
        data = output.toByteArray();
        try
        {
          output.close();
          if ((recycleSource) && (source != null))
            source.recycle();
          return data;
        }
        catch (Exception exception)
        {
          if (source != null)
          {
            i = source.getHeight();
            j = source.getHeight();
          }
        }
      }
    }
    return null;
  }
}
