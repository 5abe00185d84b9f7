/*
 * Wraps a push SDK notification message, with toString delegating to the wrapped object.
 */
package app.push.model;

import cn.jpush.android.api.NotificationMessage;

public class NotificationMessageWrapper {

	private NotificationMessage notificationMessage;

	public NotificationMessageWrapper(final NotificationMessage notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	/**
	 * Null input yields null rather than a wrapper, so callers must check the result before
	 * calling toString.
	 */
	public static NotificationMessageWrapper wrap(final NotificationMessage notificationMessage) {
		if (notificationMessage == null)
			return null;
		return new NotificationMessageWrapper(notificationMessage);
	}

	@Override
	public String toString() {
		return notificationMessage.toString();
	}

}
