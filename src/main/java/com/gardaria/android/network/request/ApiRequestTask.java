/*
 * Runs one GET call to the backend off the main thread and reports the outcome to a Handler. A
 * subclass sets the endpoint and a RequestParams supplies the path suffix and query;
 * doInBackground joins them, adds the app version and executes the call through a shared OkHttp
 * client. onPostExecute withdraws the timeout message scheduled at construction, then posts
 * message 1 on HTTP 200, or otherwise 0 with the status code in arg1.
 */
package com.gardaria.android.network.request;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.net.http.BodyReader;
import com.gardaria.android.net.http.ClientCache;
import com.gardaria.android.net.http.HttpClients;
import com.gardaria.android.util.AppUtil;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class ApiRequestTask extends AsyncTask<Void, Void, String> {

    /**
     * Must be non-null, because the constructor posts the timeout message to it right away.
     */
    protected Handler handler;
    protected RequestParams params;
    /**
     * Subclass constructors set this after super returns, and doInBackground reads it, so it must
     * be set before execute.
     */
    protected String endpoint;
    /**
     * Stays 0 when the call throws IOException, so the handler then gets message 0 with arg1 0.
     */
    protected int responseCode;

    public static final int TRAFFIC_STATS_TAG = -374635398;

    public ApiRequestTask(Handler handler, RequestParams params) {
        super();

        this.handler = handler;
        this.params = params;

        scheduleTimeout();
    }

    private OkHttpClient getHttpClient() {
        return ClientCache.getGeneralClient();
    }

    // message 2 signals a request timeout
    private void scheduleTimeout() {
        handler.sendEmptyMessageDelayed(2, 30000);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = "https://api.backend.example/api" + endpoint + params.getPathSuffix() + params.getQueryString();
        // The path suffix or query may already open a query, as CurrentDateParams and
        // FrequencyRequestParams do, so v joins with &; otherwise v opens the query.
        if (url.contains("?")) {
            url += "&v=" + AppUtil.getAppVersionName();
        } else {
            url += "?v=" + AppUtil.getAppVersionName();
        }
        if (!url.contains("api/status?")) {
            TrackingLogger.logUntagged("api request: GET " + url);
        }
        Request.Builder reqBuilder = HttpClients.createRequestBuilder();
        Request request = reqBuilder.url(url).header("content-type", "application/json").header("x-caching-disabled", AppUtil.getDefaultId()).build();


        try {

            // The tag is cleared in finally so it does not stay on the reused worker thread.
            TrafficStats.setThreadStatsTag(TRAFFIC_STATS_TAG);
            Response response = getHttpClient().newCall(request).execute();
            responseCode = response.code();

            return BodyReader.readBody(response);

        } catch (IOException e) {
            return "";
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }


    @Override
    protected void onPostExecute(String response) {
        Message msg = Message.obtain();
        // remove the timeout message
        handler.removeMessages(2);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            msg.obj = response;
            msg.what = 1;
        } else {
            msg.obj = response;
            msg.what = 0;
            msg.arg1 = responseCode;
        }

        // send the message
        handler.sendMessage(msg);
    }


    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);

        LoadingDialogManager.hideLoading();
    }
}
