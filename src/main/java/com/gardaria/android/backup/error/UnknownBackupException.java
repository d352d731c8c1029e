/*
 * Backup error with a null message, constructible only by subclasses or same-package code.
 */
package com.gardaria.android.backup.error;

public class UnknownBackupException extends BackupException {
    protected UnknownBackupException() {
        super(null);
    }
}
