/*
 * Turns a failed request's status Message into one user-facing dialog: a message with what 0 and
 * arg1 above 299 opens the technical-breakdown dialog, and any other message opens the no-network
 * dialog. A single lazily created instance holds one flag per dialog, so a second failure of the
 * same kind is ignored while its dialog is up. The shared messageHandler lets jdeferred promises
 * route their failures here. Every path through handleStatusMessage ends by hiding the loading
 * dialog.
 */
package com.gardaria.android.exception;

import android.os.Message;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.dialog.TechnicalBreakdownDialog;

public class NetworkStatusHandler {

    private static final String TAG = "d";
    private static NetworkStatusHandler instance;

    private Boolean noNetworkShown = false;
    private Boolean breakdownShown = false;

    private NetworkStatusHandler() {}

    /**
     * Fail callback for jdeferred promises whose failure value is a Message; it hides the loading
     * dialog first, then hands the message to the singleton.
     */
    public final static org.jdeferred.FailCallback<Message> messageHandler = new org.jdeferred.FailCallback<Message>() {
        @Override
        public void onFail(Message status) {
            LoadingDialogManager.hideLoading();
            NetworkStatusHandler.getInstance().handleStatusMessage(status);
        }
    };

    /**
     * Synchronized so concurrent first calls cannot create two instances; the dialog flags live on
     * that one object.
     */
    public synchronized static NetworkStatusHandler getInstance() {
        if (instance == null) {
            instance = new NetworkStatusHandler();
        }
        return instance;
    }

    /**
     * Examples: what 0 with arg1 503 opens the breakdown dialog, while what 0 with arg1 200, or
     * what 1 with any arg1, opens the no-network dialog. Both dialogs are built on the activity
     * from AppContextHolder, so with no activity nothing is shown.
     */
    public void handleStatusMessage(Message message) {
        if (message.what == 0 && message.arg1 > 299) {
            if (!breakdownShown) {
                // Set before showing and cleared by the dismiss action; with no activity, or
                // when showing throws, it is cleared at once.
                breakdownShown = true;
                Action onDismiss = new Action() {
                    @Override
                    public void perform() {
                        breakdownShown = false;
                    }
                };

                try {
                    if (AppContextHolder.getActivity() != null) {
                        TechnicalBreakdownDialog dlg = new TechnicalBreakdownDialog(AppContextHolder.getActivity(), onDismiss);
                        dlg.show();
                    } else {
                        breakdownShown = false;
                    }
                } catch (Exception e) {
                    breakdownShown = false;
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Show Breakdown dialog failed");
                    TrackingLogger.reportException(e);
                }
            }
        } else {
            if (!noNetworkShown) {
                // Same rule as breakdownShown: cleared when this dialog is dismissed or cannot be shown.
                noNetworkShown = true;
                Action onDismiss = new Action() {
                    @Override
                    public void perform() {
                        noNetworkShown = false;
                    }
                };

                try {
                    if (AppContextHolder.getActivity() != null) {
                        NoNetworkDialog dlg = new NoNetworkDialog(AppContextHolder.getActivity(), onDismiss);
                        dlg.show();
                    } else {
                        noNetworkShown = false;
                    }
                } catch (Exception e) {
                    noNetworkShown = false;
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Show NoNetConnection failed");
                    TrackingLogger.reportException(e);
                }
            }
        }
        // Runs in all cases, including when a dialog of that kind is already showing and nothing
        // new is opened.
        LoadingDialogManager.hideLoading();
    }
}
