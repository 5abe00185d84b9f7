/*
 * Wraps a push SDK command message. The static wrap turns null into null, and toString delegates
 * to the wrapped message.
 */
package app.push.model;

import cn.jpush.android.api.CmdMessage;

public class CmdMessageWrapper {

	private CmdMessage cmdMessage;

	public CmdMessageWrapper(final CmdMessage cmdMessage) {
		this.cmdMessage = cmdMessage;
	}

	public static CmdMessageWrapper wrap(final CmdMessage cmdMessage) {
		if (cmdMessage == null)
			return null;
		return new CmdMessageWrapper(cmdMessage);
	}

	@Override
	public String toString() {
		return cmdMessage.toString();
	}
}
