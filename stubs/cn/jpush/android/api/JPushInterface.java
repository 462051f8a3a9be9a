/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api), which no registry here
 * serves. There is no push server behind it: init does nothing, and setAliasAndTags answers its
 * callback at once with result 0, the service's code for success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}
}
