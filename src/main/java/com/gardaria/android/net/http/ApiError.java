/*
 * Maps numeric error codes, whether sent by the backend or used inside the app, to string
 * resources shown to the user. fromCode turns a code into a constant, and getMessage resolves its
 * text through a Context. BaseApiClient passes both values to ResponseCallback.onErrorCode.
 */
package com.gardaria.android.net.http;

import android.content.Context;

import com.gardaria.android.R;

public enum ApiError {

    /**
     * Codes 9995, 9996, 9997 and 9999 are produced by BaseApiClient's token handling rather than
     * read from a server body.
     */
    AUTH_TOKEN_NOTSET(9995, R.string.api_error_auth_token_notset),
    AUTH_TOKEN_INVALID(9996, R.string.api_error_auth_token_invalid),
    REFRESH_TOKEN_FAILED(9997, R.string.api_error_refresh_token_failed),
    SERVER_DOES_NOT_RESPONSE(9998, R.string.api_error_dialog_server_does_not_response),
    GENERAL_FAILURE(9999, R.string.api_error_dialog_general_title),

    //Special api error message
    STARTPAGE_LOAD_ERROR(400, R.string.homepage_cannot_be_loaded),

    //Deeplink Error
    DEEP_LINK_DATA(500, R.string.api_error_deep_link),
    DEEP_LINK_UNKNOWN(501, R.string.error_deep_link_unknown),
    DEEP_LINK_PARSE(502, R.string.error_deep_link_parsing),

    //Internal Parsing Error
    GENERAL_PARSING(700, R.string.error_deep_link_parsing),


    //User registration
    EMAIL_ALREADY_EXIST(100, R.string.email_already_exist),
    EMAIL_INVALID(111, R.string.email_invalid),
    MALEFORMATED_BODY(1006, R.string.api_error_malformated_body),
    USER_REGISTRATION_FAILED_USER_TOO_YOUNG(1007, R.string.api_error_registration_user_too_young),

    //User
    USER_FAILED_TO_FETCH_DATA(700, R.string.api_error_user_data_fetch),
    USER_FAILED_TO_REGISTER(701, R.string.api_error_user_register),
    USER_EMAIL_LOGIN_FAILED(702, R.string.api_error_user_email_login_failed),
    USER_FAILED_TO_UPDATE_DATA(703, R.string.api_error_user_data_update_failed),
    USER_FAILED_TO_CHANGE_PASSWORD(704, R.string.api_error_user_change_password_failed),
    USER_FAILED_TO_PATCH_DATA(705, R.string.api_error_user_data_patch_failed),
    USER_FAILED_TO_PATCH_TRACKING(706,R.string.api_error_user_tracking_patch_failed),
    /**
     * To block a user, code 1010 is used instead.
     */
    @Deprecated
    USER_ACCOUNT_IS_BLOCKED(1008, R.string.api_error_user_account_is_blocked),
    USER_EMAIL_LOGIN_BAD_CREDENTIALS(1009, R.string.api_error_user_login_bad_credentials),
    /**
     * BaseApiClient.parseApiError also returns this constant for the backend's text message "User
     * is disabled". It shares its message resource with the deprecated 1008 entry.
     */
    USER_ACCOUNT_IS_BLOCKED_BY_ADMIN(1010, R.string.api_error_user_account_is_blocked),
    USER_ACCOUNT_IS_DISABLED(1011, R.string.api_error_user_is_disabled),
    USER_TERMS_NOT_ACCEPTED(1002, R.string.api_error_user_terms_not_accepted),
    USER_IS_MARKED_FOR_DELETION(1019, R.string.api_error_user_is_marked_for_deletion),



    //Backup related api errors
    BACKUP_ERROR_ASYNC_TASK(800, R.string.backup_failure_async_task),
    BACKUP_ERROR_CREATE_DATA(801, R.string.backup_failure_create_data),
    BACKUP_ERROR_LAST_BACKUP_INFO(802, R.string.api_error_last_backup_info),
    BACKUP_ERROR_IMAGE_UPLOAD(803, R.string.api_error_image_upload),
    BACKUP_ERROR_DATA_UPLOAD(804, R.string.api_error_backup_upload),
    BACKUP_ERROR_IMAGE_NOT_EXIST(805, R.string.backup_failure_image_does_not_exist),
    BACKUP_ERROR_FINALIZE(806, R.string.api_error_backup_finalize),

    //Restore error
    RESTORE_ERROR_SAVING_OLD_DATA(900, R.string.restore_error_saving_old_data),
    RESTORE_ERROR(901, R.string.api_error_restore_backup_error),

    //Subscriptions error
    SUBSCRIPTION_EVALUATION_NOT_ACTIVE(9000, R.string.api_error_subscription_evaluation_not_active),
    SUBSCRIPTION_EVALUATION_START_FAILED(9001, R.string.api_error_subscription_start_evaluation_description),
    SUBSCRIPTION_GET_UPDATE_FAILED(9002, R.string.api_error_subscription_get_failed_description),
    SUBSCRIPTION_VALIDATE_PAYMENT_FAILED(9003, R.string.api_error_subscription_get_failed_description);


    /**
     * Resource id of the user-facing text; it is resolved only when getMessage is called.
     */
    public final int messageResId;
    public final int code;

    ApiError(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    /**
     * Scans the constants in declaration order and returns the first one with a matching code, or
     * null when none matches, so callers must handle null. For example, 1009 gives
     * USER_EMAIL_LOGIN_BAD_CREDENTIALS and 42 gives null.
     */
    public static ApiError fromCode(int code) {
        for (ApiError error : ApiError.values()) {
            if (error.code == code) {
                return error;
            }
        }

        return null;
    }

    /**
     * Needs a Context because the text lives in string resources, which Android resolves for the
     * current configuration.
     */
    public String getMessage(Context context) {
        return context.getString(messageResId);

    }
}
