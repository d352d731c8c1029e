/*
 * Builds the header shown above a training plan's documentation by inflating a layout once in the
 * constructor and binding it straight away. The binding covers the plan's image, title, author
 * credit and customization marker. Once layout is ready, the image view is resized to a 16:9 box
 * based on the screen width, and isHeaderLaidOut reports whether that height is in place yet.
 * Tapping the header opens the plan details fragment, except for plans the user created or
 * completely changed; for those the info icon is hidden instead.
 */
package com.gardaria.android.documentation.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.documentation.fragment.DocumentationPlanDetailsFragment;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

public class TrainingPlanHeaderView extends BaseWidget<LinearLayout> {
    private TrainingPlan plan;

    public TrainingPlanHeaderView(TrainingPlan plan) {
        this.plan = plan;
        // Inflated without a parent, so the layout's root becomes the widget's view; bindViews
        // must come after this because every lookup goes through that view.
        view = inflateView(R.layout.docu_overview_header, null);
        bindViews();
    }

    /**
     * The expert credit appears only when the plan has an expert with a non-empty name and is
     * still at NO_CHANGES; any level of customization drops the credit.
     */
    private boolean isExpertAuthored(TrainingPlan plan) {
        if (plan.getExpert() == null) return false;
        if (plan.getExpert().getName().isEmpty()) return false;
        if (!plan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES)) return false;
        return true;
    }

    private void bindViews() {
        ImageView imageContainer = (ImageView) getView().findViewById(R.id.docu_overview_header__imagecontainer);
        // A plan image takes priority, and user-created plans without one get the bundled
        // create-plan header drawable. Otherwise nothing is loaded and the view keeps whatever its
        // layout defines.
        if (plan.getDetailImage() != null) {
            ImageOptions.Builder options = new ImageOptions.Builder();
            options.setHeight(Dimens.sizeSmall);
            ImageLoader.loadImage(imageContainer, plan.getDetailImage(), options.build());
        } else if (plan.isCreatedByUser()) {
            ImageOptions.Builder options = new ImageOptions.Builder();
            options.setHeight(Dimens.sizeSmall);
            Image image = new Image();
            image.setResourceId(R.drawable.bg_create_plan_header);
            ImageLoader.loadImage(imageContainer, image, options.build());
        }
        // The height is applied only after a layout pass and is derived from the screen width, not
        // from the view's measured width. Example: a 1080 px screen gives 1080 / 16 * 9 = 607.5,
        // truncated to 607 px.
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(imageContainer, true) {
            @Override
            public void onLayoutReady() {
                ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
                int screenWidth = DeviceUtil.getScreenWidthPx();
                int screenHeight = (int) ((float) screenWidth / 16 * 9);
                layoutParams.height = screenHeight;
                imageContainer.setLayoutParams(layoutParams);
            }
        });

        // The customization marker is for plans that did not come from the user and were changed
        // in any way. User-created plans never show it.
        if (plan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES) == false && !plan.isCreatedByUser()) {
            View isCustomized = view.findViewById(R.id.docu_overview_header__customized_image);
            isCustomized.setVisibility(View.VISIBLE);
        }

        // Plans the user created or completely changed get no click listener, and their info icon
        // is both hidden and disabled.
        if (isUserEdited(plan)) {
            ImageView infoIcon = (ImageView) getView().findViewById(R.id.docu_overview_header__info_icon);
            infoIcon.setVisibility(View.GONE);
            infoIcon.setEnabled(false);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocumentationPlanDetailsFragment documentationPlanDetailsFragment = DocumentationPlanDetailsFragment.newInstance(plan);
                    AppContextHolder.getActivity().clearFragment(documentationPlanDetailsFragment);
                }
            });
        }

        // An empty title leaves the layout's default text in place.
        if (!plan.getTitle().isEmpty()) {
            TextView title = (TextView) view.findViewById(R.id.docu_overview_header__title);
            title.setText(plan.getTitle());
        }

        TextView createdBy = (TextView) view.findViewById(R.id.docu_overview_header__created_by);
        if (isExpertAuthored(plan)) {
            createdBy.setText(TranslationUtil.getStringWithArg(R.string.plan_detail_expert_created_string_2,
                    plan.getExpert().getName()));
        } else {
            createdBy.setVisibility(View.GONE);
        }
    }

    /**
     * True only once the image container has a positive measured height, so it stays false before
     * the first layout pass.
     */
    public boolean isHeaderLaidOut() {
        LinearLayout layout = getView();
        View imageContainer = layout.findViewById(R.id.docu_overview_header__imagecontainer);
        return imageContainer != null && imageContainer.getHeight() > 0;
    }

    /**
     * Counts a plan as user-edited when it is COMPLETELY_CHANGED or was created by the user;
     * partial changes do not count.
     */
    private boolean isUserEdited(TrainingPlan plan) {
        return plan.getCustomizationTypeEnum().equals(ChangeLevel.COMPLETELY_CHANGED)
                || plan.isCreatedByUser();
    }
}
