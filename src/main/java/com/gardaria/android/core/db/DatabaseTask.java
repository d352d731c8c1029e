package com.gardaria.android.core.db;

import android.os.AsyncTask;

/**
 * Base class for database tasks. Results are reported with {@link #MSG_ERROR} or {@link #MSG_SUCCESS}.
 *
 */
public abstract class DatabaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Values for Message.what sent to the caller's Handler.
     */
    public static final int MSG_ERROR = 0;
    public static final int MSG_SUCCESS = 1;

}
