/*
 * Observable whose setChanged is public so any caller can flag changes.
 */
package com.gardaria.android.f.event;

import java.util.Observable;

public class ChangeNotifier extends Observable{

    @Override
    public void setChanged(){
        super.setChanged();
    }
}
