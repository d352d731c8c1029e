// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.m;

/**
 * Base of a reported event: its severity.
 */
public class c_2 {

    /**
     * Severity of an event.
     */
    public enum a {
        INFO
    }

    private a severity;

    /**
     * Sets the severity.
     */
    public void a(a severity) {
        this.severity = severity;
    }

    /**
     * The severity, null when unset.
     */
    public a a() {
        return severity;
    }
}
