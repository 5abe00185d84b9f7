/*
 * Reports whether the app runs as an instant app, caching the answer per application context
 * behind one synchronized static method.
 */
package app.packages;

import android.content.Context;

import app.util.SdkVersions;

public abstract class InstantAppChecker {
	
	private static Boolean instantAppFlag;
	private static Context appContext;
	
	public synchronized static boolean isInstantApp(Context context) {
		Context contextX = context.getApplicationContext();
		if (appContext != null && instantAppFlag != null && appContext == contextX)
			return instantAppFlag;
		// Cleared first so that, if a lookup below throws, the cache check above fails and the
		// lookup runs again.
		instantAppFlag = null;
		if (SdkVersions.hasInstantAppApi()) {
			instantAppFlag = contextX.getPackageManager().isInstantApp();
		} else {
			try {
				// Without the platform API, finding the instant-apps runtime class counts as being
				// an instant app.
				context.getClassLoader()
						.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
				instantAppFlag = true;
			} catch (ClassNotFoundException e) {
				instantAppFlag = false;
			}
		}
		appContext = contextX;
		return instantAppFlag;
	}
	
}
