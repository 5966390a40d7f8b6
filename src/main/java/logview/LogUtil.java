/*
 * Provides an init method that takes a Context and does nothing.
 */
package logview;

import android.content.Context;

public class LogUtil {
    public static void init(Context context) {
    }
}
