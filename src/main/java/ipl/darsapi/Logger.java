/*
 * Wraps android.util.Log so debug, info and error lines are written only while the static DEBUG
 * flag is true, which starts false.
 */
package ipl.darsapi;

import android.util.Log;

public class Logger {
  public static boolean DEBUG;

  public static void d(String aTag, String aMsg) {
    if (DEBUG)
      Log.d(aTag, aMsg);
  }

  public static void i(String aTag, String aMsg) {
    if (DEBUG)
      Log.i(aTag, aMsg);
  }

  public static void e(String aTag, String aMsg) {
    if (DEBUG)
      Log.e(aTag, aMsg);
  }
}
