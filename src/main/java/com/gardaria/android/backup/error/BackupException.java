/*
 * Common checked base for backup errors, each carrying a message string.
 */
package com.gardaria.android.backup.error;

public abstract class BackupException extends Exception {
    public BackupException(String str) {
        super(str);
    }
}
