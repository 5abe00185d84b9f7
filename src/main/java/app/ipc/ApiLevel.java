/*
 * Reports whether the device runs API level 33 (Tiramisu) or newer.
 */
package app.ipc;

import android.os.Build;

abstract class ApiLevel {
  static boolean isAndroid13OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }
}
