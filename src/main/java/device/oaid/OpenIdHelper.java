/*
 * Reports whether an OAID can be read, and fetches it, both through the shared OpenIdManager
 * instance. isSupported needs no caller context because it reaches the running application by
 * reflection.
 */
package device.oaid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class OpenIdHelper {
    /**
     * Caches the reflected ActivityThread.currentApplication method, so only the first isSupported
     * call pays for Class.forName and getMethod.
     */
    public static Method currentApplicationMethod = null;

    public static final boolean isSupported() {
        Context context;
        try {
            if (currentApplicationMethod == null) {
                Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                currentApplicationMethod = method;
                method.setAccessible(true);
            }
            // The method is static, so it is invoked with a null receiver. Any reflection failure
            // is logged and treated as having no context, so isSupported returns false instead of
            // throwing.
            context = (Context) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
            context = null;
        }
        if (context == null) {
            return false;
        }
        return OpenIdManager.getInstance().isSupported(context, false);
    }

    public static String getOaid(Context context) {
        OpenIdManager manager = OpenIdManager.getInstance();
        // Passes the application context rather than the caller's, together with the id type the
        // manager holds.
        return manager.getId(context.getApplicationContext(), manager.idType);
    }
}
