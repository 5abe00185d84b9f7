/*
 * Wraps a push SDK custom message and exposes its content type, extra and message fields through
 * getters, with toString delegating to it.
 */
package app.push.model;

import cn.jpush.android.api.CustomMessage;

public class CustomMessageWrapper {

	private CustomMessage customMessage;

	public CustomMessageWrapper(final CustomMessage customMessage) {
		this.customMessage = customMessage;
	}

	/**
	 * Gives null rather than a wrapper for null input, so getters on its results never hit a null
	 * message.
	 */
	public static CustomMessageWrapper wrap(final CustomMessage customMessage) {
		if (customMessage == null)
			return null;
		return new CustomMessageWrapper(customMessage);
	}

	public String getContentType() {
		return customMessage.contentType;
	}

	public String getExtra() {
		return customMessage.extra;
	}

	public String getMessage() {
		return customMessage.message;
	}

	@Override
	public String toString() {
		return customMessage.toString();
	}

}
