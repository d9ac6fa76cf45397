/*
 * Writes a message to the Android log at info level under the given tag.
 */
package fly.fish.tools;

import android.util.Log;

public class MLog {
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
