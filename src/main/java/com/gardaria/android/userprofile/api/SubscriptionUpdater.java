/*
 * Sends the authenticated requests for the current user: fetch, patch, full update, password
 * change and tracking update. Each public method runs inside executeWithToken and returns with
 * only onComplete when offline. Otherwise it builds the request with the BaseApiClient helpers and
 * queues it with RefreshTokenCallback, paired with a package-private FailureSupplier and
 * ResponseHandler that both take this updater. Those classes use its context, UserRepository,
 * parseAndStoreUser and resetNewsfeed, so the repository is written only after a successful
 * response.
 */
package com.gardaria.android.userprofile.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.dao2.LocalStorageCleaner;
import com.gardaria.android.feed.model.loader.NewsfeedLoader;
import com.gardaria.android.net.http.BaseApiClient;
import com.gardaria.android.net.http.ClientCache;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.userprofile.payload.UserProfilePayloads;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SubscriptionUpdater extends BaseApiClient {

    static final String TAG = "v0";
    /**
     * Shared with the response handlers, which call update on it; it is package-private so they
     * can reach it.
     */
    UserRepository userRepository;

    public SubscriptionUpdater(Context context) {
        super(context);
        userRepository = new UserRepository();
    }

    /**
     * Clears the cache directories of the start-page and newsfeed clients, logs a tracker event,
     * and has a new NewsfeedLoader reload and preload. UpdateUserDataResponseHandler calls it only
     * when the gender changed.
     */
    final void resetNewsfeed() {
        LocalStorageCleaner.getInstance().clearCacheDirectory(
                ClientCache.getStartpageClient().cache()
        );
        PiwikTracker.trackSimpleEvent("Newsfeed", "ClearNewsfeedCache");
        LocalStorageCleaner.getInstance().clearCacheDirectory(
                ClientCache.getNewsfeedClient().cache()
        );
        NewsfeedLoader loader = new NewsfeedLoader();

        loader.reloadAndPreload();
    }

    /**
     * Sends only the tracker device id to the tracking endpoint; a successful status yields
     * onSuccess(null).
     */
    public void updateTracking(final ResponseCallback<Void> callback) {
        executeWithToken(callback, () -> {
            // The online check sits inside the lambda, so it runs after executeWithToken has done
            // its part; when offline, onComplete is the only callback.
            if(!isOnline()){
                callback.onComplete();
                return;
            }
            JsonObject data = new JsonObject();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            data.addProperty("kochava_device_id", KochavaTracker.getDeviceId());

            Request request = patch(
                    "https://u-api.example/api",
                    "/app/users/current/tracking",
                    RequestBody.create(mediaType, data.toString())
            );

            RefreshTokenCallback.FailureSupplier failureSupplier = new UpdateTrackingFailureSupplier(SubscriptionUpdater.this, callback);
            RefreshTokenCallback.ResponseHandler responseHandler = new UpdateTrackingResponseHandler(SubscriptionUpdater.this, callback);
            getHttpClient()
                    .newCall(request)
                    .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));

        });

    }

    public void fetchCurrentUser(final ResponseCallback<User> callback) {
        executeWithToken(callback, () -> {
            if(!isOnline()){
                callback.onComplete();
                return;
            }
            Request request = get("https://u-api.example/api", "/app/users/current");
            RefreshTokenCallback.FailureSupplier failureSupplier = new UserInfoFailureSupplier(SubscriptionUpdater.this, callback);

            RefreshTokenCallback.ResponseHandler responseHandler = new FetchUserDataResponseHandler(SubscriptionUpdater.this, callback);
            getHttpClient()
                    .newCall(request)
                    .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
        });
    }

    /**
     * Sends only the newsletter flag and the constant version string. oldUser is not changed here;
     * PatchUserDataResponseHandler copies the same two values onto it after a successful response.
     */
    public void patchUserData(final User oldUser, final boolean newApiSubscriptionActive, final ResponseCallback<User> callback) {
        executeWithToken(callback, () -> {
            if(!isOnline()){
                callback.onComplete();
                return;
            }
            JsonObject data = new JsonObject();

            data.addProperty(
                    "newsletter_requested",
                    newApiSubscriptionActive
            );
            data.addProperty(
                    "agb_accepted_app_version",
                    "20181008"
            );

            Request request = patch(
                    "https://u-api.example/api",
                    "/app/users/current",
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString())
            );

            RefreshTokenCallback.FailureSupplier failureSupplier = new PatchUserDataFailureSupplier(SubscriptionUpdater.this, callback);
            RefreshTokenCallback.ResponseHandler responseHandler = new PatchUserDataResponseHandler(SubscriptionUpdater.this, oldUser, "20181008", newApiSubscriptionActive, callback);
            getHttpClient()
                    .newCall(request)
                    .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
        });

    }

    /**
     * Expects a JSON object with a "data" object, whose fields are applied to the repository's
     * current user and saved. The user is then read again, so the caller gets what the repository
     * now holds. A body of another shape throws from the Gson calls.
     */
    User parseAndStoreUser(String bodyString) {
        JsonObject userData = new JsonParser()
                .parse(bodyString)
                .getAsJsonObject()
                .get("data")
                .getAsJsonObject();

        User user = userRepository.getCurrentUser();
        UserProfilePayloads.applyPayload(user, userData);

        userRepository.update(user);
        return userRepository.getCurrentUser();
    }

    public void updateUserData(final User newUser, final User oldUser, final ResponseCallback<Void> callback) {
        executeWithToken(callback, () -> {
            if(!isOnline()){
                callback.onComplete();
                return;
            }

            // The gender change is taken before oldUser is overwritten, because comparing after
            // the copy would always give false. It is passed on so the newsfeed is reset only when
            // the gender differs.
            boolean genderChanged = newUser.getGenderAsEnum() != oldUser.getGenderAsEnum();
            // oldUser is changed in memory before the request, so it carries the new values even
            // if the request fails; it is saved to the repository only on success.
            oldUser.setGenderAsEnum(newUser.getGenderAsEnum());
            oldUser.setFirstname(newUser.getFirstname());
            oldUser.setLastname(newUser.getLastname());
            oldUser.setBirthdate(newUser.getBirthdate());
            oldUser.setIsNewsletterActive(newUser.isNewsletterActive());

            // The whole profile of the merged user is sent with PUT, not just the changed fields.
            JsonElement data = UserProfilePayloads.toPayload(oldUser);

            Request request = put(
                    "https://u-api.example/api",
                    "/app/users/current",
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString())
            );

            RefreshTokenCallback.FailureSupplier failureSupplier = new UpdateUserDataFailureSupplier(SubscriptionUpdater.this, callback);
            RefreshTokenCallback.ResponseHandler responseHandler = new UpdateUserDataResponseHandler(SubscriptionUpdater.this, oldUser, genderChanged, callback);
            getHttpClient()
                    .newCall(request)
                    .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
        });
    }

    public void changePassword(final String oldPassword, final String password, final String passwordConfirmation, final ResponseCallback<Void> callback) {
        executeWithToken(callback, () -> {
            if(!isOnline()){
                callback.onComplete();
                return;
            }
            JsonObject data = new JsonObject();

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // The new password, its confirmation and the old password are sent as given; no local
            // check compares them.
            data.addProperty("password", password);
            data.addProperty("confirm_password", passwordConfirmation);
            data.addProperty("old_password", oldPassword);

            Request request = put(
                    "https://u-api.example/api",
                    "/app/users/current/change-password",
                    RequestBody.create(mediaType, data.toString())
            );

            RefreshTokenCallback.FailureSupplier failureSupplier = new UpdatePasswordFailureSupplier(SubscriptionUpdater.this, callback);
            RefreshTokenCallback.ResponseHandler responseHandler = new UpdatePasswordResponseHandler(SubscriptionUpdater.this, callback);
            getHttpClient()
                    .newCall(request)
                    .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
        });

    }
}
