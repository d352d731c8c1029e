/*
 * Builds the body-analysis overview as three equal-height cards stacked vertically: BMI, weight
 * and girth. The BMI summary is computed once from the current user and the most recent documented
 * body-weight data point, and it is shared by the BMI and weight cards. If
 * MeasureInputFragment.lastCategory is BODYWEIGHT, the fragment opens the body-weight chart
 * instead. refreshContent logs the overview screen.
 */
package com.gardaria.android.analysis.body.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.d.a.bodymeasure.BodyMassIndex;
import com.gardaria.android.util.TranslationUtil;

public class WidgetFragment extends AbstractFragment<LinearLayout> {
    /**
     * Set in initFragment before any card is added. addSummaryCard and addChartCard read it, so
     * they must run after it is assigned.
     */
    private BodyMassIndex summary;

    public static Fragment newInstance() {
        return new WidgetFragment();
    }

    private void addSummaryCard() {
        BmiWidgetView view = new BmiWidgetView(this.summary);
        View viewContent = view.getView();
        // Height 0 with weight 1.0, like the other two cards, so each of the three cards gets a
        // third of the vertical space.
        viewContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        this.contentView.addView(viewContent);
    }

    private void addSpacerCard() {
        GirthWidgetView view = new GirthWidgetView();
        View viewContent = view.getView();
        viewContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        this.contentView.addView(viewContent);
    }

    private void addChartCard() {
        WeightWidgetView view = new WeightWidgetView(this.summary);
        View viewContent = view.getView();
        viewContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        this.contentView.addView(viewContent);
    }

    @Override
    protected void initFragment() {
        // Redirects after a body-weight save. The value is not reset here;
        // MeasureFragment.initFragment does that.
        if (MeasureInputFragment.lastCategory.equals(AnalysisType.BODYWEIGHT)) {
            AppContextHolder.getActivity().showFragment(MeasureFragment.newInstance(AnalysisType.BODYWEIGHT));
        } else {
            BodyAnalysisBusiness business = new BodyAnalysisBusiness();
            // The variable named height holds the most recent documented BODYWEIGHT data point.
            BodyAnalysisDataPoint height = business.getRecentDocumentedDataPoint(AnalysisType.BODYWEIGHT);
            this.summary = new BodyMassIndex(new UserRepository().getCurrentUser(), height);
            // The loading dialog is hidden once the summary has been computed.
            LoadingDialogManager.hideLoading();

            // Cleared so a repeated initFragment does not stack extra cards. The order of the
            // three add calls sets the cards from top to bottom.
            this.contentView.removeAllViews();
            this.addSummaryCard();
            this.addChartCard();
            this.addSpacerCard();

            this.viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_analysis_body, true));
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logBodyAnalysisOverview();
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = this.inflateView(R.layout.analysis_body_selection, container);
        return this.contentView;
    }
}
