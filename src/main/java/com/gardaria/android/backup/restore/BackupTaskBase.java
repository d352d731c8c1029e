/*
 * Common base of BackupUploader and LocalDatabaseRestorer; it only passes the context up to
 * BaseApiClient.
 */
package com.gardaria.android.backup.restore;

import android.content.Context;

import com.gardaria.android.net.http.BaseApiClient;

public class BackupTaskBase extends BaseApiClient {

    public BackupTaskBase(Context context) {
        super(context);
    }

}
