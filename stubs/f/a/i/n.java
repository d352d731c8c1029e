// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.i;

import java.net.HttpURLConnection;

/**
 * Marks a connection with the OS version it is made on.
 */
public class n implements f_2 {

    private final Double osVersion;

    public n(Double osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public void a(HttpURLConnection connection) {
        connection.setRequestProperty("X-OS-Version", String.valueOf(osVersion));
    }
}
