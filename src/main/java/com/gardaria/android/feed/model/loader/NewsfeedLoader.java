/*
 * Preloads the newsfeed site by fetching its start page, a fixed set of theme assets and the site
 * links found in fetched text pages, one request at a time. start seeds urlQueue and pageStates.
 * loadNext then walks the queue by queueIndex, and each finished request calls loadNext again from
 * its OkHttp callback, so the queue can grow while it is walked. When the index reaches the end,
 * the onDone action runs. buildRequest and getHttpClient are also used by NewsfeedWebViewClient
 * for live page loads.
 */
package com.gardaria.android.feed.model.loader;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.net.http.BodyReader;
import com.gardaria.android.net.http.ClientCache;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.feed.model.PreloadNewsfeedTask;
import com.gardaria.android.util.NetworkUtil;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsfeedLoader {

    private static final String TAG = NewsfeedLoader.class.getSimpleName();

    public static final String NEWSFEED_URL = "https://www.newsfeed.example/";

    /**
     * Maps each URL to a loaded flag: false when it is queued, set to true in loadNext once its
     * request has finished.
     */
    private ConcurrentMap<String, Boolean> pageStates;
    private LinkedList<String> urlQueue;

    /**
     * Index of the next urlQueue entry to visit, advanced once per loadNext call that finds an
     * entry.
     */
    private int queueIndex = 0;

    private TargetGender gender;

    private boolean loggedIn = false;

    private Action onDone;

    /**
     * Gender and login state are read once here; later changes to the current user do not affect
     * this loader.
     */
    public NewsfeedLoader() {
        UserRepository userRepository = new UserRepository();
        User currentUser = userRepository.getCurrentUser();
        gender = currentUser.getGenderAsEnum();
        loggedIn = currentUser.isLoggedIn();
    }

    /**
     * Theme asset paths relative to the theme directory; initQueue prefixes each with the site's
     * theme URL.
     */
    private List<String> defaultAssetUrls() {
        return new ArrayList<String>() {{
            add("assets/icons/video.svg");
            add("assets/icons/search.svg");
            add("assets/icons/search_active.svg");
            add("assets/icons/Arrow_white_left.svg");
            add("assets/icons/Arrow_white_right.svg");
            add("assets/icons/facebook_share.svg");
            add("assets/icons/twitter_share.svg");
            add("assets/icons/google_share.svg");
            add("assets/icons/mail_share.svg");
            add("assets/icons/left.svg");
            add("assets/icons/Arrow_gray_left.svg");
            add("assets/icons/right.svg");
            add("assets/icons/Arrow_gray_right.svg");
            add("ajax-loader.gif");
            add("fonts/OpenSans-Bold-webfont.woff");
            add("fonts/OpenSans-Regular-webfont.woff");
        }};
    }

    /**
     * Resets the queue and states, so each start begins a fresh walk, with the start page first at
     * index 0.
     */
    private void initQueue() {
        this.urlQueue = new LinkedList<String>();
        this.pageStates = new ConcurrentSkipListMap<String, Boolean>();
        this.urlQueue.add(NEWSFEED_URL);
        this.pageStates.put(NEWSFEED_URL, false);

        for (String link : defaultAssetUrls()) {
            String cacheLink = "https://www.newsfeed.example/wp-content/themes/newsfeed/" + link;
            if (!urlQueue.contains(cacheLink)) {
                urlQueue.add(cacheLink);
                pageStates.put(cacheLink, false);
            }
        }
    }

    /**
     * Clearing the stored timestamp to 0 makes PreloadNewsfeedTask's once-a-day check pass,
     * forcing a preload.
     */
    public void reloadAndPreload() {
        SettingsPrefs.setLong(PreloadNewsfeedTask.PERSISTENT_DATA_KEY_LAST_PRELOADED_JOURNAL_DATE, 0L);
        startPreload();
    }

    public void startPreload() {
        new PreloadNewsfeedTask().execute();
    }

    /**
     * Marks the finished URL as loaded, whether or not its request succeeded, then fetches the URL
     * at queueIndex if it is still unloaded. The null url comes from start, before any request has
     * run.
     */
    private void loadNext(String url) {
        if (url != null) {
            pageStates.replace(url, true);
        }
        try {
            // A 50 ms pause before each request; it runs on the calling thread, which after the
            // first request is an OkHttp callback thread.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            TrackingLogger.reportException(e);
        }

        // Example: with 17 seeded URLs and no links found, the 17th callback calls loadNext with
        // queueIndex 17 and reaches the done branch.
        if (queueIndex < urlQueue.size()) {
            String nextUrl = urlQueue.get(queueIndex);
            Boolean state = pageStates.get(nextUrl);

            if (Boolean.FALSE.equals(state)) {
                loadUrl(nextUrl);
            }

            queueIndex++;
        } else {
            TrackingLogger.logMessage(Log.DEBUG, TAG, "Preloading is done (" + urlQueue.size() + " url loaded).");
            this.onDone.perform();
        }
    }

    /**
     * Both callback paths continue the walk through loadNext, whatever the outcome of this
     * request.
     */
    private void loadUrl(final String url) {
        Request request = buildRequest(url);

        TrackingLogger.logMessage(Log.DEBUG, TAG, "Loading: " + url);
        Callback callback = new Callback() {

            @Override
            public void onFailure(Call httpCall, IOException e) {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Newsfeed loading url failed: " + url);
                loadNext(url);
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                // The body is read before close, and isSuccessful() is checked after it.
                String body = BodyReader.readBody(httpResponse);
                httpResponse.close();

                if (!httpResponse.isSuccessful() || (null == body || body.isEmpty())) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Newsfeed loading url failed: " + url);

                    // this is just to loop over every url, here:
                    loadNext(url);
                } else {
                    MediaType mediaType = httpResponse.body().contentType();
                    String contentType = mediaType != null ? mediaType.type() : "";
                    // Links are collected only when contentType().type() equals "text".
                    if (contentType.equals("text")) {
                        // A sub-page has a first path segment followed by more text. NEWSFEED_URL
                        // + "news/item" matches, while NEWSFEED_URL itself or NEWSFEED_URL +
                        // "news/" does not. Sub-pages skip the site-wide link scan in
                        // collectLinks.
                        Pattern pattern = Pattern.compile(NEWSFEED_URL + "[-a-zA-Z0-9]+/(.+)");
                        Matcher matcher = pattern.matcher(url);

                        boolean isSubPage = matcher.matches();
                        collectLinks(body, isSubPage);
                    }
                    loadNext(url);
                }
            }
        };

        getHttpClient().newCall(request).enqueue(callback);
    }

    public OkHttpClient getHttpClient() {
        return ClientCache.getNewsfeedClient();
    }

    /**
     * Does nothing unless Wi-Fi is connected and the user is logged in; if it does nothing, onDone
     * is never called, so PreloadNewsfeedTask keeps its old timestamp.
     */
    public void start(Action onDone) {
        if (NetworkUtil.isWifiConnected() && loggedIn) {
            this.onDone = onDone;
            initQueue();
            loadNext(null);
        }
    }

    /**
     * The patterns overlap: a theme or cache URL also matches the wp-content pattern, and the root
     * pattern matches any site URL; collectMatches drops repeats. Quotes and '?' are not in the
     * character class, so a match ends at them.
     */
    private void collectLinks(String body, boolean isSubpage) {
        String cacheThemePattern = NEWSFEED_URL + "wp-content/themes/newsfeed/+([-a-zA-Z0-9+&@#%=~_|/.])*";
        collectMatches(cacheThemePattern, body);

        String cacheArticlePattern = NEWSFEED_URL + "wp-content/cache/+([-a-zA-Z0-9+&@#%=~_|/.])*";
        collectMatches(cacheArticlePattern, body);

        String cacheContentPattern = NEWSFEED_URL + "wp-content/+([-a-zA-Z0-9+&@#%=~_|/.])*";
        collectMatches(cacheContentPattern, body);

        if (!isSubpage) {
            String elseMatches = NEWSFEED_URL + "+([-a-zA-Z0-9+&@#%=~_|/.])*";
            collectMatches(elseMatches, body);
        }
    }

    private void collectMatches(String regex, String body) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(body);

        while (matcher.find()) {
            String match = matcher.group();

            if (urlQueue == null) {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Map has not been instantiated");
                this.urlQueue = new LinkedList<String>();
                this.pageStates = new ConcurrentSkipListMap<String, Boolean>();
            }

            if (!urlQueue.contains(match)) {
                urlQueue.add(match);
                pageStates.put(match, false);
            }
        }
    }

    /**
     * Adds an X-User-Type header holding the user's gender code, so preloaded and WebView requests
     * send the same header.
     */
    public Request buildRequest(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("X-User-Type", gender.getCode());
        return builder.build();
    }
}
