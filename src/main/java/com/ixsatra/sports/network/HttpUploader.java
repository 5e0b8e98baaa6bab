/*
 * Builds a multipart/form-data POST by hand on the connection from ApiResponse.open, using the
 * stored user token. It writes every text field first, then every file, then the closing boundary.
 * It closes the body before it reads the status, then returns the reply text or throws.
 */
package com.ixsatra.sports.network;

import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.utils.FileUtils;
import com.ixsatra.sports.utils.SharedPrefHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart (form-data) upload of text fields and files to an absolute URL; returns the reply body.
 */
public class HttpUploader {

	public static String upload(Map<String, String> textParams, Map<String, File> fileParams, String url, String fileSuffix)
			throws IOException {
		// A fresh random UUID is the boundary, so it is unlikely to appear inside a field value or
		// a file's bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = ApiResponse.open(url, NetConsts.CONNECT_METHOD_POST, "multipart/form-data; boundary=" + boundary,
				SharedPrefHelper.getUserToken());
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> e : textParams.entrySet()) {
				// Each text part is "--boundary", a Content-Disposition line, a blank line, then
				// the value, encoded as UTF-8.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n")
						.getBytes(NetConsts.UTF_8));
			}
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				// The part's filename is the map key plus the suffix, for example key "audio" with
				// suffix ".amr" gives "audio.amr". The file's own name is not used.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getKey()
						+ fileSuffix + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(NetConsts.UTF_8));
				// copy closes the FileInputStream once it has copied it.
				FileUtils.copy(new FileInputStream(e.getValue()), out);
				out.write("\r\n".getBytes(NetConsts.UTF_8));
			}
			// The trailing "--" ends the multipart body, and the server needs it to know no more
			// parts follow.
			out.write(("--" + boundary + "--\r\n").getBytes(NetConsts.UTF_8));
		} finally {
			out.close();
		}
		// The status is read only after the output stream is closed, because the request body must
		// be complete first.
		if (conn.getResponseCode() != 200) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		return ApiResponse.read(conn.getInputStream());
	}

	/**
	 * Does the same as upload under a second name.
	 */
	public static String uploadFiles(Map<String, String> textParams, Map<String, File> fileParams, String url, String fileSuffix)
			throws IOException {
		return upload(textParams, fileParams, url, fileSuffix);
	}
}
