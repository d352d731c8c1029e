/*
 * Builds and fills the list rows for expert features in the mixed list. createViewHolder inflates
 * the expert row layout and caches its four child views in an ExpertViewHolder. bindViewHolder
 * then casts the feature's content to Expert and writes its name, goals, plan count and image into
 * those cached views. The two methods must run in that order on the same holder, because binding
 * casts the holder back to ExpertViewHolder.
 */
package com.gardaria.android.browse.mixedList;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions.CropMode;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;

public class ExpertRowBinder implements RowBinder {

	/**
	 * One value shared by every instance: the row layout whose ids are looked up below.
	 */
	private final static Integer layoutId = R.layout.expert_list_row_view;

	@Override
	public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {

        // The row is not attached here (false), since RecyclerView adds it itself; the parent is
        // still passed so the layout's own layout params are resolved.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutId, parent, false);
        if (row.isPressed()) {
            row.requestLayout();
        }

        ExpertViewHolder holder = new ExpertViewHolder(row);

        // Each child view is found once here, so binding does not search the view tree again.
        holder.nameView = (TextView) row.findViewById(R.id.expert_list_row_view__expert_name);
        holder.goalsView = (TextView) row.findViewById(R.id.expert_list_row_view__expert_goals);
        holder.imageView = (ImageView) row.findViewById(R.id.expert_list_row_view__expert_image);
        holder.plansView = (TextView) row.findViewById(R.id.expert_list_row_view__expert_plans);

        return holder;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, Feature content) {
		// The cast relies on the adapter sending only DATA_TYPE_EXPERT features to this binder;
		// other content would throw ClassCastException.
		Expert expert = (Expert) content.getContent();

		if (expert != null) {
			if (expert.getName() != null) {
                asHolder(holder).nameView.setText(expert.getName().toUpperCase(Locale.getDefault()));
            }

			// The plain goals string only decides visibility, while the text shown uses the " | "
			// separator; an empty string hides the view with GONE so it takes no space.
			if (expert.getGoalsAsStringForView().length() > 0) {
			    asHolder(holder).goalsView.setVisibility(View.VISIBLE);
			    asHolder(holder).goalsView.setText(expert.getGoalsAsStringForView(" | "));
			} else {
                asHolder(holder).goalsView.setVisibility(View.GONE);
			}

            asHolder(holder).plansView.setText(planCountText(expert));

			// With a detail image, it loads at height 115 with full cropping and is
			// center-cropped; without one, the placeholder is shown centered and unscaled.
			if (expert.getDetailImage() != null) {
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.setPadding(R.drawable.defaultbild_liste);
                builder.setCropMode(CropMode.ALL);
                builder.setHeight(115);
                ImageLoader.loadImage(asHolder(holder).imageView, expert.getDetailImage(), builder.build());
                asHolder(holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
                asHolder(holder).imageView.setImageDrawable(LooxApplication.getInstance().getResources().getDrawable(R.drawable.defaultbild_liste));
                // The cast requires the image view's layout params to be
                // LinearLayout.LayoutParams, as a LinearLayout parent sets them.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) asHolder(holder).imageView
                        .getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                asHolder(holder).imageView.setLayoutParams(params);
                asHolder(holder).imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}
	}

	private ExpertViewHolder asHolder(RecyclerView.ViewHolder holder) {
	    return (ExpertViewHolder) holder;
    }

	/**
	 * A count of 1 gives "1 " plus the singular string, and 3 gives "3 " plus the plural; every
	 * count other than 1, zero included, takes the plural.
	 */
	private String planCountText(Expert expert) {

	    StringBuilder builder = new StringBuilder();
	    int i = expert.getTotalPlansFromExpert() == 1 ? R.string.expert_plan : R.string.expert_plans;

        builder.append(expert.getTotalPlansFromExpert())
                .append(" ")
                .append(TranslationUtil.getString(i));
        return builder.toString();
    }

    private static class ExpertViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView goalsView;
        ImageView imageView;
        TextView plansView;

        public ExpertViewHolder(View itemView) {
            super(itemView);
        }
    }
}
