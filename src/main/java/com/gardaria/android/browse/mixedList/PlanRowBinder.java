/*
 * Builds and fills the list rows for training-plan features in the mixed list. createViewHolder
 * inflates the plan row and caches six child views in a PlanViewHolder. bindViewHolder casts the
 * feature's content to TrainingPlan and writes the title, expert line, info text and preview
 * image. It then sets the favorite and premium icons from the repository and the current
 * activity's premium state.
 */
package com.gardaria.android.browse.mixedList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;

public class PlanRowBinder implements RowBinder {

	private final Integer layoutId = R.layout.plans_list_row_view;

	/**
	 * Used only to ask whether a plan has a favorite copy; since RowBinderFactory creates a new
	 * binder on every call, each bind gets its own repository instance.
	 */
	private TrainingPlanRepository favorites = new TrainingPlanRepository();

	@Override
	public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is not attached here, because RecyclerView adds it itself.
        View row = inflater.inflate(layoutId, parent, false);
        if (row.isPressed()) {
            row.requestLayout();
        }

        PlanViewHolder holder = new PlanViewHolder(row);

        holder.exerciseNameView = (TextView) row.findViewById(R.id.plans_list_row_view__exercise_name);
        holder.expertNameView = (TextView) row.findViewById(R.id.plans_list_row_view__expert_name);
        holder.infoView = (TextView) row.findViewById(R.id.plans_list_row_view__infoText);
        holder.previewView = (ImageView) row.findViewById(R.id.plans_list_row_view__plan_preview_image);
        holder.favoriteView = (ImageView) row.findViewById(R.id.plans_list_row_view__favorite);
        holder.premiumView = (ImageView) row.findViewById(R.id.plan_list_row_image__premium_icon);

        return holder;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, Feature content) {
		TrainingPlan plan = (TrainingPlan) content.getContent();

		if (plan != null) {
			if (plan.getTitle() != null) {
				String text = plan.getTitle().toUpperCase(Locale.getDefault());
				asHolder(holder).exerciseNameView.setText(text);
            }

			if (plan.getExpert() != null) {
                asHolder(holder).expertNameView.setVisibility(View.VISIBLE);
                // The expert line is the translated "from" string, a space, then the expert's
                // name; with no expert, the line is removed with GONE.
                String expertTitle = TranslationUtil.getString(R.string.from) + " " + plan.getExpert().getName();
                asHolder(holder).expertNameView.setText(expertTitle);
			} else {
                asHolder(holder).expertNameView.setVisibility(View.GONE);
			}

			// Joins up to three parts with " | ", adding the separator only after a non-empty
			// part; a frequency, 8 weeks and no plan type give "<frequency> | 8 <weeks>".
			String infoString = "";

			if (plan.getFrequency() != null) {
				infoString += TranslationUtil
						.getString(plan.getFrequency().getNameRes());
			}

			// A value of -1 marks an unset duration, which leaves this part out.
			if (plan.getRecommendedDuration() != -1) {
				if (!infoString.isEmpty())
					infoString += " | ";
				infoString += plan.getRecommendedDuration()
                        + " "
                        + TranslationUtil.getString(R.string.weeks);

			}

			if (plan.getPlanType() != null) {
				if (!infoString.isEmpty())
					infoString += " | ";
				infoString += TranslationUtil.getString(plan.getPlanType()
                        .getNameRes());
			}
            asHolder(holder).infoView.setText(infoString);

			// A preview loads at height 100, with the placeholder resource passed to setPadding;
			// without one, the placeholder itself is shown centered and unscaled.
			if (plan.getPreviewImage() != null) {
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.setPadding(R.drawable.defaultbild_liste);
                builder.setHeight(100);
                ImageLoader.loadImage(asHolder(holder).previewView, plan.getPreviewImage(), builder.build());
			} else {
                asHolder(holder).previewView.setImageDrawable(LooxApplication.getInstance().getResources().getDrawable(R.drawable.defaultbild_liste));
                asHolder(holder).previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			// The favorite mark shows only for premium users whose repository holds a favorite
			// copy of this plan.
			if (this.favorites.hasFavoriteCopy(plan) && AppContextHolder.getActivity().isPremiumUser()) {
			    asHolder(holder).favoriteView.setVisibility(View.VISIBLE);
			} else {
                asHolder(holder).favoriteView.setVisibility(View.GONE);
			}

			// The premium badge covers the opposite case, a premium plan seen by a non-premium
			// user, so premium users never see it.
			if (plan.isPremium() && !AppContextHolder.getActivity().isPremiumUser()) {
			    asHolder(holder).premiumView.setVisibility(View.VISIBLE);
			} else {
                asHolder(holder).premiumView.setVisibility(View.GONE);
			}

		}
	}

	private PlanViewHolder asHolder(RecyclerView.ViewHolder holder) {
	    return (PlanViewHolder) holder;
    }

    private class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView exerciseNameView;
        TextView expertNameView;
        TextView infoView;
        ImageView previewView;
        ImageView favoriteView;
        ImageView premiumView;

        public PlanViewHolder(View itemView) {
            super(itemView);
        }
    }
}
