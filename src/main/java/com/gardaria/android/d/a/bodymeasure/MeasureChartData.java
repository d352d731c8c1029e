/*
 * Supplies formatted values and labels for one body-measure chart period on top of PeriodSummary.
 * The constructor stores the data model and period, reads the measure type from the data source
 * and then calls applyPeriod. refresh turns the inherited first and last values into start,
 * current and difference strings. formatLabel resolves a unit or title string for the measure type
 * from a map that is built again on every call.
 */
package com.gardaria.android.d.a.bodymeasure;

import com.gardaria.android.R;
import com.gardaria.android.analysis.shared.model.AnalysisHistoryGraphDataSource;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.MathUtil;
import com.gardaria.android.util.TranslationUtil;

import androidx.collection.SimpleArrayMap;

/**
 * This class is only for providing label for the measure screen.
 */
public class MeasureChartData extends PeriodSummary {


    /**
     * Measure type taken from the data source; it decides the labels and is returned as the
     * settings.
     */
    private AnalysisType category;


    /**
     * Constructor
     *
     * @param period the time range
     * @param dataModel      the graph data model
     */
    public MeasureChartData(AnalysisTimeRange period, HistoryRangeCalculator dataModel) {
        this.dataModel = dataModel;
        highlighted = false;
        this.period = period;
        // The data source must be an AnalysisHistoryGraphDataSource, or this cast throws
        // ClassCastException.
        category = ((AnalysisHistoryGraphDataSource)dataModel.getDataSource()).getCategoryEnum();

        // Runs last so that dataModel, period and category are all set when the inherited
        // applyPeriod uses them.
        applyPeriod();
    }

    @Override
    public void refresh() {
        this.startValue = String.valueOf(MathUtil.roundToTenth(firstValue));
        this.actualValue = String.valueOf(MathUtil.roundToTenth(lastValue));
        // The difference uses the raw values, not the rounded strings. Example: first 75.04 and
        // last 76.26 show "75.0" and "76.3", but the difference 1.22 shows as "+1.2".
        float diff = MathUtil.roundToTenth(lastValue - firstValue);

        // Only a positive difference gets an explicit "+"; negative values keep their own sign.
        if (diff > 0) {
            diffValue = "+" + String.valueOf(diff);
        } else if (diff < 0) {
            diffValue = String.valueOf(diff);
        } else {
            diffValue = String.valueOf(diff);
        }
    }

    @Override
    public AnalysisType getSettings() {
        return category;
    }

    @Override
    public String formatValue(float value) {
        return FormatUtil.formatOneDecimal(value);
    }

    @Override
    public String formatLabel(String key) {

        // "unitLabel" defaults to the height unit and only BODYWEIGHT replaces it with kilograms.
        // A key other than "unitLabel" or "pageTitle" gets null from the map.
        SimpleArrayMap labelMap = new SimpleArrayMap<>();
        labelMap.put("unitLabel", TranslationUtil.getString(R.string.height_unit));
        final String girth = TranslationUtil.getString(R.string.body_measure_girth, true);

        // Each size measure's title is its translated name followed by the girth suffix; a measure
        // type not listed returns "" for every key.
        switch (category) {
            case BODYWEIGHT: // includes weight label on the top of chart
                labelMap.put("unitLabel", TranslationUtil.getString(R.string.kg_unit));
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_weight_progress, true));
                return (String) labelMap.get(key);
            case SIZENECK: // includes girth(Umfang) label on the top of chart
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_neck, true) + girth);
                return (String) labelMap.get(key);
            case SIZEBICEPS:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_biceps, true) + girth);
                return (String) labelMap.get(key);
            case SIZEFOREARM:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_forearm, true) + girth);
                return (String) labelMap.get(key);
            case SIZECHEST:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_chest, true) + girth);
                return (String) labelMap.get(key);
            case SIZEWAIST:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_waists, true) + girth);
                return (String) labelMap.get(key);
            case SIZEHIPS:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_hip, true) + girth);
                return (String) labelMap.get(key);
            case SIZETHIGH:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_thigh, true) + girth);
                return (String) labelMap.get(key);
            case SIZECALF:
                labelMap.put("pageTitle", TranslationUtil.getString(R.string.body_measure_calf, true) + girth);
                return (String) labelMap.get(key);
            default:
        }

        return "";
    }
}
