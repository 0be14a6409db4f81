/*
 * Signs data with HMAC-SHA1 and posts form-encoded parameters to the medal service through
 * GalHttpRequest, returning the response text.
 */
package com.sollefen.common;

import android.util.Base64;

import com.galhttprequest.GalHttpRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// 勋章服务
public class MedalUtil {
	// HMAC-SHA1 签名，Base64.DEFAULT（结尾带换行）
	public static String sha1(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// Base64.DEFAULT inserts line breaks and ends with a newline, so the returned signature
		// has a trailing "\n".
		return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
	}

	public static String trigger_behavior(String url, Map<String, Object> params) throws Exception {
		return post(url, params);
	}

	public static String register_player(String url, Map<String, Object> params) throws Exception {
		return post(url, params);
	}

	private static String post(String url, Map<String, Object> params) throws IOException {
		// query turns the map into a key=value&… body; a null map gives null.
		String body = GalHttpRequest.requestText(url, NetUtils.query(params), null);
		// An empty body becomes an IOException, so callers get either non-empty text or an
		// exception.
		if (body.length() == 0) {
			throw new IOException("empty answer from " + url);
		}
		return body;
	}
}
