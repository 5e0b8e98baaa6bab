package com.ixsatra.sports.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;

/**
 * @ClassName: UrlClickableSpan
 * @Description: 链接，点击监听器的实现类;
 */
public class UrlClickableSpan extends ClickableSpan {
	
	private String url;
	private Context context;

	UrlClickableSpan(String url, Context context) {
		this.url = url;
		this.context = context;
	}
	
	@Override  
    public void onClick(View widget) {
		if(!StringUtils.isEmpty(url)){
			if (url.startsWith("http") || url.startsWith("www")) {
				if(url.startsWith("www"))
					url = "http://" + url;
				Bundle bundle = new Bundle(); 
				bundle.putString("url", url);
				UIHelper.startActivity(WebViewActivity.class, bundle, 0);
			}
			if(StringUtils.isPhoneNumberValid(url)){
				callPhone(url);
			}
		}
    }

	/**
	*
	* @Title: callPhone
	* @Description: 打电话的具体实现
	* @param telNumber 待拨打的电话号码;
	*/
	private void callPhone(String telNumber){
		if (StringUtils.isEmpty(telNumber)){
			Toast.makeText(context, "电话号码为空！", Toast.LENGTH_SHORT).show();
		} else{
			// ACTION_CALL places the call directly with the given number rather than opening the
			// dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
			context.startActivity(intent);
		}
	}
}
