package com.gardaria.android.loaders;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.model.dao.ExerciseRepository;

import com.google.gson.JsonElement;

/**
 * JsonParseTask
 * <p/>
 * Applies a parsed JSON payload to the local store in the background
 * and reports completion to the handler.
 **/
public class JsonParseTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Receives the completion message on the thread where onPostExecute runs.
     */
    private final Handler handler;
    private final JsonElement payload;

    public JsonParseTask(Handler handler, JsonElement state) {
        this.handler = handler;
        this.payload = state;
    }

    /**
     * Runs off the main thread, so the sync with the repository does not block the UI.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        ExerciseRepository repository = new ExerciseRepository();
        repository.applySync(payload);
        // The result is always true here, so the handler is always sent code 1.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // Message.obtain reuses a pooled message instead of creating a new one.
        Message m = Message.obtain();
        if (bool) {
            m.what = 1;
        } else {
            m.what = 0;
        }
        handler.sendMessage(m);
    }
}
