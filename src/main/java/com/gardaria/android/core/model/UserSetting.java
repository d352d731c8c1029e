/*
 * Stores per-user boolean UI flags in the ORMLite table "usersetting": terms acceptance, two "not
 * all workouts done" notices and whether the plan activation popup has been shown. None of the
 * @DatabaseField annotations names a column, so ORMLite uses each field name as the column name.
 * Renaming a field therefore renames its column, and rows already stored under the old name would
 * no longer map to it.
 */
package com.gardaria.android.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;

@DatabaseTable(tableName = "usersetting")
public class UserSetting implements Identifiable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean termsAccepted;

    @DatabaseField
    private boolean info_notallworkoutsdoneextraweek;

    @DatabaseField
    private boolean info_notallworkoutsdone;

    /**
     * The column is named after this field, not after the PlanInfoPopup accessors below, so the
     * accessors can be renamed freely but the field cannot.
     */
    @DatabaseField
    private boolean info_planActivationPopupDisplayed;

    @Override
    public int getId() {
        return id;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    public boolean isInfo_notallworkoutsdoneextraweek() {
        return info_notallworkoutsdoneextraweek;
    }

    public boolean isInfo_notallworkoutsdone() {
        return info_notallworkoutsdone;
    }

    public boolean isPlanInfoPopupAlreadyDisplayed() {
        return info_planActivationPopupDisplayed;
    }

    public void setInfo_notallworkoutsdone(boolean info_notallworkoutsdone) {
        this.info_notallworkoutsdone = info_notallworkoutsdone;
    }

    public void setInfo_notallworkoutsdoneextraweek(boolean info_notallworkoutsdoneextraweek) {
        this.info_notallworkoutsdoneextraweek = info_notallworkoutsdoneextraweek;
    }

    public void setPlanInfoPopupDisplayed(boolean planInfoPopupAlreadyDisplayed) {
        this.info_planActivationPopupDisplayed = planInfoPopupAlreadyDisplayed;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }
}
