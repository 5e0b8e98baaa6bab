/*
 * Holds one JSON-over-HTTP request and, after it runs, its outcome. send builds the URL and the
 * JSON body, then calls start. start reads the saved login token on the calling thread and runs
 * transfer on a daemon thread. transfer opens the connection through open, writes the body and,
 * for HTTP 200, parses the reply through read into code, message and data. Whether transfer
 * succeeds or throws, the same object goes to the handler, so the receiver should check getError
 * and getHttpStatus before reading code or data.
 */
package com.ixsatra.sports.network;

import android.os.Handler;
import android.text.TextUtils;

import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.utils.FileUtils;
import com.ixsatra.sports.utils.SharedPrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * One API request: the map is posted as JSON on a worker thread, and the reply
 * {"code","message","data"} comes back to the handler as message 3 with this object.
 */
public class ApiResponse {
	private int requestType;
	protected String url = "";
	protected String method = NetConsts.CONNECT_METHOD_POST;
	private String body = "";
	protected String token;
	protected int httpStatus;
	private Exception error;
	protected String code = "";
	private String message = "";
	private JSONObject jsonData;
	private HashMap<String, ?> params;

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void send(Handler handler, String path, HashMap<String, ?> params, String method, String format) {
		this.url = NetConsts.SERVER + path;
		this.method = method;
		this.params = params;
		// Each map entry becomes a top-level field of the JSON body.
		this.body = new JSONObject(params).toString();
		start(handler);
	}

	/** 在后台线程执行请求，结果（包括失败）总是发回 handler；令牌在调用时读取 */
	protected void start(final Handler handler) {
		token = SharedPrefHelper.getUserToken();
		Thread worker = new Thread() {
			public void run() {
				try {
					transfer();
				} catch (Exception e) {
					// After an exception, code, message and jsonData keep whatever values they had
					// before the failing step.
					error = e;
				}
				handler.obtainMessage(NetConsts.RESPONSE_SUCCESS, ApiResponse.this).sendToTarget();
			}
		};
		// Daemon, so a request still in flight does not keep the process from exiting.
		worker.setDaemon(true);
		worker.start();
	}

	protected void transfer() throws IOException, JSONException {
		HttpURLConnection conn = open(url, method, "application/json; charset=utf-8", token);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes(NetConsts.UTF_8));
		out.close();
		httpStatus = conn.getResponseCode();
		// Any status other than 200 leaves code, message and jsonData untouched; only httpStatus
		// shows what happened.
		if (httpStatus == 200) {
			// A body that is not JSON throws JSONException here, and start records it as the
			// error.
			JSONObject reply = new JSONObject(read(conn.getInputStream()));
			code = reply.optString("code");
			message = reply.optString("message");
			// jsonData is null when the reply has no object under data.
			jsonData = reply.optJSONObject("data");
		}
	}

	/** 打开连接，带上超时和登录令牌 */
	static HttpURLConnection open(String url, String method, String contentType, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(NetConsts.CONNECT_TIMEOUT);
		conn.setReadTimeout(NetConsts.READ_TIMEOUT);
		conn.setRequestMethod(method);
		// The token header is left out when the token is null or empty, so a logged-out request
		// carries no token.
		if (!TextUtils.isEmpty(token)) {
			conn.setRequestProperty(NetConsts.TOKEN, token);
		}
		// Output is enabled only when a content type is given, so a caller passing null cannot
		// write a body.
		if (contentType != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole stream is buffered in memory, then decoded as UTF-8.
		FileUtils.copy(in, out);
		return out.toString(NetConsts.UTF_8);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public Exception getError() {
		return error;
	}

	public String getUrl() {
		return url;
	}

	/** 请求时发送的参数 */
	public HashMap<String, ?> getParams() {
		return params;
	}

	public void process() {
	}

	public int getRequestType() {
		return requestType;
	}

	/**
	 * This getter and those below it through getTaskId all return requestType unchanged.
	 */
	public int getRequestCode() {
		return getRequestType();
	}

	public int getRequestId() {
		return getRequestType();
	}

	public int getActionId() {
		return getRequestType();
	}

	public int getRequestTag() {
		return getRequestType();
	}

	public int getCommand() {
		return getRequestType();
	}

	public int getOperation() {
		return getRequestType();
	}

	public int getFunctionId() {
		return getRequestType();
	}

	public int getStatusCode() {
		return getRequestType();
	}

	public int getApiCode() {
		return getRequestType();
	}

	public int getRespId() {
		return getRequestType();
	}

	public int getTaskId() {
		return getRequestType();
	}

	public JSONObject getJsonData() {
		return jsonData;
	}

	/**
	 * This getter and those below it through getResult all return the same jsonData.
	 */
	public JSONObject getData() {
		return getJsonData();
	}

	public JSONObject getResponseJson() {
		return getJsonData();
	}

	public JSONObject getJsonResult() {
		return getJsonData();
	}

	public JSONObject getJson() {
		return getJsonData();
	}

	public JSONObject getJsonObject() {
		return getJsonData();
	}

	public JSONObject getResultJson() {
		return getJsonData();
	}

	public JSONObject getResponseData() {
		return getJsonData();
	}

	public JSONObject getResult() {
		return getJsonData();
	}
}
