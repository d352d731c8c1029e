/*
 * Binds training plans to archive list rows. Each row's views are cached in a ViewHolder stored as
 * the view tag, so recycled rows skip the lookups. A row shows the title, frequency, duration,
 * plan type and a preview image, plus either a saved date or the expert's name depending on the
 * plan status. setDeleteMode switches rows into delete mode, where a delete icon reports the row
 * position to the IntListener given to setListener. In mode 0, each row is also passed to
 * PurchaseGate with an action that disables and greys it.
 */
package com.gardaria.android.plans.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.callback.IntListener;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

public class PlanArchiveAdapter extends ArrayAdapter<TrainingPlan>
{

    private static final Integer rowLayoutId = R.layout.plans_archive_list_row_view;
    private ArrayList<TrainingPlan> plans;
    private IntListener listener;
    /**
     * Read on each bind, so setDeleteMode affects rows bound after the change.
     */
    private boolean deleteMode = false;
    /**
     * Zero enables the PurchaseGate step at the end of getView; any other value skips it.
     */
    int mode = 0;

    public PlanArchiveAdapter(Context context, ArrayList<TrainingPlan> planArrayList, int mode)
    {
        // plans is the same list handed to ArrayAdapter, and getView reads rows from it by
        // position.
        super(context, rowLayoutId, planArrayList);
        this.plans = planArrayList;
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row takes its holder from
        // the tag.
        if (null == convertView)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(rowLayoutId, parent, false);

            holder = new ViewHolder();
            holder.planName = (TextView) convertView.findViewById(R.id.plans_archive_list_row_view__plan_name);
            holder.planLength =
                (TextView) convertView
                    .findViewById(R.id.plans_archive_list_row_view__planLength);
              holder.planType =
                  (TextView) convertView
                      .findViewById(R.id.plans_archive_list_row_view__planType);

            holder.trainingFrequency =
                (TextView) convertView
                    .findViewById(R.id.plans_archive_list_row_view__trainingFrequency);
            holder.archivedDate = (TextView) convertView.findViewById(R.id.plans_archive_list_row_view__archived_date);
            holder.customizedImage = (ImageView) convertView.findViewById(R.id.plans_archive_list_row_view__customized_image);
            holder.favoriteImage = (ImageView) convertView.findViewById(R.id.plans_archive_list_row_view__favorite);
            holder.planPreviewImage = (ImageView) convertView.findViewById(R.id.plans_archive_list_row_view__plan_preview_image);
            holder.deleteIcon = (RelativeLayout) convertView.findViewById(R.id.list_item__delete_icon);
            holder.content = (LinearLayout) convertView.findViewById(R.id.plans_archive_list_row_view__content);
            FrameLayout swipeCont  = (FrameLayout) convertView.findViewById(R.id.plans_archive_list_row_view__swipe_content);
              holder.editArea = (LinearLayout) convertView.findViewById(R.id.plans_archive_training_day_list_editarea);
            holder.leftButton = (LinearLayout) holder.editArea.findViewById(R.id.plans_archive_list_row_view_editarea__leftbutton);
            LinearLayout rightButton = (LinearLayout) holder.editArea.findViewById(R.id.plans_archive_list_row_view_editarea__rightbutton);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        TrainingPlan trainingPlan = plans.get(position);

        if (trainingPlan != null)
        {
            // leftButton is hidden for every row that has a plan.
            holder.leftButton.setVisibility(View.GONE);
            if (trainingPlan.getTitle() != null)
            {
                // The title is uppercased using the device default locale.
                String title = trainingPlan.getTitle().toUpperCase(Locale.getDefault());
                holder.planName.setText(title);
            }

            if( trainingPlan.getFrequency() != null){
                holder.trainingFrequency.setText(TranslationUtil.getString(trainingPlan.getFrequency().getNameRes()));
            }



            // A value of -1 leaves the length text unchanged. A value of 1 uses the singular week
            // string, giving " | 1 week"; a value such as 4 uses the plural, giving " | 4 weeks".
            if (trainingPlan.getRecommendedDuration() != -1)
            {
                if (trainingPlan.getRecommendedDuration() == 1)
                {
                    holder.planLength.setText(" | 1" + " " + TranslationUtil.getString(R.string
                        .week));
                }
                else
                {
                    holder.planLength.setText(" | " + trainingPlan.getRecommendedDuration() + " " + TranslationUtil.getString(R.string
                        .weeks));
                }
            }

            // The plan type text is set only for favorites.
            if( trainingPlan.getCategoryTypeEnum().equals(PlanStatus.FAVORITE))
            {
                if( trainingPlan.getPlanType() != null){
                    holder.planType.setText(" |  " + TranslationUtil.getString(trainingPlan.getPlanType().getNameRes()));
                }
            }

            // A detail image is loaded at height 100, with the list placeholder drawable passed to
            // setPadding. A user-created plan without one gets the create-plan background instead;
            // otherwise the image view is left as it was.
            if(trainingPlan.getDetailImage() != null){
                ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
                optionsBuilder.setPadding( R.drawable.defaultbild_liste);
                optionsBuilder.setHeight(100);
                ImageLoader.loadImage(holder.planPreviewImage,trainingPlan.getDetailImage(),optionsBuilder.build());
                }
            else if( trainingPlan.isCreatedByUser()){

                ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
                optionsBuilder.setHeight(100);
                Image image = new Image();
                image.setResourceId(R.drawable.bg_create_plan_list);
                ImageLoader.loadImage(holder.planPreviewImage,image,optionsBuilder.build());
            }

            if( trainingPlan.getCategoryTypeEnum().equals(PlanStatus.FAVORITE)){
                holder.favoriteImage.setVisibility(View.VISIBLE);
            }

            // ARCHIVE and CREATE rows show the saved date in regular type, and only when the date
            // is above 0. FAVORITE rows use the same view for the expert's name in bold.
            if( trainingPlan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE)
                    || trainingPlan.getCategoryTypeEnum().equals(PlanStatus.CREATE))
            {
                if( trainingPlan.getArchivedDate() !=null && trainingPlan.getArchivedDate()>0){
                    holder.archivedDate.setTypeface(Typeface.DEFAULT);
                    holder.archivedDate.setText(TranslationUtil.getString(R.string.plan_edit_saved_at) +" "+ DateUtil.formatDateTime(trainingPlan.getArchivedDate()));
                }
            }else if( trainingPlan.getCategoryTypeEnum().equals(PlanStatus.FAVORITE)){
                    if( trainingPlan.getExpert() != null){
                        holder.archivedDate.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.archivedDate.setText(trainingPlan.getExpert().getName());
                    }
                }



            // The customized badge shows only for a plan the user did not create whose
            // customization level is set and differs from NO_CHANGES; every other case hides it.
            if( trainingPlan.getCustomizationTypeEnum() != null && !trainingPlan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES) ){
                if( trainingPlan.getCustomizationTypeEnum() != null ){
                    if (!trainingPlan.isCreatedByUser()) {
                        holder.customizedImage.setVisibility(View.VISIBLE);
                    }else{
                        holder.customizedImage.setVisibility(View.GONE);
                    }
                }
            }else{
                holder.customizedImage.setVisibility(View.GONE);
            }



            // Delete mode shows the icon and the edit area and shifts the content right by 35 dp.
            // The else branch reverses each of these, so a recycled row goes back to the normal
            // layout.
            if( deleteMode){
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setClickable(true);
                holder.content.setPadding( DeviceUtil.dpToPixelsBoxed(35), 0, 0, 0 );
                holder.editArea.setVisibility(View.VISIBLE);
                // A new listener is set on every bind so that it captures this row's position. It
                // acts only on ACTION_UP and consumes that event; all other events return false.
                holder.deleteIcon.setOnTouchListener( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ( event.getAction() == MotionEvent.ACTION_UP ) {
                            if (listener != null) {
                                listener.accept(position);
                            }

                            return true;
                        }
                        return false;
                    }
                } );

                holder.deleteIcon.setClickable(true);
            }else{
                holder.deleteIcon.setVisibility(View.GONE);
                holder.deleteIcon.setClickable(false);
                holder.content.setPadding( 0, 0, 0, 0 );
                holder.editArea.setVisibility(View.GONE);
            }
        }


        if(convertView.isPressed()) convertView.requestLayout();
        // only the default mode restricts rows; the first row always stays enabled
        if( mode==0 ) {
            // The first action is empty and the second disables and greys the row content; the
            // third argument is true only for position 0.
            PurchaseGate.performOrPurchase(() -> {
                }
                , () -> {
                    holder.content.setEnabled(false);
                    holder.content.setBackgroundColor(AppContextHolder.getActivity().getResources().getColor(R.color.loox_grey));
                }, position < 1);
        }

        return convertView;
    }

    /**
     * May stay null; the touch handler checks for null before calling it.
     */
    public void setListener(IntListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the list by itself; rows change only when they are next bound in getView.
     */
    public void setDeleteMode( boolean deleteMode ){
        this.deleteMode = deleteMode;
    }

      /**
       * Static, so a holder keeps no reference to the adapter.
       */
      private static class ViewHolder {

          public TextView planName;
          public TextView planLength;
          public TextView trainingFrequency;
          public TextView archivedDate;
          public ImageView customizedImage;
          public ImageView favoriteImage;
          public ImageView planPreviewImage;
          public TextView planType;
          public RelativeLayout deleteIcon;

        public LinearLayout content;
        public LinearLayout editArea;
        public LinearLayout leftButton;

    }
}
