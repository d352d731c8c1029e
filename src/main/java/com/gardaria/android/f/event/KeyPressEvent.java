/*
 * Key press event; its arguments are not kept, so getValue returns -1.
 */
package com.gardaria.android.f.event;

import android.view.KeyEvent;

public class KeyPressEvent extends BaseEvent {

    public KeyPressEvent(int keyCode, KeyEvent event) {
    }

}
