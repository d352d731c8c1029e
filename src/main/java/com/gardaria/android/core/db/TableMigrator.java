/*
 * Rebuilds a table from its model class while keeping chosen columns. It renames the table to
 * <name>_tmp, creates the new table with TableUtils, copies the listed columns across and drops
 * the temporary table. Any exception stops the remaining steps and is only logged.
 */
package com.gardaria.android.core.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.analytics.TrackingLogger;

public class TableMigrator {

    public void migrateTable(DatabaseHelper helper, Dao<?, ?> table, final Class<?> model, final String tableName, final String rows) {
        try {
            String tableNameBak = tableName + "_tmp";
            table.executeRaw("ALTER TABLE `" + tableName + "` RENAME TO " + tableNameBak + ";");
            TableUtils.createTable(helper.getConnectionSource(), model);
            // The same rows string is the column list on both sides. For example, "id, name"
            // becomes INSERT INTO `t`(id, name) SELECT id, name FROM `t_tmp`, so every listed
            // column must exist in both tables.
            table.executeRaw("INSERT INTO `" + tableName + "`(" + rows + ") SELECT " + rows + " FROM `" + tableNameBak + "`;");
            table.executeRaw("DROP TABLE " + tableNameBak + ";");

        } catch (Exception e) {
            TrackingLogger.logUntagged(TableMigrator.class.getSimpleName() + " error migrating table (recreate table)" + e.toString());
        }
    }
}
