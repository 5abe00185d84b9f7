/*
 * Wraps a push SDK message. The static wrap returns null for null input, otherwise a new wrapper,
 * and toString delegates to the wrapped message.
 */
package app.push.model;

import cn.jpush.android.api.JPushMessage;

public class JPushMessageWrapper {

	private JPushMessage jPushMessage;

	public JPushMessageWrapper(final JPushMessage jPushMessage) {
		this.jPushMessage = jPushMessage;
	}

	public static JPushMessageWrapper wrap(final JPushMessage jPushMessage) {
		if (jPushMessage == null)
			return null;
		return new JPushMessageWrapper(jPushMessage);
	}

	@Override
	public String toString() {
		return jPushMessage.toString();
	}

}
