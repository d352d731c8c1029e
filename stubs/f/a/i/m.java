// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.i;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication with a fixed user name and password.
 */
public class m extends Authenticator {

    private final String username;
    private final String password;

    public m(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
