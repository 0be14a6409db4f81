/*
 * Writes debug-level messages under the tag "GreenTea", only in debug builds; String.valueOf turns
 * a null message into "null".
 */
package com.sollefen.common;

import android.util.Log;

import com.sollefen.greentea.vanke.BuildConfig;

public class LogUtils {
	public static void log(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("GreenTea", String.valueOf(msg));
		}
	}
}
