/*
 * Binds Expert objects into list rows for an ArrayAdapter. getView inflates a row or reuses a
 * recycled one, keeps its child views in a ViewHolder stored as the row's tag, and fills in the
 * name, goals, plan-count text and picture of the expert at that position. The plan-count text
 * comes from describePlans, which depends on the optional goal given through setGoal. Rows read
 * from the experts list handed to the constructor, so the owner must call notifyDataSetChanged
 * after changing that list.
 */
package com.gardaria.android.browse.expert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ExpertListAdapter extends ArrayAdapter<Expert> {

    /**
     * The same layout id is passed to the ArrayAdapter constructor and inflated in getView.
     */
    private static final Integer rowLayoutId = R.layout.expert_list_row_view;

    /**
     * getView reads rows from this list directly rather than through ArrayAdapter.getItem.
     */
    private ArrayList<Expert> experts;
    /**
     * When null, describePlans falls back to the expert's total plan count.
     */
    private TrainingGoal goal;

    public ExpertListAdapter(Context context, ArrayList<Expert> items) {
        super(context, rowLayoutId, items);
        this.experts = items;
    }

    /**
     * Looks up the four child views once per inflated row, so recycled rows skip findViewById.
     */
    private ExpertListAdapter.ViewHolder createViewHolder(View view) {
        ExpertListAdapter.ViewHolder holder = new ExpertListAdapter.ViewHolder();
        holder.nameView = (TextView)view.findViewById(R.id.expert_list_row_view__expert_name);
        holder.goalsView = (TextView)view.findViewById(R.id.expert_list_row_view__expert_goals);
        holder.imageView = (ImageView)view.findViewById(R.id.expert_list_row_view__expert_image);
        holder.plansView = (TextView) view.findViewById(R.id.expert_list_row_view__expert_plans);
        return holder;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent)
    {
        ExpertListAdapter.ViewHolder holder = null;
        // ListView passes null when it has no recycled row. New rows get their holder as the tag,
        // and recycled rows read it back, which works because every row given back here was
        // inflated by this branch.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(rowLayoutId, parent, false);
            holder = createViewHolder(row);
            row.setTag(holder);
        }
        else
        {
            holder = (ExpertListAdapter.ViewHolder)row.getTag();
        }

        Expert expert = experts.get(position);

        // A null expert leaves the recycled row showing whatever it showed before.
        if (expert != null) {
            if (expert.getName() != null)
                holder.nameView.setText(expert.getName().toUpperCase(Locale.getDefault()));

            // The no-argument form is only used to test for emptiness; the text shown uses " | "
            // as its separator.
            String goalsString = expert.getGoalsAsStringForView();
            if (goalsString.length() > 0) {
                holder.goalsView.setVisibility(View.VISIBLE);
                holder.goalsView.setText(expert.getGoalsAsStringForView(" | "));
            } else
                holder.goalsView.setVisibility(View.GONE);
            holder.plansView.setText(describePlans(expert, goal));
            // The scale type is set on both branches because a recycled row may still carry the
            // other branch's setting. Without an image, the default drawable is shown uncropped
            // with CENTER_INSIDE.
            if (expert.getDetailImage() != null) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.setPadding(R.drawable.defaultbild_liste);
                builder.setCropMode(ImageOptions.CropMode.ALL);
                builder.setHeight(115);
                ImageLoader.loadImage(holder.imageView, expert.getDetailImage(), builder.build());
            } else {
                holder.imageView.setImageDrawable(LooxApplication.getAppContext().getResources().getDrawable(R.drawable.defaultbild_liste));
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        if (row.isPressed()) {
            // adjust all layout params
            row.requestLayout();
        }

        return row;
    }

    /**
     * Builds one of two forms. With a goal title it is "<plans for that goal> <singular or plural
     * label> <goal description>", using the per-goal map keyed by the goal title. Without one it
     * is "<total plans> <singular or plural label>".
     */
    private String describePlans(Expert expert, TrainingGoal goal) {
        StringBuilder stringBuilder = new StringBuilder();
        int strId;
        if (goal != null && goal.getTitle() != null) {
            stringBuilder.append(expert.getPlansFromExpert().get(goal.getTitle()));
            stringBuilder.append(" ");
            // A count of exactly 1 picks the singular string; any other count, 0 included, picks
            // the plural.
            if (expert.getPlansFromExpert().get(goal.getTitle()) == 1) {
                strId = R.string.expert_plan_for_goal_simple;
            } else {
                strId = R.string.expert_plans_for_goal_simple;
            }
            stringBuilder.append(TranslationUtil.getString(strId));
            stringBuilder.append(" ");
            stringBuilder.append(TranslationUtil.getString(goal.getDescriptionRes()));
        } else {
            if (expert.getTotalPlansFromExpert() == 1) {
                strId = R.string.expert_plan;
            } else {
                strId = R.string.expert_plans;
            }
            stringBuilder.append(expert.getTotalPlansFromExpert());
            stringBuilder.append(" ");
            stringBuilder.append(TranslationUtil.getString(strId));
        }

        return stringBuilder.toString();
    }

    /**
     * Only rows bound after this call pick up the new goal; rows already on screen keep their old
     * text until they are rebound.
     */
    public void setGoal(TrainingGoal goal) {
        this.goal = goal;
    }

    static class ViewHolder
    {
        TextView nameView;
        TextView goalsView;
        ImageView imageView;
        TextView plansView;
    }
}
