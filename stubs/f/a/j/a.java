// Stand-in for the crash-reporting SDK: records locally, sends nothing.
package f.a.j;

import f.a.m.f_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the crash-reporting SDK: custom keys, the current user and the latest log entries,
 * kept in memory to go with each local report.
 */
public class a {

    private static final int MAX_ENTRIES = 100;

    private final Map<String, Object> keys = new LinkedHashMap<>();
    private final List<f.a.m.a> entries = new ArrayList<>();
    private final List<Throwable> reports = new ArrayList<>();
    private f_2 user;

    /**
     * Sets a custom key, replacing an earlier value.
     */
    public synchronized void a(String key, String value) {
        keys.put(key, value);
    }

    /**
     * Sets a custom boolean key, replacing an earlier value.
     */
    public synchronized void a(String key, boolean value) {
        keys.put(key, value);
    }

    /**
     * Sets the user the reports belong to.
     */
    public synchronized void a(f_2 user) {
        this.user = user;
    }

    /**
     * Adds a log entry; only the latest entries are kept.
     */
    public synchronized void a(f.a.m.a entry) {
        entries.add(entry);
        if (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
    }

    /**
     * A copy of the custom keys.
     */
    public synchronized Map<String, Object> a() {
        return new LinkedHashMap<>(keys);
    }

    /**
     * Keeps a reported throwable.
     */
    public synchronized void c(Throwable throwable) {
        reports.add(throwable);
    }

    /**
     * Describes the current state (keys, user, number of entries and reports) for a local report.
     */
    public synchronized String d() {
        return "keys=" + keys + " user=" + user + " entries=" + entries.size() + " reports=" + reports.size();
    }
}
