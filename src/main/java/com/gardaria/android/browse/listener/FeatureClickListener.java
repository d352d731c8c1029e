/*
 * Opens what a start page Feature points to when its view is tapped. A link opens in an external
 * ACTION_VIEW activity, while an expert or plan opens a details fragment through the activity's
 * clearFragment. The Context and Feature are fixed at construction. A null feature, an empty link
 * or a failure to start the activity ends in an invalid-link toast.
 */
package com.gardaria.android.browse.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.plan.PlanFilterParams;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;

/**
 * Basic implementation of the {@link View.OnClickListener} interface that is aware of specifics of the
 * {@link com.gardaria.android.browse.model.StartPage} model.
 */
public class FeatureClickListener implements View.OnClickListener {

    private static final String TAG = FeatureClickListener.class.getSimpleName();

    private Context context;
    private Feature feature;

    public FeatureClickListener(Context context, Feature feature) {
        this.context = context;
        this.feature = feature;
    }

    private String withHttpPrefix(String linkWithoutPrefix) {
        return "http" + "://" + linkWithoutPrefix;
    }

    private void openLink(String link) {
        String actualLink = link;
        if (actualLink == null || actualLink.isEmpty()) {
            TrackingLogger.logMessage(Log.WARN, TAG, "link is empty");
            Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!actualLink.startsWith("http://") && !actualLink.startsWith("https://")) {
            actualLink = withHttpPrefix(actualLink);
        }

        final Uri uri = Uri.parse(actualLink);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws when no installed app handles the URI; catching Exception reports
        // the error and shows the toast instead of letting the tap crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            TrackingLogger.reportException(e);
            Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (feature == null) {
            TrackingLogger.logMessage(Log.WARN, TAG, "link is empty");
            Toast.makeText(context, R.string.invalid_link, Toast.LENGTH_SHORT).show();
            return;
        }

        Feature.Type type = feature.getType();
        // The casts rely on the parser storing content that matches the feature type; types
        // without a case do nothing.
        switch (type) {
            case DATA_TYPE_LINK:
                openLink((String) feature.getContent());
                break;
            case DATA_TYPE_EXPERT:
                openExpertDetails((Expert) feature.getContent());
                break;
            case DATA_TYPE_PLAN:
                openPlanDetails((TrainingPlan) feature.getContent());
                break;
            default:
                break;
        }
    }

    private void openExpertDetails(Expert expert) {
        ExpertDetailsFragment expertDetailsFragment = ExpertDetailsFragment.newInstance(expert);
        AppContextHolder.getActivity().clearFragment(expertDetailsFragment);
    }

    private void openPlanDetails(TrainingPlan trainingPlan) {
        // The plan details screen is opened as a one-item result set: this plan is the single
        // plan, and the total count and page size are both 1.
        PlanFilterParams planFilterParams = new PlanFilterParams();
        planFilterParams.setSinglePlan(trainingPlan);
        planFilterParams.setTotalCount(1);
        planFilterParams.setPageSize(1);
        PlanDetailsFragment fragment = PlanDetailsFragment.newInstance(planFilterParams, trainingPlan);
        AppContextHolder.getActivity().clearFragment(fragment);
    }
}
