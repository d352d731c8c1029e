/*
 * Holds a backup run's start time, fixed at construction, and an end time set later through a
 * chaining setter. The nested PlanStatus enum maps the names ACTIVE, PROCESSING and DEACTIVATED to
 * its constants.
 */
package com.gardaria.android.backup.state;

public class BackupState {

    private long startMillis;
    /**
     * Stays 0 until setEndMillis is called.
     */
    private long endMillis;

    public BackupState(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return this.endMillis;
    }

    public long getStartMillis() {
        return this.startMillis;
    }

    /**
     * Returns this, so the end time can be set in the same expression that creates the state.
     */
    public BackupState setEndMillis(long endMillis) {
        this.endMillis = endMillis;
        return this;
    }

    public BackupState withStatus(com.gardaria.android.backup.state.BackupState.PlanStatus planStatus) {
        return this;
    }

    public enum PlanStatus {
        ACTIVE(1),
        PROCESSING(2),
        DEACTIVATED(3);

        private PlanStatus(int i) {
        }

        // Resolves a status from its constant name; returns null for unknown names.
        public static com.gardaria.android.backup.state.BackupState.PlanStatus fromName(String str) {
            int i = -1;
            // A null name throws NullPointerException here. Each hash match is confirmed with
            // equals, and matching is case-sensitive, so "active" returns null.
            int hashCode = str.hashCode();
            if (hashCode != 382849616) {
                if (hashCode != 907287315) {
                    if (hashCode == 1925346054 && str.equals("ACTIVE")) {
                        i = 0;
                    }
                } else if (str.equals("PROCESSING")) {
                    i = 1;
                }
            } else if (str.equals("DEACTIVATED")) {
                i = 2;
            }
            // i stays -1 when nothing matched, which falls through to the null return.
            if (i != 0) {
                if (i == 1) {
                    return PROCESSING;
                }
                if (i != 2) {
                    return null;
                }
                return DEACTIVATED;
            }
            return ACTIVE;
        }
    }
}
