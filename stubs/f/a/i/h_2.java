// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.i;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A connection to the SDK's endpoint with its settings. It is only described, never opened by the
 * stand-in: {@link #b()} makes an unconnected HttpURLConnection for a subclass that wants one.
 */
public class h_2 implements d_2 {

    private final URL url;
    private final Proxy proxy;
    private final f_2 notifier;
    private int timeoutMillis;
    private boolean followRedirects;
    private boolean doOutput;

    public h_2(URL url, String certPin, String bcRoot, Proxy proxy, f_2 notifier) {
        this.url = url;
        this.proxy = proxy;
        this.notifier = notifier;
    }

    /**
     * Builds the URL from an endpoint and its query parameters.
     */
    public static URL a(String endpoint, Map<String, String> query) {
        StringBuilder sb = new StringBuilder(endpoint);
        if (query != null && !query.isEmpty()) {
            char separator = endpoint.indexOf('?') < 0 ? '?' : '&';
            try {
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    sb.append(separator)
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    separator = '&';
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sets the connect and read timeout in milliseconds.
     */
    public void a(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Sets whether redirects are followed.
     */
    public void b(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /**
     * Sets whether the request has a body.
     */
    public void a(boolean doOutput) {
        this.doOutput = doOutput;
    }

    /**
     * Makes the (unconnected) HttpURLConnection with these settings.
     */
    protected HttpURLConnection b() {
        try {
            HttpURLConnection connection = (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setDoOutput(doOutput);
            if (notifier != null) {
                notifier.a(connection);
            }
            return connection;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
