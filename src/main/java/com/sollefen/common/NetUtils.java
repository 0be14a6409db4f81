/*
 * Builds request URLs from parameter maps and runs text and image requests through GalHttpRequest,
 * either blocking or with callbacks. Cache files live in the app cache directory, named by a
 * prefix plus the MD5 of the full URL. Text failures go through failed(), which logs, posts a
 * message to MainService.handler and returns the cached copy or "".
 */
package com.sollefen.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadImageCallBack;
import com.galhttprequest.GalHttpRequest.GalHttpLoadTextCallBack;
import com.sollefen.greentea.service.MainService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Map.Entry;

// 网络请求：postParam 不为空时 POST（表单），否则 GET（getParam 作查询串）；useCache 为 true 时 GET 的结果存入磁盘缓存，仅在网络失败时使用
public class NetUtils {

	public static void asynStringFromUri(String url, Context ctx, GalHttpLoadTextCallBack cb,
			Map<String, Object> getParam, Map<String, Object> postParam, String label) {
		// This overload turns caching on; it still applies only when postParam is null.
		asynStringFromUri(url, ctx, cb, getParam, postParam, label, true);
	}

	public static void asynStringFromUri(String url, Context ctx, final GalHttpLoadTextCallBack cb,
			Map<String, Object> getParam, Map<String, Object> postParam, final String label, boolean useCache) {
		String fullUrl = fullUrl(url, getParam);
		// The cache key includes the GET query, so one path with different parameters gets
		// separate files; POST requests never get a cache file.
		final File cache = useCache && postParam == null ? cacheFile(ctx, "txt_", fullUrl) : null;
		GalHttpRequest.loadText(fullUrl, query(postParam), cache, new GalHttpLoadTextCallBack() {
			public void textLoaded(String text) {
				// A null text means the load failed; the callback then gets the cached copy or "",
				// so it never receives null.
				cb.textLoaded(text != null ? text : failed(cache, label));
			}
		});
	}

	public static String synStringFromUri(String url, Context ctx, Map<String, Object> getParam,
			Map<String, Object> postParam, String label) {
		return synStringFromUri(url, ctx, getParam, postParam, label, true);
	}

	public static String synStringFromUri(String url, Context ctx, Map<String, Object> getParam,
			Map<String, Object> postParam, String label, boolean useCache) {
		String fullUrl = fullUrl(url, getParam);
		File cache = useCache && postParam == null ? cacheFile(ctx, "txt_", fullUrl) : null;
		try {
			return GalHttpRequest.requestText(fullUrl, query(postParam), cache);
		} catch (IOException e) {
			// The fallback matches the asynchronous path: cached text if there is a file,
			// otherwise "".
			return failed(cache, label);
		}
	}

	// 回调只在取得图片时调用（主线程），每次都是新的 Bitmap
	public static void asynBitMapFromUri(String url, Context ctx, final GalHttpLoadImageCallBack cb,
			Map<String, Object> getParam, Map<String, Object> postParam, final String label) {
		String fullUrl = fullUrl(url, getParam);
		// Unlike text, images are always given a cache file keyed by URL, whether or not postParam
		// is set.
		GalHttpRequest.loadImage(fullUrl, query(postParam), cacheFile(ctx, "img_", fullUrl), new GalHttpLoadImageCallBack() {
			public void imageLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					cb.imageLoaded(bitmap);
				} else {
					// On failure the caller's callback is not invoked at all; only a log line is
					// written.
					LogUtils.log(label + "失败");
				}
			}
		});
	}

	public static Bitmap synBitMapFromUri(String url, Context ctx, Map<String, Object> getParam,
			Map<String, Object> postParam, String label) {
		String fullUrl = fullUrl(url, getParam);
		try {
			return GalHttpRequest.requestImage(fullUrl, query(postParam), cacheFile(ctx, "img_", fullUrl), false);
		} catch (IOException e) {
			LogUtils.log(label + "失败");
			return null;
		}
	}

	public static Bitmap getBitmapFromCacheWithoutNet(String url, Context ctx, String label) {
		// Uses the file the loaders would use for this URL with no GET parameters, so only a
		// request made without getParam shares it; nothing is fetched.
		File f = cacheFile(ctx, "img_", fullUrl(url, null));
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	private static String failed(File cache, String label) {
		LogUtils.log(label + "失败");
		// Every failure posts message 10000 with the label text to MainService.handler, even when
		// a cached copy is returned afterwards.
		MainService.handler.obtainMessage(10000, label + "失败，请检查网络").sendToTarget();
		if (cache != null && cache.isFile()) {
			try {
				// The cached bytes are read back as UTF-8; a read error is logged and falls
				// through to "".
				return new String(GalHttpRequest.readFile(cache), StandardCharsets.UTF_8);
			} catch (IOException e) {
				LogUtils.log(e.toString());
			}
		}
		return "";
	}

	private static String fullUrl(String url, Map<String, Object> getParam) {
		String full = StringUtils.parseString(url);
		if (getParam != null && !getParam.isEmpty()) {
			// Appends with "&" when the URL already has a query, e.g. "a?x=1" with {y=2} gives
			// "a?x=1&y=2".
			full += (full.contains("?") ? "&" : "?") + query(getParam);
		}
		return full;
	}

	private static File cacheFile(Context ctx, String prefix, String url) {
		// The "txt_" and "img_" prefixes keep text and image entries for the same URL in separate
		// files.
		return new File(ctx.getCacheDir(), prefix + Encryption.MD5(String.valueOf(url)));
	}

	// key=value&...，值用 String.valueOf 后按 UTF-8 编码；null 表示没有参数
	static String query(Map<String, Object> params) {
		// An empty map returns "" rather than null. Because only a null postParam enables caching,
		// an empty post map still turns the cache off.
		if (params == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs follow the map's iteration order. A null value is encoded as "null", and
				// URLEncoder's form encoding turns spaces into "+".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java guarantees the UTF-8 charset, so this branch only wraps the checked exception.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
