/*
 * Shows one horizontally scrolling row of experts for a single training goal, built on the shared
 * SliderRow layout. The constructor sets up an ExpertCollection filtered by that goal and sorted
 * by publication date, then binds an ExpertAdapter that reads the collection's loaded items.
 * loadExperts must be called afterwards to fetch the first page and redraw the row. Tapping a cell
 * opens that expert's details, and tapping the see-all area opens the full expert list; both
 * fragments receive this same collection and goal.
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
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.expert.ExpertListFragment;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.plan.ExpertCollection;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;

public class ExpertSliderRow extends SliderRow {
    private ExpertAdapter adapter;
    /**
     * Source of the adapter's items and of the fragments opened from this row; it must exist
     * before setupAdapter runs.
     */
    private ExpertCollection expertList;

    /**
     * Create the Expert Listrow
     *
     * @param context
     * @param goal the training goal
     */
    public ExpertSliderRow(Context context, TrainingGoal goal) {
        super(context, goal);

        // The collection is built before setupAdapter because the adapter takes its loaded items
        // at construction; listView itself was already created by the SliderRow constructor.
        this.expertList = new ExpertCollection();
        this.expertList.setGoals(goal);
        this.expertList.setSortBy("publication_date");
        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        // SliderRow registers this listener only on the see-all container, so any other id does
        // nothing here.
        if (v.getId() == R.id.see_all_container) {
            ExpertListFragment fragment =
                    ExpertListFragment.newInstance(this.expertList, this.goal);
            AppContextHolder.getActivity().showFragment(fragment);
        }
    }

    /** setup the List Adapter */
    protected void setupAdapter() {
        this.adapter = new ExpertAdapter(getContext(), R.layout.browse_container, this.expertList);
        this.listView.setAdapter(this.adapter);
    }

    public void loadExperts() {
        // Only page index 0 is requested; this row never asks for further pages.
        org.jdeferred.Promise<ArrayList<Expert>, Message, Double> task =
                this.expertList.getPage(0);
        task.done(
                new org.jdeferred.DoneCallback<ArrayList<Expert>>() {

                    @Override
                    public void onDone(ArrayList<Expert> result) {
                        // ArrayAdapter keeps the list object it was given rather than a copy, so
                        // notifying here redraws the row from whatever that list from
                        // getLoadedItems now holds.
                        adapter.notifyDataSetChanged();
                    }
                });
        // Load failures go to the shared network status handler instead of being handled in the
        // row.
        task.fail(NetworkStatusHandler.messageHandler);
    }

    /**
     * Binds each Expert to a browse_container cell; because the list recycles views, getView has
     * to reset every property it may have changed for an earlier expert.
     */
    class ExpertAdapter extends ArrayAdapter<Expert> {
        LayoutInflater inflater;
        int layoutResId;
        private ExpertCollection expertSource;

        public ExpertAdapter(
                Context context, int itemResourceId, ExpertCollection loadedExperts) {
            super(context, itemResourceId, loadedExperts.getLoadedItems());
            this.inflater = LayoutInflater.from(context);
            this.layoutResId = itemResourceId;
            this.expertSource = loadedExperts;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when no recycled view is offered; attachToRoot is false
            // because the list adds the view itself.
            if (convertView == null) {
                convertView = this.inflater.inflate(this.layoutResId, parent, false);
            }
            final Expert expert = getItem(position);
            CustomFontTextView text =
                    ((CustomFontTextView) convertView.findViewById(R.id.browse_container__title));
            text.setText(expert.getName());

            ImageView backgroundImg =
                    (ImageView) convertView.findViewById(R.id.browse_container__expert_bg_image);
            backgroundImg.setVisibility(View.VISIBLE);

            // Every cell gets the same bundled background picture, loaded at height 105, cropped
            // from the top and rounded by 2 dp.
            Image bgImage = new Image();
            bgImage.setResourceId(R.drawable.bg_expert_list);
            ImageOptions.Builder options = new ImageOptions.Builder();
            options.setHeight(105);
            options.setCropMode(ImageOptions.CropMode.TOP);
            options.setRadius(DeviceUtil.dpToPixelsBoxed(2));
            ImageLoader.loadImage(backgroundImg, bgImage, options.build());

            final ImageView imageView =
                    ((ImageView) convertView.findViewById(R.id.browse_container__image));
            // Both branches set the same three layout rules because a recycled view still carries
            // the rules set for its previous expert, and a value of 0 removes a rule. With a
            // detail image the picture sits at the bottom; without one the placeholder is
            // centered.
            if (expert.getDetailImage() != null) {
                ImageOptions.Builder imageOptions = new ImageOptions.Builder();
                imageOptions.setHeight(71);
                ImageLoader.loadImage(imageView, expert.getDetailImage(), imageOptions.build());
                RelativeLayout.LayoutParams imageParams =
                        (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                imageParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imageView.setLayoutParams(imageParams);
            } else {

                imageView.setImageDrawable(
                        LooxApplication.getAppContext().getResources().getDrawable(R.drawable.defaultbild_liste));
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                imageView.setLayoutParams(params);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The listener captures this position's expert, so it is bound anew on every getView
            // call. After opening the details it removes itself, so further taps on that same view
            // do nothing until getView binds it again.
            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ExpertDetailsFragment details =
                                    ExpertDetailsFragment.newInstance(
                                            ExpertAdapter.this.expertSource, expert, goal);
                            AppContextHolder.getActivity().showFragment(details);
                            view.setOnClickListener(null);
                        }
                    });

            return convertView;
        }
    }
}
