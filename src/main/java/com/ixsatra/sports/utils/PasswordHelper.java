/*
 * Turns a parameter map into a deterministic digest string, so the same pairs always give the same
 * result whatever order the map holds them in.
 */
package com.ixsatra.sports.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * XMPP 登录密码：参数按键排序，拼成 k=v&k=v 后取 MD5（小写十六进制）
 */
public class PasswordHelper {

	public static String buildPassword(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		// The TreeMap orders keys in natural String order, so {b=2, a=1} becomes "a=1&b=2". The
		// "&" goes only between pairs.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
