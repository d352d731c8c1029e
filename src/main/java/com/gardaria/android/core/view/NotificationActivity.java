/*
 * Shows no screen of its own: onCreate decides whether a fresh start is needed and finishes at
 * once.
 */
package com.gardaria.android.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on a timer notification. It brings the app's task to the front and closes
 * itself; when the app's task is gone it starts MainActivity anew.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Being task root means no other activity of the app lies beneath it in this task.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
