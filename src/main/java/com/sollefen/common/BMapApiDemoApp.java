/*
 * Application subclass that, on creation, publishes itself and the display metrics as static
 * fields and starts MainService. server() resolves a base URL from the "GreenTea" preferences,
 * with a built-in default for each key.
 */
package com.sollefen.common;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.sollefen.greentea.service.MainService;

public class BMapApiDemoApp extends Application {
	// 服务器地址设置（SharedPreferences "GreenTea"）的键
	public static final String SERVER_MAIN = "server_main", SERVER_CARD = "server_card", SERVER_MEDAL = "server_medal", SERVER_IMAGE = "server_image";
	public static BMapApiDemoApp app;
	public static DisplayMetrics displayMetrics;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		displayMetrics = getResources().getDisplayMetrics();
		startService(new Intent(this, MainService.class));
	}

	// 服务器地址，不带结尾的 "/"
	public static String server(String key) {
		String def;
		if (SERVER_MAIN.equals(key)) {
			def = "http://203.0.113.10:1988";
		} else if (SERVER_CARD.equals(key)) {
			def = "http://203.0.113.20:8084";
		} else if (SERVER_MEDAL.equals(key)) {
			def = "http://medal-api.example";
		} else {
			def = "http://203.0.113.1:1988";
		}
		// Before onCreate has run, app is null, so the default is returned without reading
		// preferences; any key other than the three named ones gets the last default.
		String s = app == null ? def : app.getSharedPreferences("GreenTea", MODE_PRIVATE).getString(key, def);
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}
}
