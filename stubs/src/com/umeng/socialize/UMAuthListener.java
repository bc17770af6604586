/* Stand-in for Umeng's sign-in listener. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Has no onError callback, unlike Umeng's UMAuthListener.
 */
public interface UMAuthListener {

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onCancel(SHARE_MEDIA platform, int action);
}
