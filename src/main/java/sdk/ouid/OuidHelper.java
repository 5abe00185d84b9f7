/*
 * Gates OUID queries on a one-time init. init stores the provider implementation's support answer
 * in shared BridgeResponse flags, and the other two calls throw until it has run.
 */
package sdk.ouid;

import android.content.Context;

import identity.AppManager;
import identity.BridgeResponse;

public abstract class OuidHelper {

	public static boolean isSupported() {
		if (!BridgeResponse.initialized) {
			throw new RuntimeException("SDK Need Init First!");
		}
		return BridgeResponse.supported;
	}

	public static String getOuid(Context context) {
		if (!BridgeResponse.initialized) {
			throw new RuntimeException("SDK Need Init First!");
		}
		return AppManager.Provider.impl.getId(context.getApplicationContext(), "OUID");
	}

	public static void init(Context context) {
		// Support is stored before initialized is set, so a passed check always sees the stored
		// answer.
		BridgeResponse.supported = AppManager.Provider.impl.isSupported(context.getApplicationContext());
		BridgeResponse.initialized = true;
	}

}
