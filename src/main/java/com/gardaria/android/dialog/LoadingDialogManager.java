/*
 * Keeps a single app-wide progress dialog in a static field. showLoading replaces any existing one
 * with a new one that uses a custom layout and cannot be cancelled; hideLoading dismisses it and
 * clears the field. All calls swallow exceptions, and only hideLoading logs them, as a warning.
 */
package com.gardaria.android.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;

public class LoadingDialogManager {
  private static final String TAG = "q";
  private static ProgressDialog loadingDialog;
  private static EmptyDialog currentDialog;

  public static void showLoading(Activity context) {
    try {
      // The previous dialog is dismissed before its reference is overwritten, so only one loading
      // dialog stays tracked.
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
      loadingDialog = new ProgressDialog(context);
      if (!loadingDialog.isShowing()) {
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The layout is set after show, once the dialog's window is showing.
        loadingDialog.setContentView(R.layout.loadinganimation);
      }
    } catch (Exception e) {

    }

  }

  /**
   * When currentDialog is null, the resulting NullPointerException is caught and ignored.
   */
  public static void dismissCurrentDialog() {
    try {
      currentDialog.hide();
      currentDialog.dismiss();
      currentDialog = null;
    } catch (Exception e) {
    }
  }

  public static void showLoadingOnMain() {
    showLoading(AppContextHolder.getActivity());
  }

  public static void hideLoading() {
    try {
      if (loadingDialog != null) {
        loadingDialog.hide();
        loadingDialog.dismiss();
        loadingDialog = null;
      }
    } catch (Exception e) {
      TrackingLogger.logMessage(Log.WARN, TAG,
          "Loading dialog not active anymore "+e.getMessage());
    }
  }
}
