/*
 * Drives the backup screen: it shows the user's last server backup and lets them create a new one
 * or restore that one. initFragment builds the uploader and restorer, wires three buttons and
 * fetches the backup state. A successful fetch stores lastBackup, which startRestore later hands
 * to the restorer, so restore depends on an earlier fetch. Each network action shows a loading
 * dialog, and its callback branches hide it again. Create and restore go through PurchaseGate,
 * which either runs the action or shows a premium upsell dialog.
 */
package com.gardaria.android.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.restore.BackupUploader;
import com.gardaria.android.backup.restore.LocalDatabaseRestorer;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.BackupErrorDialog;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.LoginRequiredDialog;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.dialog.OkDialog;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.menu.SideMenuManager;
import com.gardaria.android.userprofile.LoginOverviewFragment;
import com.gardaria.android.util.TranslationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BackupFragment extends AbstractFragment<ScrollView> implements View.OnClickListener {

    private LocalDatabaseRestorer restoreRepository;
    private BackupUploader backupRepository;

    /**
     * Set by fetchLastBackup's success callback, and set to null there when the server reports no
     * backup. It is passed unchanged to the restorer.
     */
    private BackupState lastBackup;
    private CustomFontTextView infoText;
    private CustomFontTextView lastInfoText;
    /**
     * Holds the login or fetch-error dialog currently on screen; it is dismissed before a
     * replacement is shown, so these dialogs never stack.
     */
    private Dialog currentDialog;

    public static Fragment newInstance() {
        return new BackupFragment();
    }

    /**
     * Uploads a backup behind a loading dialog. On success it confirms to the user and then
     * fetches the backup state again, so the restore button and date show the new backup.
     */
    private void startBackup() {
        LoadingDialogManager.showLoading(getActivity());
        ResponseCallback<BackupState> callback = new ResponseCallback<BackupState>() {
            public void onSuccess(BackupState responseInfo) {
                LoadingDialogManager.hideLoading();
                OkDialog okDialog = new OkDialog(getActivity());
                okDialog.setOkBody(getResources().getString(R.string.api_success_dialog_startbackup_title));
                okDialog.setOkTitle(getResources().getString(R.string.api_success_dialog_startbackup_description));
                okDialog.show();
                DialogEvents.dialogSuccess("BackupSuccess");
                fetchLastBackup();
            }

            @Override
            public void onErrorCode(String responseInfo, int errodCode) {
                // Both error branches log the failure and end in showBackupFailure, which also
                // hides the loading dialog.
                TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(),
                        "backup: " + responseInfo + "; " + errodCode);
                showBackupFailure();
            }

            @Override
            public void onError(String responseInfo) {
                TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(),
                        "backup: " + responseInfo);
                showBackupFailure();
            }

            // In this callback onComplete is handled as a connection failure: it hides loading and
            // shows the no-network dialog.
            @Override
            public void onComplete() {
                LoadingDialogManager.hideLoading();
                new NoNetworkDialog(getActivity()).show();
                DialogEvents.showNoConnection();
            }
        };
        backupRepository.uploadBackup(callback);
    }

    private void showBackupFailure() {
        LoadingDialogManager.hideLoading();
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.showTitle(getResources().getString(R.string.api_error_dialog_startbackup_title));
        confirmDialog.showDefault();
        confirmDialog.showMessage(getResources().getString(R.string.api_error_dialog_startbackup_description));
        confirmDialog.show();
        DialogEvents.dialogFailure("BackupError");
    }

    /**
     * The error dialog's action shows a loading dialog on the main screen and restarts the
     * application through a fresh restorer.
     */
    private void showRestoreFailure() {
        LoadingDialogManager.hideLoading();
        new BackupErrorDialog(getActivity(), new Action() {
            @Override
            public void perform() {
                LoadingDialogManager.showLoadingOnMain();
                LocalDatabaseRestorer restoreRepository = new LocalDatabaseRestorer(
                        getContext());
                restoreRepository.restartApplication();
            }
        }).show();
        DialogEvents.dialogFailure("RestoreError");
    }

    /**
     * Hides the date and restore button before loading, so stale values are not shown while the
     * request runs.
     */
    private void fetchLastBackup() {
        LoadingDialogManager.showLoading(getActivity());
        ScrollView view = contentView;
        view.findViewById(R.id.backup_last_date).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.backup_button_restore).setVisibility(View.GONE);
        User currentUser = new UserRepository().getCurrentUser();
        // A null or empty token is treated as logged out. The create button is hidden, a "no
        // backup yet" text is shown and a login dialog opens. The method then returns without any
        // request, so lastBackup keeps its previous value.
        if (currentUser.getToken() == null || currentUser.getToken().isEmpty()) {
            view.findViewById(R.id.backup_button_create).setVisibility(View.GONE);
            TextView backupInfo = (TextView) contentView.findViewById(R.id.backup_last_date);
            backupInfo.setText(getResources().getString(R.string.backup_no_backup_yet));
            backupInfo.setVisibility(View.VISIBLE);
            LoadingDialogManager.hideLoading();
            Action callback = new Action() {
                @Override
                public void perform() {
                    DialogEvents.clickDialogButton("RequireLogin", "GoToLogin");
                    // Clears the navigation stack before opening the login screen.
                    AppContextHolder.getActivity().resetNavigation();
                    AppContextHolder.getActivity()
                            .showFragment(LoginOverviewFragment.newInstance());
                }
            };
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            currentDialog = new LoginRequiredDialog(getActivity(), callback);
            currentDialog.show();
            DialogEvents.showLoginRequired();
            return;
        }

        ResponseCallback<BackupState> callback = new ResponseCallback<BackupState>() {
            public void onSuccess(final BackupState responseInfo) {
                // Stored even when null, so a later restore gets exactly what the server last
                // reported.
                lastBackup = responseInfo;
                LoadingDialogManager.hideLoading();
                // View updates are skipped when contentView is null, though lastBackup is still
                // updated.
                if (contentView != null) {
                    if (responseInfo != null) {
                        contentView.findViewById(R.id.backup_button_info).setVisibility(View.GONE);
                        Calendar calendar = Calendar.getInstance();
                        // The backup's end time is formatted as dd.MM.yyyy HH:mm in the device's
                        // default time zone. The same string fills both the restore button and the
                        // date label.
                        calendar.setTime(new Date(responseInfo.getEndMillis()));
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        String date = dateFormat.format(calendar.getTime());
                        CustomTextButton backupRestore = contentView
                                .findViewById(R.id.backup_button_restore);
                        backupRestore.setVisibility(View.VISIBLE);
                        // The restore button shows the "backup from" label plus the date, then the
                        // restore label on a second line.
                        backupRestore
                                .setText(getResources().getString(R.string.view_backup_from) + " " + date + "\n" + getResources().getString(R
                                        .string.view_backup_restore));
                        lastInfoText.setText(R.string.view_backup_avaliable);
                        TextView backupInfo = (TextView) contentView.findViewById(R.id.backup_last_date);
                        backupInfo.setText(date);
                        backupInfo.setVisibility(View.VISIBLE);
                        ((CustomTextButton) contentView.findViewById(R.id.backup_button_restore))
                                .setOutLineButtonStyle(true);
                        PiwikTracker.trackEvent("Backup", "FetchSuccess", "LastBackup - " + date);
                    } else {
                        // A null response means no backup exists, so there is nothing to restore
                        // and the date stays hidden.
                        contentView.findViewById(R.id.backup_button_restore).setVisibility(View.INVISIBLE);
                        contentView.findViewById(R.id.backup_last_date).setVisibility(View.INVISIBLE);
                        lastInfoText.setText(getResources().getString(R.string.view_no_backup_avaliable));
                        PiwikTracker.trackEvent("Backup", "FetchSuccess", "NoBackup");
                    }
                    // Creating a backup is offered whether or not one already exists.
                    contentView.findViewById(R.id.backup_button_create).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorCode(String responseInfo, int errodCode) {
                PiwikTracker.trackSimpleEvent("Backup", "FetchError");
                TrackingLogger
                        .logMessage(Log.ERROR, getClass().getSimpleName(),
                                "Last backup info: " + responseInfo + "; " + errodCode);
                LoadingDialogManager.hideLoading();
                if (contentView != null) {
                    // Swaps the create button for the info button, whose click runs
                    // fetchLastBackup again.
                    contentView.findViewById(R.id.backup_button_create).setVisibility(View.GONE);
                    contentView.findViewById(R.id.backup_button_info).setVisibility(View.VISIBLE);
                }
                final ApiError errorCode = ApiError.fromCode(errodCode);
				// An invalid token is passed to the application's token handler instead of showing
				// the error dialog.
				if (ApiError.AUTH_TOKEN_INVALID == errorCode) {
					LooxApplication.handleInvalidToken(AppContextHolder.getActivity());
				} else {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    currentDialog = new ConfirmDialog(getActivity());
                    currentDialog.setTitle(getResources().getString(R.string.api_error_dialog_backupinfo_title));
                    ((ConfirmDialog) currentDialog).showDefault();
                    ((ConfirmDialog) currentDialog).showMessage(
                            getResources().getString(R.string.api_error_dialog_backupinfo_description));
                    currentDialog.show();
                    DialogEvents.dialogFailure("BackupError");
                }
            }

            @Override
            public void onError(String responseInfo) {
                // This branch only hides loading, leaving the date and restore button hidden as
                // fetchLastBackup left them.
                LoadingDialogManager.hideLoading();
            }

            @Override
            public void onComplete() {
                LoadingDialogManager.hideLoading();
                new NoNetworkDialog(getActivity()).show();
                DialogEvents.showNoConnection();
            }
        };
        backupRepository.fetchActiveBackup(callback);
    }

    /**
     * Restores the backup held in lastBackup.
     */
    private void startRestore() {
        LoadingDialogManager.showLoading(getActivity());
        ResponseCallback<Boolean> callback = new ResponseCallback<Boolean>() {
            public void onSuccess(final Boolean responseInfo) {
                LoadingDialogManager.hideLoading();
                // The restore may add or remove a training plan, so the side menu's plan buttons
                // are shown only if a current plan exists afterwards.
                TrainingPlanRepository repository = new TrainingPlanRepository();
                boolean havePlan = repository.getCurrentPlan() != null;
                SideMenuManager.setPlanButtonsVisible(havePlan);
                OkDialog okDialog = new OkDialog(getActivity());
                okDialog.setOkBody(getResources().getString(R.string.api_success_dialog_restorebackup_title));
                okDialog.setOkTitle(getResources().getString(R.string.api_success_dialog_restorebackup_description));
                okDialog.show();
                DialogEvents.dialogSuccess("RestoreSuccess");
            }

            @Override
            public void onErrorCode(String responseInfo, int errodCode) {
                TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(),
                        "restore: " + responseInfo + "; " + errodCode);
                showRestoreFailure();
            }

            @Override
            public void onError(String responseInfo) {
                TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(),
                        "restore: " + responseInfo);
                showRestoreFailure();
            }

            @Override
            public void onComplete() {
                LoadingDialogManager.hideLoading();
                new NoNetworkDialog(getActivity()).show();
                DialogEvents.showNoConnection();
            }
        };
        // Passes whatever the last fetch stored, which is null if no backup was found.
        restoreRepository.restore(lastBackup, callback);
    }

    @Override
    public void onClick(View view) {
        // The info button refetches; create and restore run only if PurchaseGate allows them, and
        // otherwise open the premium upsell dialog.
        switch (view.getId()) {
            case R.id.backup_button_info:
                ClickEvents.clickButton("Backup", "FetchLastBackup");
                fetchLastBackup();
                break;
            case R.id.backup_button_create:
                PurchaseGate.performOrPurchase(
                        () -> {
                            ClickEvents.clickButton("Backup", "ExecuteBackup");
                            startBackup();
                        },
						() -> new PremiumUpsellDialog(
								getActivity(),
								getString(R.string.dialog_title_backup_premium)
										.toUpperCase(),
								getString(R.string.dialog_description_backup_premium),
								getString(R.string.dialog_button_change_now)).show(),
                        false);
                break;
            case R.id.backup_button_restore:
                PurchaseGate.performOrPurchase(
                        () -> {
                            ClickEvents.clickButton("Restore", "ExecuteRestore");
                            startRestore();
                        },
						() -> new PremiumUpsellDialog(
								getActivity(),
								getString(R.string.dialog_title_backup_premium)
										.toUpperCase(),
								getString(R.string.dialog_description_backup_premium),
								getString(R.string.dialog_button_change_now)).show(),
                        false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initFragment() {
        // The repositories must exist before the fetchLastBackup call at the end, which uses
        // backupRepository.
        backupRepository = new BackupUploader(getActivity());
        restoreRepository = new LocalDatabaseRestorer(getActivity());
        // Clears any loading dialog left over before this screen starts its own.
        LoadingDialogManager.hideLoading();
        viewController.setTitle(
                TranslationUtil.getStringMaybeUpper(R.string.settings_backup, true));
        infoText = (CustomFontTextView) contentView.findViewById(R.id.backup_info_text);
        infoText.setText(R.string.view_backup_info_text);
        // lastInfoText must be assigned here, because the fetch's success callback writes to it.
        lastInfoText = (CustomFontTextView) contentView.findViewById(R.id.backup_last_info);
        CustomTextButton buttonBackup = (CustomTextButton) contentView.findViewById(R.id.backup_button_create);
        CustomTextButton buttonRestore = (CustomTextButton) contentView.findViewById(R.id.backup_button_restore);
        buttonBackup.setOnClickListener(this);
        buttonRestore.setOnClickListener(this);
        // The info button has no local variable; it is wired directly through the view.
        contentView.findViewById(R.id.backup_button_info).setOnClickListener(this);
        fetchLastBackup();
    }

    @Override
    public void refreshContent() {
        // Only logs the screen view; the backup data is refreshed by fetchLastBackup, not here.
        ScreenEvents.logBackupScreen();
    }

    @Override
    public ScrollView onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // contentView is the inflated layout that initFragment and every callback above look up
        // views in.
        contentView = inflateView(R.layout.backup_page, container);
        return contentView;
    }
}
