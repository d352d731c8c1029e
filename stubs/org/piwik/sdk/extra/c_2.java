// Stand-in for the Piwik usage tracker SDK's track helper: records locally, sends nothing.
package org.piwik.sdk.extra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fluent helper for building screen views and events with custom dimensions, and handing them to
 * a tracker.
 */
public class c_2 {

    protected final Map<Integer, String> dimensions;

    c_2(Map<Integer, String> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Starts a new hit.
     */
    public static c_2 a() {
        return new c_2(new LinkedHashMap<Integer, String>());
    }

    /**
     * Adds a custom dimension.
     */
    public c_3 a(int id, String value) {
        dimensions.put(id, value);
        return new c_3(dimensions);
    }

    /**
     * A screen view of the given path.
     */
    public e_2 a(String path) {
        return new e_2(dimensions, path);
    }

    /**
     * An event of the given category and action.
     */
    public d_2 a(String category, String action) {
        return new d_2(dimensions, category, action);
    }

    static Map<String, String> base(Map<Integer, String> dimensions) {
        Map<String, String> hit = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> dimension : dimensions.entrySet()) {
            hit.put("dimension" + dimension.getKey(), dimension.getValue());
        }
        return hit;
    }

    /**
     * The helper after a custom dimension was added.
     */
    public static class c_3 extends c_2 {

        c_3(Map<Integer, String> dimensions) {
            super(dimensions);
        }
    }

    /**
     * A screen view.
     */
    public static class e_2 {

        private final Map<Integer, String> dimensions;
        private final String path;
        private String title;

        e_2(Map<Integer, String> dimensions, String path) {
            this.dimensions = dimensions;
            this.path = path;
        }

        /**
         * Sets the screen title.
         */
        public e_2 a(String title) {
            this.title = title;
            return this;
        }

        /**
         * Hands the screen view to the tracker.
         */
        public void a(k.d.a.e_2 tracker) {
            Map<String, String> hit = base(dimensions);
            hit.put("url", path);
            if (title != null) {
                hit.put("action_name", title);
            }
            tracker.a(hit);
        }
    }

    /**
     * An event.
     */
    public static class d_2 {

        private final Map<Integer, String> dimensions;
        private final String category;
        private final String action;
        private String name;
        private Float value;

        d_2(Map<Integer, String> dimensions, String category, String action) {
            this.dimensions = dimensions;
            this.category = category;
            this.action = action;
        }

        /**
         * Sets the event name (label).
         */
        public d_2 a(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets the event value, null for none.
         */
        public d_2 a(Float value) {
            this.value = value;
            return this;
        }

        /**
         * Hands the event to the tracker.
         */
        public void a(k.d.a.e_2 tracker) {
            Map<String, String> hit = base(dimensions);
            hit.put("e_c", category);
            hit.put("e_a", action);
            if (name != null) {
                hit.put("e_n", name);
            }
            if (value != null) {
                hit.put("e_v", String.valueOf(value));
            }
            tracker.a(hit);
        }
    }
}
