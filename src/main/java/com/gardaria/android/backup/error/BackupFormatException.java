/*
 * Backup error whose message comes from the caller and passes straight to the base.
 */
package com.gardaria.android.backup.error;

public class BackupFormatException extends BackupException {
    public BackupFormatException(String str) {
        super(str);
    }
}
