// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.m;

/**
 * A log entry (message, tag, level) kept with the reports; built by {@link b}.
 */
public class a {

    /**
     * Level of a log entry.
     */
    public enum a_2 {
        DEBUG, INFO, WARNING, ERROR, CRITICAL
    }

    private final String message;
    private final String tag;
    private final a_2 level;

    a(String message, String tag, a_2 level) {
        this.message = message;
        this.tag = tag;
        this.level = level;
    }

    @Override
    public String toString() {
        return level + " " + tag + ": " + message;
    }
}
