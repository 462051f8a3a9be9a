/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api), which no registry here
 * serves: the callback that setAliasAndTags answers.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int result, String alias, Set<String> tags);
}
