// Stand-in for the Piwik usage tracker SDK: records locally, sends nothing.
package k.d.a;

/**
 * Tracker configuration: server URL and site id.
 */
public class f_2 {

    private final String apiUrl;
    private final int siteId;

    private f_2(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    /**
     * The default configuration for a server URL and a site id.
     */
    public static f_2 a(String apiUrl, int siteId) {
        return new f_2(apiUrl, siteId);
    }

    String a() {
        return apiUrl;
    }

    int b() {
        return siteId;
    }
}
