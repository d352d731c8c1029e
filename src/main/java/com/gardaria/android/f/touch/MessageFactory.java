/*
 * Wraps any object as obj in a pooled Message whose what is 1.
 */
package com.gardaria.android.f.touch;

import android.os.Message;

public final class MessageFactory {

    public static Message createMessage(Object data) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = data;
        return msg;
    }

}
