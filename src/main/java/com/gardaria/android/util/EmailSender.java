/*
 * Opens a mail app with the address, subject and body prefilled. If no app can handle the message,
 * it shows a toast and copies the address to the clipboard instead. Every step uses the current
 * activity from AppContextHolder and dereferences it without a null check, so an activity must be
 * available when this is called.
 */
package com.gardaria.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;

import java.util.List;

public class EmailSender {

    public static void sendEmail(final String email, final String title, final String content) {

        // For a null or empty address, nothing is launched and only a log line is written.
        if ((email != null) && (!email.isEmpty())) {

            // A null body is replaced with empty text before it is encoded into the URI.
            String tempContent = content;
            if (tempContent == null) {
                tempContent = "";
            }

            // The address goes both into the mailto path and into a to parameter. The builder
            // URL-encodes the subject and body as query parameters.
            Uri emailContent = Uri.parse("mailto:" + email)
                    .buildUpon()
                    .appendQueryParameter("to", email)
                    .appendQueryParameter("subject", title)
                    .appendQueryParameter("body", tempContent)
                    .build();

            Intent intent = new Intent(Intent.ACTION_SENDTO, emailContent);

            // Resolving the intent first means a chooser is never opened with no targets. An empty
            // list takes the fallback branch.
            List<ResolveInfo> activities = AppContextHolder.getActivity().getPackageManager().queryIntentActivities(intent, 0);

            if (activities.size() > 0) {
                String title2 = AppContextHolder.getActivity().getResources().getString(R.string.choose_application);
                AppContextHolder.getActivity().startActivity(Intent.createChooser(intent, title2));
            } else {
                String text = AppContextHolder.getActivity().getResources().getString(R.string.feedback_email_no_email_client);
                Toast.makeText(AppContextHolder.getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();

                // A clipboard failure is only logged, so the toast and the final log still happen.
                try {
                    ClipboardManager clipboard = (ClipboardManager) AppContextHolder.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("e-mail address", email);
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e) {
                    TrackingLogger.logInfo("Could not copy email to clipbard");
                }

                TrackingLogger.logUntagged("There is no e-mail client app installed!");
            }

        } else {
            TrackingLogger.logUntagged("Mail could not be sent! No e-mail address added!");
        }

    }

}
