// Stand-in for the Piwik usage tracker SDK: records locally, sends nothing.
package k.d.a;

import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * A usage tracker. Tracked hits are logged; none is dispatched. While opted
 * out, hits are dropped.
 */
public class e_2 {

    private static final String TAG = "UsageTracker";

    private final f_2 config;
    private final String visitorId;
    private String applicationDomain;
    private boolean optOut;

    e_2(f_2 config) {
        this.config = config;
        this.visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * Sets the application's base URL that screen paths are relative to.
     */
    public void a(String applicationDomain) {
        this.applicationDomain = applicationDomain;
    }

    /**
     * The dispatch interval in seconds; not kept, since nothing is dispatched.
     */
    public void a(long seconds) {
    }

    /**
     * Opts out of (true) or into (false) tracking.
     */
    public synchronized void a(boolean optOut) {
        this.optOut = optOut;
    }

    /**
     * The visitor id of this tracker.
     */
    public String i() {
        return visitorId;
    }

    /**
     * Records one hit, unless opted out.
     */
    public synchronized void a(Map<String, String> hit) {
        if (optOut) {
            return;
        }
        // Only the site and visitor ids are added here, unlike the Piwik SDK tracker, which also
        // injects defaults such as rec and apiv before sending.
        hit.put("idsite", String.valueOf(config.b()));
        hit.put("_id", visitorId);
        if (applicationDomain != null && hit.containsKey("url")) {
            hit.put("url", applicationDomain + "/" + hit.get("url"));
        }
        Log.d(TAG, "recorded (not sent to " + config.a() + "): " + hit);
    }
}
