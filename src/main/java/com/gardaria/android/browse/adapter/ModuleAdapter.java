/*
 * Binds a list of start page Module objects to RecyclerView tiles and sends each tile tap to the
 * screen its module type opens. getItemViewType maps each module type to one of three layouts,
 * onCreateViewHolder inflates that layout, and ModuleViewHolder looks up only the views that
 * layout contains. onBindViewHolder fills in the title and image and stores the Module as the item
 * view's tag. The adapter is also the click listener for every tile, so onClick reads the Module
 * back from the tag and chooses a fragment, a FeatureClickListener or a tracking label from its
 * type.
 */
package com.gardaria.android.browse.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.listener.FeatureClickListener;
import com.gardaria.android.browse.mixedList.MixedListFragment;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.browse.model.Module;
import com.gardaria.android.browse.slider.HorizontalSliderFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.net.http.ImageLoaderCache;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.features.FeaturesGalleryFragment;
import com.gardaria.android.features.model.FeaturesEntry;

import java.util.List;

/**
 * Adapter for the start page modules, such as expert and plan channels.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> implements View.OnClickListener {

    private static final String TAG = ModuleAdapter.class.getSimpleName();

    /**
     * List of modules from the start page
     */
    private List<Module> modules;

    /**
     * Used to inflate tile layouts and handed to each FeatureClickListener built for
     * custom-feature clicks.
     */
    private Context context;

    public ModuleAdapter(Context context, List<Module> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The tag must be set on every bind, because onClick casts it back to the Module; a
        // recycled view would otherwise report the module it showed before.
        Module module = modules.get(position);
        holder.itemView.setTag(module);

        holder.titleView.setText(module.getTitle());
        // Only TYPE_CUSTOM1 uses the feature-specific binding; TYPE_PREMIUM and any unlisted type
        // fall to default, so their tiles get the title here but no image call.
        switch (module.getType()) {
            case TYPE_CUSTOM1:
                bindCustomFeature(module, holder);
                break;
            case TYPE_EXPERTS:
            case TYPE_PLANS:
            case TYPE_CUSTOM2:
            case TYPE_NEW_EXPERTS:
            case TYPE_NEW_PLANS:
                // A module with its own image loads it at half size, with the app_icon resource
                // passed to setPadding; a module without one shows the app_icon drawable itself.
                if (module.getImage() != null) {
                    ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
                    imageOptionsBuilder.setHeight(Dimens.sizeHalf);
                    imageOptionsBuilder.setPadding(R.drawable.app_icon);
                    ImageLoader.loadImage(holder.imageView, module.getImage(), imageOptionsBuilder.build());
                } else {
                    ImageLoaderCache.getImageLoader().load(R.drawable.app_icon).into(holder.imageView);
                }
                break;
            default:
                break;
        }
        // One adapter instance serves as the click listener for all tiles; the tag set above tells
        // the clicks apart.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // This cast relies on the tag set in onBindViewHolder, so only views bound by this adapter
        // may reach this listener.
        Module module = (Module) v.getTag();
        Module.Type type = module.getType();
        switch (type) {
            case TYPE_PLANS:
                // Plan and expert channels open a HorizontalSliderFragment titled after the
                // module, with a fixed click label logged first.
                HorizontalSliderFragment plans = HorizontalSliderFragment.newInstance(module.getTitle(), HorizontalSliderFragment.ContentType.CONTENT_TYPE_PLAN);
                ClickEvents.moduleClick("Module 11: All Plans");
                AppContextHolder.getActivity().clearFragment(plans);
                break;
            case TYPE_EXPERTS:
                HorizontalSliderFragment experts = HorizontalSliderFragment.newInstance(module.getTitle(), HorizontalSliderFragment.ContentType.CONTENT_TYPE_EXPERT);
                ClickEvents.moduleClick("Module 10: All Experts");
                AppContextHolder.getActivity().clearFragment(experts);
                break;
            case TYPE_CUSTOM1: // see bindCustomFeature()
                // TYPE_CUSTOM1 content is the single Feature that the parser stores only when the
                // module's elements array has exactly one entry; with zero or several entries it
                // stays null, and the tap is logged and ignored.
                if (module.getContent() == null) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Module content was null");
                    return;
                }
                Feature feature = (Feature) module.getContent();
                // The click is logged before navigating; the new FeatureClickListener then opens
                // the link, expert or plan using the same clicked view.
                logFeature(feature);
                FeatureClickListener clickListener = new FeatureClickListener(context, feature);
                clickListener.onClick(v);
                break;
            case TYPE_PREMIUM:
                // The premium tile needs no module content: it builds a fixed gallery entry from
                // two string resources and six image paths and opens it.
                FeaturesEntry featuresEntry = new FeaturesEntry(R.string.features_loox_plus_title, R.string.features_loox_plus_subtitle);
                featuresEntry.addImageUrl("myplan/bg_customize_workout.jpg");
                featuresEntry.addImageUrl("planarchive/bg_plan_favourite.jpg");
                featuresEntry.addImageUrl("traininganalysis/bg_tracking_exercise_performance.jpg");
                featuresEntry.addImageUrl("traininganalysis/bg_tracking_training_analysis.jpg");
                featuresEntry.addImageUrl("bodyanalysis/bg_enter_you_weight.jpg");
                featuresEntry.addImageUrl("bodyanalysis/bg_enter_you_body_data.jpg");
                FeaturesGalleryFragment featuresGal = FeaturesGalleryFragment.newInstance(featuresEntry);
                AppContextHolder.getActivity().clearFragment(featuresGal);
                break;
            case TYPE_CUSTOM2:
                // TYPE_CUSTOM2 content is the List<Feature> that the parser builds from the
                // module's "elements"; the cast below is unchecked.
                if (module.getContent() == null) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Module content was null");
                    return;
                }
                logModule(module);
                MixedListFragment mixedList = MixedListFragment.newInstance(module.getTitle(), (List<Feature>) module.getContent());
                AppContextHolder.getActivity().clearFragment(mixedList);
                break;
            case TYPE_NEW_PLANS:
            case TYPE_NEW_EXPERTS:
                // New-plans and new-experts content is the feature list built from the "experts"
                // or "plans" array; it opens the same MixedListFragment as TYPE_CUSTOM2, with a
                // type-specific label logged first.
                if (module.getContent() == null) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Module content was null");
                    return;
                }
                logModule(module);
                MixedListFragment mixedList1 = MixedListFragment.newInstance(module.getTitle(), (List<Feature>) module.getContent());
                AppContextHolder.getActivity().clearFragment(mixedList1);
                break;
            default:
                break;
        }
    }

    // view types: 0 = list tile, 1 = feature tile, 2 = upselling tile
    @Override
    public int getItemViewType(final int position) {
        // Each view type returned here needs a matching inflate branch in onCreateViewHolder and a
        // case in ModuleViewHolder, or the holder's view fields stay null.
        final Module.Type moduleType = modules.get(position).getType();
        switch (moduleType) {
            case TYPE_CUSTOM1:
                return 1;
            case TYPE_PREMIUM:
                return 2;
            case TYPE_EXPERTS:
            case TYPE_PLANS:
            case TYPE_CUSTOM2:
            case TYPE_NEW_EXPERTS:
            case TYPE_NEW_PLANS:
                return 0;
            default:
                return Integer.MIN_VALUE;
        }
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The viewType is also passed to the holder, so it looks up ids from the same layout that
        // was inflated here.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.browse_overview_tile_content_type_list, parent, false);
        }
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.browse_overview_tile_content_type_feature, parent, false);
        }
        if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.browse_overview_tile_content_type_upselling, parent, false);
        }

        return new ModuleViewHolder(view, viewType);
    }

    /**
     * Picks the tile image for a single-feature module. The feature's own image is used first.
     * Without one, a plan uses its detail image, an expert uses its detail image over the
     * bg_expert_header background, and a link falls back to the module image. When the content is
     * null, it returns early and the tile keeps only its title.
     */
    private void bindCustomFeature(final Module module, final ModuleViewHolder holder) {
        Feature feature = (Feature) module.getContent();
        if (feature == null) {
            return;
        }
        Feature.Type featureType = feature.getType();
        // On a Module of type CUSTOM1, we only get one element inside, thus default will pick up
        // the element to use this one as our feature.
        Image image = feature.getImage();
        // Zero passed to setBackgroundResource removes any background, which drops an expert
        // header left on a recycled view from a non-expert tile.
        int bgImage = 0;
        // This is reset on every bind because a recycled holder may still carry FIT_CENTER from an
        // expert tile.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (image == null) {
            switch (featureType) {
                case DATA_TYPE_PLAN:
                    // The cast relies on the parser having stored the "plan" object for a
                    // DATA_TYPE_PLAN feature; the premium icon is shown only for a premium plan
                    // when the activity reports a non-premium user.
                    TrainingPlan trainingPlan = (TrainingPlan) feature.getContent();
                    image = trainingPlan.getDetailImage();
                    if (trainingPlan.isPremium() && !AppContextHolder.getActivity().isPremium()) {
                        View icon = holder.itemView.findViewById(R.id.startpage_tile__premium_icon);
                        icon.setVisibility(View.VISIBLE);
                    }
                    break;
                case DATA_TYPE_EXPERT:
                    image = ((Expert) feature.getContent()).getDetailImage();
                    bgImage = R.drawable.bg_expert_header;
                    // We replace scale type because we're using a customised background
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case DATA_TYPE_LINK:
                    image = module.getImage();
                    break;
            }
        }
        // When no source yields an image, the app icon is loaded and the background is left as it
        // was.
        if (image == null) {
            ImageLoaderCache.getImageLoader().load(R.drawable.app_icon).into(holder.imageView);
        } else {
            holder.backgroundView.setBackgroundResource(bgImage);
            ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
            imageOptionsBuilder.setHeight(Dimens.sizeHalf);
            ImageLoader.loadImage(holder.imageView, image, imageOptionsBuilder.build());
        }
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Only the fields of the layout for this viewType are filled; backgroundView exists only for
     * view type 1, the only type that bindCustomFeature handles.
     */
    public static class ModuleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout backgroundView;
        CustomFontTextView titleView;
        ImageView imageView;

        public ModuleViewHolder(final View itemView, final int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    imageView = (ImageView) itemView.findViewById(R.id.browse_overview_tile_content_type_list_image);
                    titleView = (CustomFontTextView) itemView.findViewById(R.id.browse_overview_tile_content_type_list_title);
                    break;
                case 1:
                    backgroundView = (RelativeLayout) itemView.findViewById(R.id.browse_overview_tile_content_type_feature_background);
                    imageView = (ImageView) itemView.findViewById(R.id.browse_overview_tile_content_type_feature_image);
                    titleView = (CustomFontTextView) itemView.findViewById(R.id.browse_overview_tile_content_type_feature_title);
                    break;
                case 2:
                    imageView = (ImageView) itemView.findViewById(R.id.browse_overview_tile_content_type_upselling_image);
                    titleView = (CustomFontTextView) itemView.findViewById(R.id.browse_overview_tile_content_type_upselling_title);
                    break;
                default:
                    // An unknown viewType leaves all three fields null and is only logged.
                    TrackingLogger.logMessage(Log.WARN, TAG, "Unexpected viewType " + viewType);
                    break;
            }
        }
    }

    /**
     * Maps a module type to a click label. TYPE_CUSTOM2 includes the module title, and the
     * new-plans, new-experts and premium types use fixed labels. Any other type logs an info
     * message instead of a click.
     */
    private void logModule(Module module) {
        switch (module.getType()) {
            case TYPE_CUSTOM2:
                ClickEvents.moduleClick("Module MixedList @Title: " + module.getTitle());
                break;
            case TYPE_NEW_PLANS:
                ClickEvents.moduleClick("Module 7: New Plans");
                break;
            case TYPE_NEW_EXPERTS:
                ClickEvents.moduleClick("Module 6: New Experts");
                break;
            case TYPE_PREMIUM:
                ClickEvents.moduleClick("Module 3: Upselling Module");
                break;
            default:
                // Uses the title when it is present and the type enum otherwise, so the message
                // still names the module when the title is null.
                Object id = module.getTitle() != null ? (Object) module.getTitle() : (Object) module.getType();
                TrackingLogger.logMessage(Log.INFO, TAG, "Non-MixedList-Element: " + id);
                break;
        }
    }

    /**
     * Builds the label from the plan title, expert name or link string, casting content by the
     * feature type the same way FeatureClickListener does; any other type logs nothing.
     */
    private void logFeature(Feature feature) {
        Feature.Type type = feature.getType();
        switch (type) {
            case DATA_TYPE_PLAN:
                ClickEvents.moduleClick("Module Plan - " + ((TrainingPlan)feature.getContent()).getTitle());
                break;
            case DATA_TYPE_EXPERT:
                ClickEvents.moduleClick("Module Expert - " + ((Expert) feature.getContent()).getName());
                break;
            case DATA_TYPE_LINK:
                ClickEvents.moduleClick("Module Link - " + ((String) feature.getContent()));
                break;
        }
    }
}
