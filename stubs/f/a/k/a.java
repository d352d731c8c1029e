// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.k;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An upload request of the crash-reporting SDK: where it would go and with which connection
 * settings. The stand-in builds none of these itself, since it sends nothing.
 */
public class a {

    private String url;
    private final Map<String, String> query = new LinkedHashMap<>();
    private String certPin;
    private String bcRoot;
    public String proxyHost;
    public int proxyPort;
    public String proxyUsername;
    public String proxyPassword;
    public Double osVersion;
    public int timeoutMillis;
    public boolean followRedirects;

    /**
     * The endpoint URL.
     */
    public String g() {
        return url;
    }

    /**
     * The query parameters.
     */
    public Map<String, String> b() {
        return query;
    }

    /**
     * The certificate pin, or null.
     */
    public String e() {
        return certPin;
    }

    /**
     * The root certificate, or null.
     */
    public String f() {
        return bcRoot;
    }
}
