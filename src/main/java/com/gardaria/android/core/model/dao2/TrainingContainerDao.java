/*
 * Singleton Dao for TrainingContainer rows with no queries of its own; callers use BaseDao's
 * generic persist, find and clear methods through getInstance.
 */
package com.gardaria.android.core.model.dao2;

import com.gardaria.android.core.model.TrainingContainer;

public class TrainingContainerDao extends BaseDao<TrainingContainer> {

    private static TrainingContainerDao instance;

    private TrainingContainerDao() {
        super(TrainingContainer.class);
    }

    public synchronized static TrainingContainerDao getInstance() {
        if (instance == null) {
            instance = new TrainingContainerDao();
        }
        return instance;
    }
}
