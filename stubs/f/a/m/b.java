// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.m;

/**
 * Builder of a log entry {@link a}.
 */
public class b {

    private String message;
    private String tag;
    private a.a_2 level = a.a_2.INFO;

    /**
     * Sets the message.
     */
    public b b(String message) {
        this.message = message;
        return this;
    }

    /**
     * Sets the tag.
     */
    public b a(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Sets the level.
     */
    public b a(a.a_2 level) {
        this.level = level;
        return this;
    }

    /**
     * Builds the entry.
     */
    public a a() {
        return new a(message, tag, level);
    }
}
