/*
 * Adds two columns with raw ALTER TABLE statements and back-fills one of them. Each table is
 * handled in its own try, so a failure on training_plan still lets the subscription part run.
 * After the subscription column exists with default '', every subscription still holding '' gets
 * its expiration date formatted and is updated.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.util.DateUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * Creates the fields is_premium (boolean) in training_plan and origin_expiration_date (String) in subscription,
 * filled with the expiration date as "yyyy-MM-dd".
 */
public class Migration32 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {
        try {
            Dao<TrainingPlan, ?> daoForClass = databaseHelper.getDao(TrainingPlan.class);

            String rawStatement = "ALTER TABLE `training_plan` "
                    + "ADD COLUMN is_premium boolean DEFAULT false;";

            daoForClass.executeRaw(rawStatement);

        } catch (SQLException e) {
            TrackingLogger.logUntagged("Migration 32 error " + e.toString());
        }

        try {
            Dao<Subscription, ?> daoForClass = databaseHelper.getDao(Subscription.class);

            // If this ALTER fails, for example because the column already exists, the exception
            // also skips the back-fill below.
            String rawStatement = "ALTER TABLE `subscription` "
                    + "ADD COLUMN origin_expiration_date VARCHAR DEFAULT '';";

            daoForClass.executeRaw(rawStatement);

            // copy expiration date into origin expiration date
            List<Subscription> subscriptions = daoForClass.queryForEq("origin_expiration_date", "");

            // The query on '' matches the rows that just received the column default;
            // subscriptions whose field is already filled are left unchanged.
            for (Subscription subscription : subscriptions) {
                // The pattern gives a four-digit year, then a two-digit month and a two-digit day,
                // joined by hyphens.
                subscription.setOriginExpirationDate(DateUtil.formatDate(subscription.getExpirationDate(), "yyyy-MM-dd"));
                daoForClass.update(subscription);
            }
        } catch (SQLException e) {
            TrackingLogger.logUntagged("Migration 32 error " + e.toString());
        }

    }
}
