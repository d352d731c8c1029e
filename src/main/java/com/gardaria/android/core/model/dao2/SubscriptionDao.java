/*
 * Singleton Dao for Subscription rows that adds nothing to BaseDao, so all reads and writes use
 * the inherited generic methods with Subscription.class.
 */
package com.gardaria.android.core.model.dao2;

import com.gardaria.android.payment.model.Subscription;

public class SubscriptionDao extends BaseDao<Subscription> {

    private static SubscriptionDao instance;

    private SubscriptionDao() {
        super(Subscription.class);
    }

    public synchronized static SubscriptionDao getInstance() {
        if (instance == null) {
            instance = new SubscriptionDao();
        }
        return instance;
    }
}
