// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a;

import android.util.Log;

import f.a.f.a;
import f.a.m.d_2;

/**
 * Entry point of the crash-reporting SDK. Reports go to android.util.Log together with the keys,
 * user and entries recorded on the shared client; nothing leaves the device.
 */
public final class b {

    private static final String TAG = "CrashReport";

    private static final f.a.j.a client = new f.a.j.a();
    private static boolean started;

    private b() {
    }

    /**
     * Starts reporting for the given account. The account and the HTTP stack are not used, since
     * nothing is sent.
     */
    public static synchronized void a(String account, a stack) {
        started = true;
        Log.i(TAG, "reporting started locally");
    }

    /**
     * Stops reporting; later reports are dropped.
     */
    public static synchronized void a() {
        started = false;
        Log.i(TAG, "reporting stopped");
    }

    /**
     * The shared client holding keys, user and log entries.
     */
    public static f.a.j.a b() {
        return client;
    }

    /**
     * Reports a caught or uncaught throwable.
     */
    public static synchronized void a(Throwable throwable) {
        if (!started) {
            return;
        }
        client.c(throwable);
        Log.w(TAG, "report: " + client.d(), throwable);
    }

    /**
     * Reports a message event.
     */
    public static synchronized void a(d_2 message) {
        if (!started) {
            return;
        }
        Log.i(TAG, "message [" + message.a() + "] " + message.b() + " " + message.d());
    }
}
