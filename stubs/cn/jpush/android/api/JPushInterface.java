// Stand-in for the JPush push SDK's JPushInterface (plain stand-in: the push server can't be had).
// It keeps the alias it was given and sends nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static String alias;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, while the real JPush init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
