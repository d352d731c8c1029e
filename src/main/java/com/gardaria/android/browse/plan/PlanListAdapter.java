/*
 * Binds TrainingPlan rows into a list view using one recycled row layout. getView inflates a row
 * only when none is offered for reuse, caches its child views in a ViewHolder stored as the view's
 * tag, then fills in the title, the expert line, a joined info line, the preview image and two
 * status icons for the plan at the given position. Whether the favorite and premium icons show
 * depends on the repository lookup, the plan's premium flag and whether the current activity's
 * user is premium.
 */
package com.gardaria.android.browse.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for training plans
 * 
 */
public class PlanListAdapter extends ArrayAdapter<TrainingPlan> {
    /**
     * Used both for the superclass constructor and for inflating rows, so changing it swaps the
     * layout in both places.
     */
    private static final Integer ROW_LAYOUT = R.layout.plans_list_row_view;

    /**
     * Rows are read from this list by position; it is the same list handed to the superclass.
     */
    private ArrayList<TrainingPlan> plans;

    /**
     * Created once per adapter and asked, on each row bind, whether the plan has a favorite copy.
     */
    private TrainingPlanRepository favorites;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView expertName;
        TextView exerciseName;
        ImageView previewImage;
        TextView infoText;
        ImageView favoriteIcon;
        ImageView premiumIcon;
    }

    public PlanListAdapter(Context context, ArrayList<TrainingPlan> plans) {
        super(context, ROW_LAYOUT.intValue(), plans);
        this.favorites = new TrainingPlanRepository();
        this.plans = plans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false applies the parent's layout parameters
            // without adding the row; the list view adds it itself.
            rowView = inflater.inflate(ROW_LAYOUT.intValue(), parent, false);

            // configure ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.exerciseName = (TextView) rowView.findViewById(R.id.plans_list_row_view__exercise_name);
            viewHolder.expertName = (TextView) rowView.findViewById(R.id.plans_list_row_view__expert_name);
            viewHolder.infoText = (TextView) rowView.findViewById(R.id.plans_list_row_view__infoText);
            viewHolder.previewImage = (ImageView) rowView.findViewById(R.id.plans_list_row_view__plan_preview_image);
            viewHolder.favoriteIcon = (ImageView) rowView.findViewById(R.id.plans_list_row_view__favorite);
            viewHolder.premiumIcon = (ImageView) rowView.findViewById(R.id.plan_list_row_image__premium_icon);

            // store the holder with the view
            rowView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder that was stored on it when it was inflated.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        TrainingPlan plan = plans.get(position);

        if (plan != null) {
            // exercise name
            if (plan.getTitle() != null) {
                // Upper-cased with the device's default locale.
                String tempString = plan.getTitle().toUpperCase(Locale.getDefault());
                viewHolder.exerciseName.setText(tempString);
            }

            // expert name
            if (plan.getExpert() != null) {
                // Visibility is set in both branches because a recycled row may still show the
                // other state from the previous plan it displayed.
                viewHolder.expertName.setVisibility(View.VISIBLE);
                viewHolder.expertName.setText(TranslationUtil.getString(R.string.from) + " "
                        + plan.getExpert().getName());
            } else {
                viewHolder.expertName.setVisibility(View.GONE);
            }

            // info text
            String infoText = "";
            // Parts are joined with " | " only between parts that are present: frequency, then
            // duration in weeks unless it is -1, then plan type. With all three and a duration of
            // 8 the text reads "<frequency> | 8 <weeks> | <plan type>"; with only the duration it
            // is "8 <weeks>" with no leading separator.
            if (plan.getFrequency() != null) {
                infoText += TranslationUtil.getString(plan.getFrequency().getNameRes());
            }
            if (plan.getRecommendedDuration() != -1) {
                if (!infoText.isEmpty()) {
                    infoText += " | ";
                }
                infoText += plan.getRecommendedDuration() + " " + TranslationUtil.getString(R.string.weeks);
            }
            if (plan.getPlanType() != null) {
                if (!infoText.isEmpty()) {
                    infoText += " | ";
                }
                infoText += TranslationUtil.getString(plan.getPlanType().getNameRes());
            }
            // Set even when empty so a recycled row does not keep the previous plan's text.
            viewHolder.infoText.setText(infoText);

            // preview image
            if (plan.getPreviewImage() != null) {
                // The scale type is set on every bind, as a recycled row may still hold
                // CENTER_INSIDE from the fallback branch.
                viewHolder.previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.setPadding(R.drawable.defaultbild_liste);
                builder.setHeight(100);

                // The loader receives the default list drawable through setPadding and a height of
                // 100 via the built options.
                ImageLoader.loadImage(viewHolder.previewImage, plan.getPreviewImage(), builder.build());
            } else {
                // Without a preview image the default list drawable is shown directly and scaled
                // to fit inside the view.
                viewHolder.previewImage.setImageDrawable(LooxApplication.getInstance().getResources()
                        .getDrawable(R.drawable.defaultbild_liste));
                viewHolder.previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // favorite indicator
            boolean isFavorite = this.favorites.hasFavoriteCopy(plan);
            // The favorite mark shows only to premium users, and only for plans that have a
            // favourite copy in the repository.
            if (isFavorite && AppContextHolder.getActivity().isPremiumUser()) {
                viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.favoriteIcon.setVisibility(View.GONE);
            }

            // premium icon
            if (!AppContextHolder.getActivity().isPremiumUser() && plan.isPremium()) {
                // The badge shows only to non-premium users viewing premium plans, so a premium
                // user can see the favorite mark but never this badge, and a non-premium user the
                // reverse.
                viewHolder.premiumIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.premiumIcon.setVisibility(View.GONE);
            }
        }

        // request layout to trigger redraw while the row is pressed
        if (rowView.isPressed()) {
            rowView.requestLayout();
        }

        return rowView;
    }
}
