/*
 * Lists the eight body-girth categories as tappable rows, each built with its most recent data
 * point, with dividers between rows. A tap goes through PurchaseGate. If the gate runs the first
 * action, a category that has data opens its chart in MeasureFragment and one without data opens
 * MeasureInputFragment for today. If it runs the second action, a premium upsell dialog is shown.
 * When MeasureInputFragment.lastCategory holds a girth category, initFragment opens that
 * category's chart instead of building the list.
 */
package com.gardaria.android.analysis.body.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analysis.shared.model.AnalysisHistoryGraphDataSource;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.d.a.bodymeasure.MeasureItem;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class MeasureListFragment extends AbstractFragment<LinearLayout> {
    /**
     * Rows always appear in this order: neck, biceps, forearm, chest, waist, hips, thigh, calf.
     * Each createItem builds its own history calculator for its category.
     */
    private List<MeasureItem> buildItems() {
        List<MeasureItem> items = new ArrayList<MeasureItem>();
        
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_neck, true), AnalysisType.SIZENECK));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_biceps,true), AnalysisType.SIZEBICEPS));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_forearm,true), AnalysisType.SIZEFOREARM));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_chest,true), AnalysisType.SIZECHEST));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_waist,true), AnalysisType.SIZEWAIST));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_hips,true), AnalysisType.SIZEHIPS));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_thigh,true), AnalysisType.SIZETHIGH));
        items.add(createItem(TranslationUtil.getStringMaybeUpper(R.string.body_measure_calf,true), AnalysisType.SIZECALF));

        return items;
    }

    public static MeasureListFragment newInstance() {
        return new MeasureListFragment();
    } 

    @Override
    protected void initFragment() {
        this.viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.body_measure_body_girth, true));
        // The items are built before the redirect check, so they are computed even when the list
        // is not shown.
        List<MeasureItem> items = this.buildItems();
        // NONE and BODYWEIGHT fall through to the list; WidgetFragment handles the BODYWEIGHT
        // redirect. The value is not reset here; MeasureFragment.initFragment resets it when the
        // chart opens.
        if (!MeasureInputFragment.lastCategory.equals(AnalysisType.NONE) && !MeasureInputFragment.lastCategory.equals(AnalysisType.BODYWEIGHT)) {
            AppContextHolder.getActivity().showFragment(MeasureFragment.newInstance(MeasureInputFragment.lastCategory));
        }else {
            // Cleared first so a repeated initFragment does not duplicate the rows.
            this.contentView.removeAllViews();
            
            int index = 0;
            for (MeasureItem item : items) {
                // Counts the rows added so far. With eight items, dividers follow rows 1 to 7 but
                // not row 8.
                index = index + 1;
                MeasureListRowView rowView = new MeasureListRowView(item);

                View rowContent = rowView.getView();
                // The item is stored as the view's tag so the click handler can read it back from
                // the clicked view.
                rowContent.setTag(item);
                this.contentView.addView(rowContent);

                rowContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PurchaseGate.performOrPurchase(()->{
                            MeasureItem item = (MeasureItem) v.getTag();

                            // hasData decides between the chart and the input screen for today.
                            if (item.hasData()) {
                                AppContextHolder.getActivity().showFragment(MeasureFragment.newInstance(item.getCategory()));
                            }else {
                                MeasureInputFragment inputFragment = MeasureInputFragment.newInstance(item.getCategory());
                                AppContextHolder.getActivity().showFragment(inputFragment);
                            }
                        }, ()->{
                            // The dialog title is uppercased, and then one word's casing is
                            // restored by the replace.
                            PremiumUpsellDialog dialog = new PremiumUpsellDialog(AppContextHolder.getActivity(),
                                    TranslationUtil.getString(R.string.dialog_title_become_loox_plus_now).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                                    TranslationUtil.getString(R.string.dialog_description_analysis_premium),
                                    TranslationUtil.getString(R.string.dialog_button_become_member)
                            );
                            dialog.show();
                        }, false);
                    }
                });

                if (index < items.size()) {
                    this.contentView.addView(new DividerView(this.contentView, 0, 0).getView());
                }
            }
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logBodyMeasurementList();
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = new LinearLayout(this.getActivity());
        this.contentView.setOrientation(LinearLayout.VERTICAL);
        // Built in code as a vertical layout that fills its parent. Rows and dividers are added in
        // initFragment.
        this.contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return this.contentView;
    }

    private MeasureItem createItem(String label, AnalysisType analysisType) {
        ArrayList<AnalysisType> categories = new ArrayList<>();
        categories.add(analysisType);
        // The data source is created with a null category and then limited to a one-element list,
        // so the recent data point comes from that category only.
        AnalysisHistoryGraphDataSource model = new AnalysisHistoryGraphDataSource(null);
        model.setCategoryEnums(categories);
        HistoryRangeCalculator rangeCalc = new HistoryRangeCalculator(model);
        return new MeasureItem(analysisType, label, rangeCalc.getRecentDataPoint());
    }
}
