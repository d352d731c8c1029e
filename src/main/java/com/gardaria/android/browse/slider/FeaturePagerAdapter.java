/*
 * Supplies the pages of a feature slider, one full-width page per Feature, inflated when the pager
 * asks for it and removed when the pager destroys it. Each page's picture is the feature's own
 * image or, failing that, the detail image of the expert or plan it points to; the title is the
 * feature's title or else the expert's name, the plan's title or the link string. Premium plans
 * get a premium badge when the current user lacks premium. Tapping a page first logs an analytics
 * click and then passes the click to a FeatureClickListener built for that feature.
 */
package com.gardaria.android.browse.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.browse.listener.FeatureClickListener;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.net.http.ImageLoaderCache;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;

import java.util.List;

public class FeaturePagerAdapter extends PagerAdapter {
    /** list of features */
    private List<Feature> features;

    /** application context */
    private Context context;

    /**
     * Create a feature pager adapter.
     *
     * <p>
     *
     * @param context the context
     * @param features list of pages
     */
    public FeaturePagerAdapter(Context context, List<Feature> features) {
        // store parameters
        this.context = context;
        // The list is kept by reference, so later changes to it only show once the pager is told
        // its data changed.
        this.features = features;
    }

    @Override
    public int getCount() {
        // Both branches return the list size; an empty list gives 0, so the pager creates no
        // pages.
        return features.size() == 0 ? 0 : features.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Layout Inflater
        LayoutInflater inflater = LayoutInflater.from(context);

        // Get feature by given position
        Feature feature;
        // The page is inflated without attaching and added to the container at the end; the
        // returned view doubles as the page key checked in isViewFromObject.
        View view =
                inflater.inflate(
                        R.layout.browse_overview_feature_container, container, false);
        // With an empty or missing list the page stays blank and gets no click handler, but it is
        // still added to the container.
        if (features != null && features.size() != 0) {
            feature = features.get(position);
            RelativeLayout container1 =
                    view.findViewById(
                            R.id
                                    .browse_overview_feature_container_image_background);
            final ImageView imageView =
                    view.findViewById(R.id.browse_overview_feature_container_image);
            String title = null;
            Image featureImage = null;
            // 0 stands for no placeholder; only expert content sets one.
            int placeholderId = 0;

            // Default scale for the feature's own image and for plan images; an expert's detail
            // image switches to FIT_CENTER below.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            featureImage = feature.getImage();
            // Fallback by content type: expert and plan features take the detail image of their
            // content, which is cast to Expert or TrainingPlan and so must match the feature type.
            if (featureImage == null) {
                switch (feature.getType()) {
                    case DATA_TYPE_EXPERT:
                        Expert expert = (Expert) feature.getContent();
                        featureImage = expert.getDetailImage();
                        placeholderId = R.drawable.bg_expert_header;
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case DATA_TYPE_PLAN:
                        TrainingPlan plan = (TrainingPlan) feature.getContent();
                        featureImage = plan.getDetailImage();
                        // This badge check covers plans that have no image of their own; the check
                        // after loading covers plans whose feature image is set.
                        if (plan.isPremium()
                                && !AppContextHolder.getActivity().hasPremium()) {
                            view.findViewById(
                                            R.id
                                                    .startpage_slider__premium_icon)
                                    .setVisibility(View.VISIBLE);
                        }
                        break;
                    case DATA_TYPE_LINK:
                        featureImage = feature.getImage();
                        break;
                }
            }
            // Set Placeholder image if no image is present
            if (featureImage == null) {
                // With no image at all the app icon is loaded through the cache's loader, and the
                // container background is left as it is.
                ImageLoaderCache
                        .getImageLoader()
                        .load(R.drawable.app_icon)
                        .into(imageView);
            } else {
                // For non-expert features placeholderId is 0, and setBackgroundResource(0) clears
                // the background.
                container1.setBackgroundResource(placeholderId);
                ImageOptions.Builder options = new ImageOptions.Builder();
                options.setHeight(Dimens.sizeXLarge);
                ImageLoader.loadImage(imageView, featureImage, options.build());

                if (feature.getType().equals(Feature.Type.DATA_TYPE_PLAN)) {
                    if (((TrainingPlan) feature.getContent()).isPremium()
                            && !AppContextHolder.getActivity().hasPremium()) {
                        view.findViewById(R.id.startpage_slider__premium_icon)
                                .setVisibility(View.VISIBLE);
                    }
                }
            }

            // Title, falls back to the name of the content
            TextView textField =
                    view.findViewById(
                            R.id.browse_overview_feature_container_title);
            title = feature.getTitle();
            // An empty title counts as missing. Example: a plan feature with title "" shows the
            // plan's own title, and a link feature shows the link string itself.
            if (title == null || title.isEmpty()) {
                switch (feature.getType()) {
                    case DATA_TYPE_PLAN:
                        TrainingPlan plan = (TrainingPlan) feature.getContent();
                        title = plan.getTitle();
                        break;
                    case DATA_TYPE_EXPERT:
                        Expert expert = (Expert) feature.getContent();
                        title = expert.getName();
                        break;
                    case DATA_TYPE_LINK:
                        String link = (String) feature.getContent();
                        title = link;
                        break;
                }
            }
            textField.setText(title);
            // The feature is stored as the view's tag so code holding only the page view can get
            // it back.
            view.setTag(feature);

            bindClickListener(view, feature);
        }

        // Adding page to Container
        container.addView(view);

        return view;
    }

    private void bindClickListener(View view, final Feature feature) {
        view.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logging comes first; a new FeatureClickListener is built for each tap
                        // and does the actual handling.
                        logFeatureClick(feature);
                        FeatureClickListener clickDelegator =
                                new FeatureClickListener(context, feature);
                        clickDelegator.onClick(v);
                    }
                });
    }

    private void logFeatureClick(Feature feature) {
        // Builds an analytics label from type and content; for example, a plan titled X is logged
        // as "TrainingPlan - X".
        Feature.Type type = feature.getType();
        switch (type) {
            case DATA_TYPE_EXPERT:
                Expert expert = (Expert) feature.getContent();
                ClickEvents.featureClick("Expert - " + expert.getName());
                break;
            case DATA_TYPE_PLAN:
                TrainingPlan plan = (TrainingPlan) feature.getContent();
                ClickEvents.featureClick("TrainingPlan - " + plan.getTitle());
                break;
            case DATA_TYPE_LINK:
                String uri = (String) feature.getContent();
                ClickEvents.featureClick("Link - " + uri);
                break;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full pager width.
        return 1f;
    }
}
