/*
 * Routes debug messages to Log.d only while the static enabled flag, initially false, is set.
 */
package app.fendetro;

import android.util.Log;

public abstract class DebugLog {

    public static boolean enabled = false;


    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
