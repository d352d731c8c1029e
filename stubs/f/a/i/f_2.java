// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.i;

/**
 * Told about a connection's settings before it is opened.
 */
public interface f_2 {

    /**
     * Called with the connection about to be opened.
     */
    void a(java.net.HttpURLConnection connection);
}
