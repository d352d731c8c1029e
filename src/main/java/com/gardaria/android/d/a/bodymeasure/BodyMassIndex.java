/*
 * Computes a body mass index from a weight data point and a user's height and gender, then derives
 * a category, display strings and problem flags. All of this happens once in the constructor
 * through computeValues, so the getters only return stored results. calculateBmi turns centimetres
 * into metres and rounds to a tenth, and categorize applies separate female and male thresholds.
 * getComment maps the category to a translated advice string.
 */
package com.gardaria.android.d.a.bodymeasure;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.d.a.bmi.BmiCategory;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.MathUtil;
import com.gardaria.android.util.TranslationUtil;

import java.io.Serializable;

public class BodyMassIndex implements Serializable {
	private BmiCategory category = BmiCategory.UNDEFINED;
    private float bmi;
    /**
     * Bit set: 1 means missing or zero weight, 2 means no user or zero height, 4 means no user or
     * gender not set; several bits can be set together.
     */
    private int flags;
    /**
     * valueText and dateText stay null when the data point or its quantity is missing.
     */
    private String valueText;
    private String dateText;
    private User user;
    private BodyAnalysisDataPoint dataPoint;

    @SuppressWarnings("hiding")
	public BodyMassIndex(User user, BodyAnalysisDataPoint dataPoint) {
        this.user = user;
        this.dataPoint = dataPoint;
        computeValues();
    }

    /**
     * Returns UNDEFINED for a BMI of zero or less and for any gender other than FEMALE or MALE.
     * Example: 24.7 is NORMAL for a man (at most 25) but OVER for a woman (above 24).
     */
    private BmiCategory categorize(float bmi, TargetGender gender) {
        BmiCategory category = BmiCategory.UNDEFINED;

        if (bmi > 0) {
            // Check for women
            if (gender == TargetGender.FEMALE) {

                if (bmi < 19) {
                    category = BmiCategory.UNDER;
                } else if ((bmi >= 19) && (bmi <= 24)) {
                    category = BmiCategory.NORMAL;
                } else if ((bmi > 24) && (bmi <= 30)) {
                    category = BmiCategory.OVER;
                } else if ((bmi > 30) && (bmi <= 40)) {
                    category = BmiCategory.OBESITY;
                } else if (bmi > 40) {
                    category = BmiCategory.MASSIVEOBESITY;
                }
            } else if (gender == TargetGender.MALE) { // Check for man
                if (bmi < 20) {
                    category = BmiCategory.UNDER;
                } else if ((bmi >= 20) && (bmi <= 25)) {
                    category = BmiCategory.NORMAL;
                } else if ((bmi > 25) && (bmi <= 30)) {
                    category = BmiCategory.OVER;
                } else if ((bmi > 30) && (bmi <= 40)) {
                    category = BmiCategory.OBESITY;
                } else if (bmi > 40) {
                    category = BmiCategory.MASSIVEOBESITY;
                }
            } else { // Only calculate when gender is defined
                return category;
            }
        }

        return category;
    }

    private void computeValues() {
        // Display strings are filled only when a quantity exists, before any flag is evaluated.
        if (dataPoint != null && dataPoint.getQuantity() != null) {
            dateText = DateUtil.formatDateWithWeekday(dataPoint.getDate(), false);
            valueText = String.valueOf(MathUtil.roundToTenth(dataPoint.getQuantity()));
        }

        flags = 0;

        // This flag is also set, when the weight value is missing or 0
        if (dataPoint == null || dataPoint.getQuantity() == null || dataPoint.getQuantity() == 0) {
            flags |= 1;
        }

        if (this.user == null || user.getGenderAsEnum() == TargetGender.NOTSET) {
            flags |= 4;
        }

        if (this.user == null || this.user.getHeight() == 0) {
            flags |= 2;
        }

        // The BMI is computed only when the weight and the user both exist; otherwise bmi stays 0
        // and category stays UNDEFINED.
        if (dataPoint != null && dataPoint.getQuantity() != null && user != null) {
            bmi = calculateBmi(dataPoint.getQuantity(), user.getHeight());
            category = this.categorize(getBmi(), user.getGenderAsEnum());
            DateUtil.formatDayWithName(DateUtil.noonTodayMillis());
        }

    }

    public float getBmi() {
        return bmi;
    }

    public BmiCategory getCategory() {
        return category;
    }

    public int getFlags() {
        return flags;
    }

    public String getDateText() {
        return dateText;
    }

    public String getValueText() {
        return valueText;
    }

    /**
     * Example: 80 kg and 180 cm give 80 / (1.8 × 1.8) = 24.69, rounded to 24.7. Zero or negative
     * height or weight returns 0, which categorize treats as UNDEFINED.
     */
    private float calculateBmi(float weightInKg, float heightInCm) {
        float bmi = 0;

        if (heightInCm > 0 && weightInKg > 0) {
            heightInCm = heightInCm / 100;
            bmi = MathUtil.roundToTenth(weightInKg / (heightInCm * heightInCm));
        }

        return bmi;
    }

    /**
     * UNDEFINED falls through to an empty string; all three over-weight categories share one
     * comment.
     */
    public String getComment() {
        switch (getCategory()) {
            case UNDER:
                return TranslationUtil.getString(R.string.bmi_comment_under);
            case NORMAL:
                return TranslationUtil.getString(R.string.bmi_comment_normal);
            case OVER:
            case OBESITY:
            case MASSIVEOBESITY:
                return TranslationUtil.getString(R.string.bmi_comment_over);
            default:
        }
        return "";
    }

}
