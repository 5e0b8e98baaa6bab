/*
 * Holds a context, token, app key, push id and message URL for subclasses that implement isValid,
 * execute and start, and turns server response text into listener callbacks. handleResponse parses
 * the text with MtopResponseHelper. When a() is true, the b() payload goes to parseMessageList,
 * which sends the entries of message_list to onMessage. Otherwise the d() code goes to v.c and
 * checkErrorCode, which may call onError.
 */
package com.umeng.message.proguard;

import android.content.Context;
import android.text.TextUtils;

import org.android.agoo.net.mtop.MtopResponseHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMessage {

	/**
	 * Volatile makes writes from one thread visible to reads on another; pushId lacks this.
	 */
	protected volatile Context context;
	protected volatile String token;
	protected volatile String appKey;
	protected String pushId;

	private volatile String messageUrl;
	private volatile MessageListener listener;

	protected AbsMessage(Context context, final MessageListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setToken(String token) {
		this.token = token;
	}

	protected String getToken() {
		return this.token;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	protected String getAppKey() {
		return this.appKey;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}

	public String getMessageUrl(){
		return messageUrl;
	}
	
	public abstract boolean isValid();

	public abstract void execute();

	public abstract void start();

	protected void notifyError(final String errorCode) {
			this.listener.onError(errorCode);
	}

	protected void handleResponse(String response) {
		// Note:parse MTOP response data
		try {
			org.android.agoo.net.mtop.f mtopResponse = MtopResponseHelper.parse(response);
			if (mtopResponse.a()) {
				String data = mtopResponse.b();
				// Step1:get message,notify callback
				parseMessageList(data);
			} else {
				// check errorCode
				if (!mtopResponse.a()) {
					v.c(context, mtopResponse.d());
					String errorCode = mtopResponse.d();

					checkErrorCode(errorCode);
				}
			}
		} catch (Throwable e) {
			// Reached by a failed parse or by a non-JSON exception thrown from the listener during
			// onMessage; the raw text goes to v.d, so nothing propagates to the caller.
			v.d(context, response);
			r.a("AbsMessage", "handlerMessage", e);
		}
	}

	/**
	 * Only ER_PARAM_DEVICE_TOKEN and ER_BIZ_NO_MULTIPLEX reach the listener, both as
	 * ERROR_DEVICETOKEN_NULL; every other code, listed or not, produces no callback.
	 */
	private void checkErrorCode(String errorCode) {
		if (TextUtils.equals(errorCode, "ER_PARAM_DEVICE_TOKEN")) {
			notifyError("ERROR_DEVICETOKEN_NULL");
		} else if (TextUtils.equals(errorCode, "ER_BIZ_NO_MULTIPLEX")) {
			notifyError("ERROR_DEVICETOKEN_NULL");
		} else if (TextUtils.equals(errorCode, "API_STOP_SERVICE")
				|| TextUtils.equals(errorCode, "ERRCODE_AUTH_REJECT")
				|| TextUtils.equals(errorCode, "ERRCODE_APP_ACCESS_API_FAIL")
				|| TextUtils.equals(errorCode, "ERR_SID_INVALID")
				|| TextUtils.equals(errorCode, "ER_PARAM")
				|| TextUtils.equals(errorCode, "FAIL")
				|| errorCode.endsWith("FAIL_SYS_PARAM")
				|| errorCode.endsWith("FAIL_SYS_SERVLET")) {
			// 客户端不做处理
		} else if (errorCode.endsWith("FAIL_SYS_HSF")) {
			// HSF错误,客户端不做处理
		}
	}

	/**
	 * Entries are sent in array order. A non-object entry throws JSONException and stops delivery
	 * of later entries, after earlier ones were already sent. Five or more entries also trigger
	 * v.e(context) first.
	 */
	private void parseMessageList(String response) {
		try {
			JSONArray jsonArray = new JSONObject(response)
					.getJSONArray("message_list");
			int len = jsonArray.length();
			if (len >= 5) {
				v.e(context);
			}
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					String msg = jsonObject.toString();
					if (!TextUtils.isEmpty(msg)) {
						this.listener.onMessage(msg);
					}
				}
			}
		} catch (JSONException e) {
			v.d(context, response);
			r.b("AbsMessage", "handlerMessage1", e);
		}
	}

}
