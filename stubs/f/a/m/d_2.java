// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.m;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message event: text and the custom keys at the time it was made.
 */
public class d_2 extends c_2 {

    private String message;
    private final Map<String, Object> keys = new LinkedHashMap<>();

    /**
     * Sets the text.
     */
    public void c(String message) {
        this.message = message;
    }

    /**
     * Attaches the custom keys.
     */
    public void a(Map<String, Object> keys) {
        this.keys.putAll(keys);
    }

    /**
     * The text.
     */
    public String b() {
        return message;
    }

    /**
     * The attached keys.
     */
    public Map<String, Object> d() {
        return keys;
    }
}
