/*
 * Model change event; the change level is not kept, so value stays -1.
 */
package com.gardaria.android.f.event;

import com.gardaria.android.core.model.filter.ChangeLevel;

public class ModelEvent extends BaseEvent {

    public ModelEvent(ChangeLevel changeLevel) {
    }

}
