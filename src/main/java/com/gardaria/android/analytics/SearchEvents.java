/*
 * Sends plan and expert search actions as Piwik events in category Search. Filter choices go out
 * with action FilterSelection and a single "@<Filter>: value" label. Typed searches go out with
 * action TextSearch, or TextSearchResult when paired with the plan or expert that matched.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.Gender;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserFocus;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;

public class SearchEvents {

    // Filter plan search
    // Action:     FilterSelection
    // Name:       @<Filter>: <FilterValue>

    private static final String SEARCH_CATEGORY = "Search";

    public static void logGenderFilter(Gender gender) {
        // Gender, goal, focus and frequency labels are translated through their string resources,
        // so the sent text follows the device language; the level filter uses getTitle directly.
        String filterValue = "@Gender: " + TranslationUtil.getString(gender.getLabelRes());
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "FilterSelection", filterValue);
    }

    public static void logGoalFilter(TrainingGoal goal) {
        String filterValue = "@Goal: " + TranslationUtil.getString(goal.getLabelRes());
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "FilterSelection", filterValue);
    }

    public static void logLevelFilter(FitnessLevel level) {
        String filterValue = "@Level: " + level.getTitle();
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "FilterSelection", filterValue);
    }

    public static void logFocusFilter(UserFocus focus) {
        String filterValue = "@Focus: " + TranslationUtil.getString(focus.getLabelRes());
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "FilterSelection", filterValue);
    }

    public static void logFrequencyFilter(FrequencyLevel frequencyLevel) {
        String filterValue = "@Frequency: " + TranslationUtil.getString(frequencyLevel.getLabelRes());
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "FilterSelection", filterValue);
    }

    // Plan search text
    // Action:     TextSearchResult
    // Name:       @Search: <FilterValue>@PlanName: <PlanName>

    public static void logPlanTextSearch(TrainingPlan plan, String filterText) {

        // The search text is lower-cased with the default locale, and no space separates it from
        // "@PlanName:": "Legs" with plan Power gives "@Search: legs@PlanName: Power". A null
        // filterText throws here.
        String params = "@Search: " + filterText.toLowerCase(Locale.getDefault()) + "@PlanName: " + plan.getTitle();
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "TextSearchResult", params);
    }

    // Expert search text
    // Action:     TextSearchResult
    // Name:       @Search: <FilterValue>@ExpertName: <ExpertName>

    public static void logExpertTextSearch(Expert expert, String filterText) {

        // Same shape as the plan search, with the expert name in place of the plan title.
        String params = "@Search: " + filterText.toLowerCase(Locale.getDefault()) + "@ExpertName: " + expert.getName();
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "TextSearchResult", params);
    }

    // Search text
    // Action:     TextSearch
    // Name:       @Search: <FilterValue>

    public static void logTextSearch(String filterText) {

        // Lower-casing sends "Abs" and "abs" under one label; it uses the default locale, so the
        // result can differ by device language.
        String params = "@Search: " + filterText.toLowerCase(Locale.getDefault());
        PiwikTracker.trackEvent(SEARCH_CATEGORY, "TextSearch", params);
    }
}
