/*
 * Downloads one URL straight to a local file on the request machinery inherited from ApiResponse.
 * send stores the target and starts the request, then transfer writes the body to disk and marks
 * success with code "1" only on HTTP 200.
 */
package com.ixsatra.sports.network;

import android.os.Handler;

import com.ixsatra.sports.database.PrivMsgDetail;
import com.ixsatra.sports.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Downloads a file (a chat audio) to a local path, keeping the message it belongs to.
 */
public class FileDownloadRequest extends ApiResponse {
	private PrivMsgDetail privMsgDetail;
	private String localPath;

	public void setPrivMsgDetail(PrivMsgDetail privMsgDetail) {
		this.privMsgDetail = privMsgDetail;
	}

	/** url 是完整地址，最后一个参数是本地保存路径 */
	@Override
	public void send(Handler handler, String url, HashMap<String, ?> params, String method, String localPath) {
		// These fields must be set before start, because transfer reads them when the request
		// runs.
		this.url = url;
		this.method = method;
		this.localPath = localPath;
		start(handler);
	}

	@Override
	protected void transfer() throws IOException {
		// Opened with no content type but with the inherited token.
		HttpURLConnection conn = open(url, method, null, token);
		httpStatus = conn.getResponseCode();
		// On any other status the local file is never created and code keeps whatever value it
		// already had.
		if (httpStatus == 200) {
			FileOutputStream out = new FileOutputStream(localPath);
			try {
				// copy closes the connection's input stream, and the finally block closes the
				// file.
				FileUtils.copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			code = "1";
		}
	}
}
