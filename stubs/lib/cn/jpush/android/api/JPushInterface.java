// Stand-in for the JPush push service (no Android SDK of it is served): JPush's intent constants, and the
// push state (stopped, alias, tags) kept in static fields so it can be observed; no network.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static boolean stopped;
	public static String alias;
	public static Set<String> tags;

	public static void resumePush(Context context) {
		stopped = false;
		Log.d("JPushInterface", "resumePush");
	}

	public static void stopPush(Context context) {
		stopped = true;
		Log.d("JPushInterface", "stopPush");
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags == null ? null : new HashSet<String>(tags);
		Log.d("JPushInterface", "setAliasAndTags " + alias + " " + tags);
	}
}
