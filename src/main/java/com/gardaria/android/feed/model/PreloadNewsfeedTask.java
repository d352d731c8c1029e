/*
 * Background task that starts a newsfeed preload when the last one recorded in settings is more
 * than a day old; the timestamp is written only when the loader reports it has finished.
 */
package com.gardaria.android.feed.model;

import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.callback.Action;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.feed.model.loader.NewsfeedLoader;

public class PreloadNewsfeedTask extends DatabaseTask<Void, Void, Void> {

    public static final String PERSISTENT_DATA_KEY_LAST_PRELOADED_JOURNAL_DATE = "journal/last_preloaded";

    @Override
    protected Void doInBackground(Void... voids) {
        // preload at most once a day
        if (SettingsPrefs.getLong(PERSISTENT_DATA_KEY_LAST_PRELOADED_JOURNAL_DATE) + 86400000L < System.currentTimeMillis()) {

            PiwikTracker.trackSimpleEvent("Newsfeed", "UpdateNewsfeedCache");

            Action action = new Action() {
                @Override
                public void perform() {
                    SettingsPrefs.setLong(PERSISTENT_DATA_KEY_LAST_PRELOADED_JOURNAL_DATE, System.currentTimeMillis());
                }
            };

            // The loader enqueues its requests asynchronously, so this task returns before the
            // preload finishes.
            new NewsfeedLoader().start(action);
        }
        return null;
    }
}
