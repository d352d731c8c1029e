// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.f;

import android.content.Context;

import f.a.i.d_2;

/**
 * The HTTP stack the SDK would upload with. Subclasses make the connection in {@link #c}; the
 * protected readers give them the request's connection settings. The stand-in never uploads.
 */
public class a {

    public a(Context context) {
    }

    /**
     * Makes the connection for a request.
     */
    protected d_2 c(f.a.k.a request) {
        return new f.a.i.h_2(f.a.i.h_2.a(request.g(), request.b()), request.e(), request.f(), null, null);
    }

    /**
     * The proxy host, or null for none.
     */
    protected String B(f.a.k.a request) {
        return request.proxyHost;
    }

    /**
     * The proxy password, or null.
     */
    protected String C(f.a.k.a request) {
        return request.proxyPassword;
    }

    /**
     * The proxy port.
     */
    protected int D(f.a.k.a request) {
        return request.proxyPort;
    }

    /**
     * The proxy user name, or null.
     */
    protected String E(f.a.k.a request) {
        return request.proxyUsername;
    }

    /**
     * The OS version the request reports, or null.
     */
    protected Double H(f.a.k.a request) {
        return request.osVersion;
    }

    /**
     * The connect and read timeout in milliseconds.
     */
    protected int d(f.a.k.a request) {
        return request.timeoutMillis;
    }

    /**
     * Whether redirects are followed.
     */
    protected boolean K(f.a.k.a request) {
        return request.followRedirects;
    }
}
