// Stand-in for the app's backend (not the real service): one API request, its parameters coerced.
package backend;

import org.json.JSONObject;

/** Path (without /v1), the body's parameters, the token and the caller's user id (null without a valid token). */
final class Req {

	final String path;
	final JSONObject p;
	final String token;
	final String uid;

	Req(String path, JSONObject p, String token) {
		this.path = path;
		this.p = p;
		this.token = token;
		this.uid = token == null ? null : Store.tokens.get(token);
	}

	/** The value as text; "" when missing or JSON null. */
	String s(String key) {
		return p.isNull(key) ? "" : p.optString(key).trim();
	}

	/** The value as an int, numbers or numeric strings alike; 0 when missing. */
	int i(String key) {
		return i(key, 0);
	}

	int i(String key, int fallback) {
		return p.isNull(key) || s(key).length() == 0 ? fallback : (int) p.optDouble(key, fallback);
	}

	boolean has(String key) {
		return !p.isNull(key) && s(key).length() > 0;
	}
}
