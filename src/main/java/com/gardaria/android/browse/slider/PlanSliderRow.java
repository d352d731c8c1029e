/*
 * Shows one horizontal row of training plans for the filter's goal and its other settings, built
 * on SliderRow. The constructor copies the filter into a PlanFilterParams sorted by publication
 * date and binds a PlanAdapter over its loaded items; loadPlans fetches the first page and redraws
 * the row. Each cell shows title, image, a favorite marker and a premium badge. Taps open the
 * plan's details or, from the see-all area, the full filtered plan list.
 */
package com.gardaria.android.browse.slider;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.browse.plan.PlanListFragment;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.plan.PlanFilterParams;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;

/**
 * ListRow for the Horizontal Listview, contains all the Show more Button and the Category
 * Headline(Name of the selected Category)
 */
public class PlanSliderRow extends SliderRow {
    private PlanAdapter adapter;
    private PlanFilter filter;
    private PlanFilterParams planSource;

    /**
     * Create the Plan Listrow
     *
     * @param context
     * @param filter the plan filter
     */
    public PlanSliderRow(Context context, PlanFilter filter) {
        // The row's goal comes from the filter, so filter must be non-null and carry the goal the
        // row title is built from.
        super(context, filter.getGoal());

        this.filter = filter;
        this.planSource = new PlanFilterParams();
        // apply copies the filter's settings into the data source before the sort is set and
        // before setupAdapter reads its loaded items.
        this.planSource.apply(filter);
        this.planSource.setSortBy("publication_date");
        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.see_all_container) {
            PlanListFragment fragment =
                    PlanListFragment.newInstanceWithCollection(
                            this.planSource, this.filter, true);
            AppContextHolder.getActivity().showFragment(fragment);
        }
    }

    /** setup the List Adapter */
    protected void setupAdapter() {
        // adapter
        this.adapter = new PlanAdapter(getContext(), R.layout.browse_container, this.planSource);
        this.listView.setAdapter(this.adapter);
    }

    public void loadPlans() {
        org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> task =
                this.planSource.getPage(0);
        task.done(
                new org.jdeferred.DoneCallback<ArrayList<TrainingPlan>>() {

                    @Override
                    public void onDone(ArrayList<TrainingPlan> result) {
                        // The adapter holds the list returned by getLoadedItems itself, not a
                        // copy, so this redraw shows what that list now contains.
                        adapter.notifyDataSetChanged();
                    }
                });
        task.fail(NetworkStatusHandler.messageHandler);
    }

    /**
     * Binds each TrainingPlan to a browse_container cell; recycled views keep earlier state, so
     * every marker it touches is set explicitly in both cases.
     */
    class PlanAdapter extends ArrayAdapter<TrainingPlan> {
        LayoutInflater inflater;
        int layoutResId;
        private PlanFilterParams planSource;
        /**
         * Asked for every cell whether the plan has a favorite copy.
         */
        private TrainingPlanRepository favoriteChecker;

        public PlanAdapter(Context context, int itemResourceId, PlanFilterParams loadedPlans) {
            super(context, itemResourceId, loadedPlans.getLoadedItems());
            this.inflater = LayoutInflater.from(context);
            this.layoutResId = itemResourceId;
            this.planSource = loadedPlans;
            this.favoriteChecker = new TrainingPlanRepository();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrainingPlan plan = getItem(position);
            if (convertView == null) {
                convertView = this.inflater.inflate(this.layoutResId, parent, false);
            }
            CustomFontTextView text =
                    ((CustomFontTextView) convertView.findViewById(R.id.browse_container__title));
            text.setText(plan.getTitle());
            final ImageView imageView =
                    ((ImageView) convertView.findViewById(R.id.browse_container__image));
            if (plan.getDetailImage() != null) {
                ImageOptions.Builder imageOptions = new ImageOptions.Builder();
                // Plan images fill the cell at height 105, cropped from the top and rounded by 2
                // dp.
                imageOptions.setHeight(105);
                imageOptions.setCropMode(ImageOptions.CropMode.TOP);
                imageOptions.setRadius(DeviceUtil.dpToPixelsBoxed(2));
                ImageLoader.loadImage(imageView, plan.getDetailImage(), imageOptions.build());
            } else {
                // The placeholder is centered, and 0 removes any bottom-alignment rule a recycled
                // view may still carry.
                imageView.setImageDrawable(
                        LooxApplication.getAppContext().getResources().getDrawable(R.drawable.defaultbild_liste));
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                imageView.setLayoutParams(params);
            }
            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlanDetailsFragment details =
                                    PlanDetailsFragment.newInstance(
                                            PlanAdapter.this.planSource,
                                            plan,
                                            filter.getGoal());
                            AppContextHolder.getActivity().showFragment(details);
                            // The listener removes itself after one tap, so that view stays inert
                            // until getView binds it again.
                            view.setOnClickListener(null);
                        }
                    });
            // mark favorite plans
            if (this.favoriteChecker.hasFavoriteCopy(plan)
                    && AppContextHolder.getActivity().hasPremium()) {
                convertView.findViewById(R.id.browse_container__favorite)
                        .setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.browse_container__favorite)
                        .setVisibility(View.GONE);
            }

            // mark premium plans for users without premium
            if (AppContextHolder.getActivity().hasPremium() || !plan.isPremium()) {
                convertView.findViewById(R.id.browse_container__premium)
                        .setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.browse_container__premium)
                        .setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
