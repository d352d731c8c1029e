// Stand-in for the Piwik usage tracker SDK: records locally, sends nothing.
package k.d.a;

import android.content.Context;

/**
 * The SDK's per-application instance, making trackers.
 */
public class b {

    private static b instance;

    private b() {
    }

    /**
     * The single instance for the application.
     */
    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /**
     * A new tracker with the given configuration.
     */
    public e_2 a(f_2 config) {
        return new e_2(config);
    }
}
