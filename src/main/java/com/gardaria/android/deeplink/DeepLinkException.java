/*
 * Deep-link failure that is also a BackupException, so BackupException handlers catch it.
 */
package com.gardaria.android.deeplink;

import com.gardaria.android.backup.error.BackupException;

public class DeepLinkException extends BackupException
{
    public DeepLinkException(String message)
    {
        super(message);
    }
}
