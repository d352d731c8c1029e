/*
 * Turns an analysis type into its display label. Body weight gets its progress label alone, and
 * each listed body part gets its name followed by the girth suffix.
 */
package com.gardaria.android.analysis.body.view;

import com.gardaria.android.R;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.util.TranslationUtil;

public class MeasureLabelProvider {

	public String getLabel(AnalysisType analysisType) {

		String label = "";

		// A null analysisType throws NullPointerException here; any type not listed keeps the
		// empty label.
		switch (analysisType) {
		case BODYWEIGHT:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_weight_progress, true);
			break;

		case SIZENECK:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_neck, true);
			break;

		case SIZEBICEPS:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_biceps, true);
			break;

		case SIZEFOREARM:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_forearm, true);
			break;

		case SIZECHEST:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_chest, true);
			break;

		case SIZEWAIST:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_waists, true);
			break;

		case SIZEHIPS:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_hip, true);
			break;

		case SIZETHIGH:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_thigh, true);
			break;

		case SIZECALF:
			label = TranslationUtil.getStringMaybeUpper(R.string.body_measure_calf, true);
			break;
		}

		// Only BODYWEIGHT skips the suffix, so a type not listed yields the girth suffix on its
		// own.
		if (analysisType == AnalysisType.BODYWEIGHT) {
			return label;
		}

		return label + TranslationUtil.getStringMaybeUpper(R.string.body_measure_girth, true);
	}
}
