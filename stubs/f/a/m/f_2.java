// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.m;

/**
 * The user that reports belong to.
 */
public class f_2 {

    private final int id;
    private final String name;
    private final String email;
    private final String username;

    public f_2(int id, String name, String email, String username) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.username = username;
    }

    @Override
    public String toString() {
        return "id=" + id + " name=" + name + " email=" + email + " username=" + username;
    }
}
