/*
 * Keeps newsfeed navigation inside the WebView and fetches the site's GET requests itself through
 * NewsfeedLoader's HTTP client and request builder, so they carry the user-type header. Links to
 * other hosts, or links that cannot be parsed, open in another app via ACTION_VIEW. Failed loads
 * are answered with a bundled HTML error page, and the API 21+ path also passes the HTTP status.
 * On API 21+ the request-object callback records the request before delegating, so the URL-string
 * callback can read its method.
 */
package com.gardaria.android.feed.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.feed.model.loader.NewsfeedLoader;
import com.gardaria.android.util.AssetUtil;
import com.gardaria.android.util.NetworkUtil;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NewsfeedWebViewClient extends WebViewClient {

    private static final String TAG = NewsfeedWebViewClient.class.getSimpleName();

    /**
     * Set by the request-object callback before the default implementation calls the URL-string
     * variant; it is read there only on API 21+, where that callback exists.
     */
    private WebResourceRequest lastRequest;

    private NewsfeedLoader feedLoader;

    public NewsfeedWebViewClient(NewsfeedLoader feedLoader) {
        super();
        this.feedLoader = feedLoader;
    }

    /**
     * Parses the URL on every call and returns null if NEWSFEED_URL is malformed, which sends
     * every link to the browser.
     */
    private String getNewsfeedHost() {
        try {
            URL url = new URL(NewsfeedLoader.NEWSFEED_URL);
            return url.getHost();
        } catch (MalformedURLException e) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Malformed url: " + NewsfeedLoader.NEWSFEED_URL);
            TrackingLogger.reportException(e);
            return null;
        }
    }

    /**
     * Drops header parameters: "text/html; charset=UTF-8" gives "text/html". A value without '/'
     * gives null, and a missing header defaults to "text/plain".
     */
    public static String getContentType(Response httpResponse) {
        String header = httpResponse.header("content-type", "text/plain");
        String type = null;
        if (null != header && !header.isEmpty()) {
            type = header.split(";")[0];
        }
        return type.contains("/") ? type : null;
    }

    private InputStream getBodyStream(Response httpResponse) {
        return httpResponse.body().byteStream();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        lastRequest = request;
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            String newsfeedHost = getNewsfeedHost();

            // Returning false lets the WebView load same-host URLs itself; true means the URL was
            // handed to another app.
            if (host != null && newsfeedHost != null && host.equals(newsfeedHost)) {
                return false;
            } else {
                openInBrowser(url);
                return true;
            }
        } catch (MalformedURLException e) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Malformed url: " + url);
            TrackingLogger.reportException(e);

            openInBrowser(url);
            return true;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            String newsfeedHost = getNewsfeedHost();

            if (host != null && newsfeedHost != null && host.equals(newsfeedHost)) {
                OkHttpClient client = feedLoader.getHttpClient();

                // Non-GET requests get the default handling, because this method receives only the
                // URL and buildRequest can only issue a GET.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && !"GET".equals(lastRequest.getMethod())) {
                    TrackingLogger.logInfo("The following request is a " + lastRequest.getMethod() + " request with '" + url + "'");
                    return super.shouldInterceptRequest(view, url);
                }

                Request request = feedLoader.buildRequest(url);
                // Blocking call; WebView invokes this callback off the UI thread.
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();

                    // code() and message() can still be read after close(), which releases the
                    // body.
                    return errorResponse(response.code(), response.message());
                } else {
                    return toWebResponse(response);
                }
            } else if (!NetworkUtil.isNetworkConnected()) {
                return errorResponse(400, "Bad Request");
            }
        } catch (Exception e) {
            // java.net.URL has no handler for data: URLs, so inline PNG images end up here and get
            // a 415 page without being reported.
            if (e instanceof MalformedURLException && url.startsWith("data:image/png;base64,")) {
                return errorResponse(415, "Unsupported Media Type");
            }

            TrackingLogger.logMessage(Log.ERROR, TAG, "Requesting url failed: " + url);
            TrackingLogger.reportException(e);

            // Any other failure, including a network error from execute(), is reported and
            // answered with a 408 page.
            return errorResponse(408, "Request Timeout");
        }
        return super.shouldInterceptRequest(view, url);
    }

    private String buildErrorPage() {
        String style = "<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />";
        String globalString = AssetUtil.readAssetText("docs/newsfeed_error_page.html");
        return style + globalString;
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppContextHolder.getActivity().startActivity(intent);
    }

    /**
     * The pre-21 constructor takes no status, so only the 21+ branch passes the code and message
     * on to the WebView.
     */
    private WebResourceResponse errorResponse(int code, String message) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse("text/html", "text/html;charset=UTF-8",
                    new ByteArrayInputStream(buildErrorPage().getBytes()));
        } else {
            return new WebResourceResponse("text/html","text/html;charset=UTF-8",
                    code, message, null, new ByteArrayInputStream(buildErrorPage().getBytes()));
        }
    }

    /**
     * Hands the OkHttp body stream to the WebView; the response is left open so that stream can
     * still be read.
     */
    private WebResourceResponse toWebResponse(Response httpResponse) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse(getContentType(httpResponse),
                    httpResponse.header("content-encoding", "utf-8"), getBodyStream(httpResponse));
        } else {
            // On API 21+ the reason phrase must not be empty, so a blank message() becomes "OK".
            return new WebResourceResponse(getContentType(httpResponse), httpResponse
                    .header("content-encoding", "utf-8"), httpResponse.code(), httpResponse.message()
                    .trim().isEmpty() ? "OK" : httpResponse.message(), null, getBodyStream(httpResponse));
        }
    }
}
