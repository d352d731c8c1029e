/*
 * Receives the result of the token refresh call and moves the follow-up work to the main thread. A
 * 403 logs the user out and restarts the app from the current activity. Any other response goes to
 * the ResponseHandler, and the Action it returns is posted to the main looper; a network failure
 * posts the Action from the FailureSupplier instead. Instances come only from create.
 */
package com.gardaria.android.net.http;

import android.os.Handler;
import android.os.Looper;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.util.AppUtil;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RefreshTokenCallback implements Callback {

    private static final String TAG = "i";

    /**
     * Runs on OkHttp's background callback thread with the still-open response, and returns the
     * Action to run on the main thread.
     */
    @FunctionalInterface
    public interface ResponseHandler {
        Action handle(Response response);
    }

    /**
     * Invoked on network failure. The supplier itself runs on the callback thread; only its Action
     * runs on the main thread.
     */
    @FunctionalInterface
    public interface FailureSupplier {
        Action provide();
    }

    private final ResponseHandler responseHandler;
    private final FailureSupplier failureSupplier;


    private RefreshTokenCallback(ResponseHandler responseHandler, FailureSupplier failureSupplier) {
        this.responseHandler = responseHandler;
        this.failureSupplier = failureSupplier;
    }

    @Override
    public void onFailure(Call call, IOException error) {
        AppUtil.logNetworkError(TAG, error);
        runOnMain(failureSupplier.provide());
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        // A 403 skips the handler entirely. The response is closed first and the user is logged
        // out, and the UI work is posted because this runs off the main thread. The restart is
        // skipped when no activity is held.
        if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            response.close();
            UserRepository userRepo = new UserRepository();
            userRepo.logout();

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                LoadingDialogManager.hideLoading();
                MainActivity activity = AppContextHolder.getActivity();
                if (activity != null) {
                    LooxApplication.restartWithActivity(activity);
                }
            });
        } else {
            // The handler reads the response before it is closed, so this order must stay.
            runOnMain(responseHandler.handle(response));
            response.close();
        }
    }

    private void runOnMain(Action action) {
        new Handler(Looper.getMainLooper()).post(() -> action.perform());
    }

    public static RefreshTokenCallback create(ResponseHandler responseHandler, FailureSupplier failureSupplier) {
        return new RefreshTokenCallback(responseHandler, failureSupplier);
    }
}
