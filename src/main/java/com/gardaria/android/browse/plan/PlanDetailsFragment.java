/*
 * Shows one training plan from a paged collection and lets the user step to the previous or next
 * plan, wrapping at both ends. loadPlan first fetches the list item asynchronously from the
 * collection and binds its basic data at once. It then fetches the full plan through a detail
 * loader, which is remote or local depending on the stored loaderType. showPlan stores that plan
 * in the plan field, which the training-day rows, the explanatory HTML, the expert section and the
 * click handlers then read. Position, collection and goal travel in the fragment arguments,
 * written by newInstance and refreshed in onPause. Favourite plans not created by the user are
 * also re-checked against the server while they are shown.
 */
package com.gardaria.android.browse.plan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DynamicScreenEvents;
import com.gardaria.android.analytics.PlanFavoritesEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.activation.PlanManager;
import com.gardaria.android.callback.Action;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.plan.PlanFilterParams;
import com.gardaria.android.loaders.DepthLoader;
import com.gardaria.android.loaders.LocalTrainingPlanLoader;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.loaders.RemoteTrainingPlanLoader;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.PlanOverwriteController;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.PlanPairEvent;
import com.gardaria.android.f.event.PlanUpdatedEvent;
import com.gardaria.android.f.font.FontCache;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.ui.plandetails.PlanDetailsIcons;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.element.CustomTypefaceSpan;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.creation.fragment.ArchiveListFragment;
import com.gardaria.android.creation.fragment.PlanEditorFragment;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.jdeferred.DoneCallback;

/**
 * The root view is a RelativeLayout. The fragment itself is the click listener for the footer
 * begin button, the expert container and the title bar's previous, next and edit controls, and
 * onClick dispatches on the view id.
 */
public class PlanDetailsFragment extends AbstractFragment<RelativeLayout> implements OnClickListener {

    /**
     * Used as the log tag when bindPlan reports a detail image it cannot load.
     */
    private static final String TAG = PlanDetailsFragment.class.getSimpleName();

    /** The training plan. */
    private TrainingPlan plan = null;
    /** The collection. */
    private PagedList<TrainingPlan> collection = null;
    /** The detail loader. */
    private DepthLoader detailLoader = null;
    /** The list origin type. */
    private ArchiveListFragment.PlanOrigin listOriginType = null;
    /** The current position. */
    private int currentPosition;
    /** The favorite store. */
    private TrainingPlanRepository favoriteStore;
    /** The dao. */
    private TrainingDayManager dao;
    /** the begin button */
    private CustomTextButton beginButton;
    /** The goal. */
    private TrainingGoal goal;
    /** The loader type. */
    private int loaderType;
    /** The loader. */
    private RemoteTrainingPlanLoader loader;

    /**
     * params is passed in the collection slot of the four-argument factory, with no goal and no
     * list origin.
     */
    public static PlanDetailsFragment newInstance(final PlanFilterParams params, final TrainingPlan plan) {
        return newInstance(params, plan, null, null);
    }

    /**
     * Variant for callers that have a goal to show in the title; the list origin is left null, so
     * updateNavigation never restricts paging for it.
     */
    public static PlanDetailsFragment newInstance(final PagedList<TrainingPlan> collection, final TrainingPlan plan,
                                                  final TrainingGoal fromDetailFilterState) {

        return newInstance(collection, plan, fromDetailFilterState, null);
    }

    /**
     * Variant for archive-style lists; the goal is null, so buildPlanLabel falls back to the
     * plan's category label.
     */
    public static PlanDetailsFragment newInstance(final PagedList<TrainingPlan> collection, final TrainingPlan plan,
                                                  final ArchiveListFragment.PlanOrigin listOriginType) {

        return newInstance(collection, plan, null, listOriginType);
    }

    /**
     * Every argument key written here is read back in initFragment, so a key renamed on one side
     * must also be renamed on the other.
     */
    public static PlanDetailsFragment newInstance(final PagedList<TrainingPlan> collection, final TrainingPlan plan,
                                                  final TrainingGoal fromDetailFilterState,
                                                  final ArchiveListFragment.PlanOrigin listOriginType) {
        final Bundle args = new Bundle();
        // ARCHIVE, CREATE and FAVORITE plans get loaderType 1, which initFragment maps to the
        // local loader. Every other status gets 0 and uses the remote loader.
        if (plan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE)
                || plan.getCategoryTypeEnum().equals(PlanStatus.CREATE)
                || plan.getCategoryTypeEnum().equals(PlanStatus.FAVORITE)) {
            args.putInt("loaderType", 1);
        } else {
            args.putInt("loaderType", 0);
        }
        // The starting position comes from the plan's index in the collection; the plan itself is
        // not stored, and initFragment reloads it by position.
        args.putInt("position", collection.indexOfItem(plan));
        args.putParcelable("collection", collection);
        args.putSerializable("goal", fromDetailFilterState);
        args.putSerializable("list_origin_type", listOriginType);

        final PlanDetailsFragment fragment = new PlanDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The inflated layout is kept in contentView, which every binder in this class looks views up
     * in.
     */
    @Override
    public RelativeLayout onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.plans_details_view, container);
        return contentView;
    }

    /**
     * Writes the live position, collection and goal back into the arguments so that the next
     * initFragment resumes on the plan being viewed, not the one it opened with.
     */
    @Override
    public void onPause() {
        super.onPause();

        arguments.putInt("position", currentPosition);
        arguments.putParcelable("collection", collection);
        arguments.putSerializable("goal", goal);

        // save the current scroll position
        if (contentView != null) {
            // The scroll offset saved here is reapplied by the restore runnable in showPlan once
            // the reloaded plan has been laid out.
            final ScrollView scroll =
                    (ScrollView) contentView.findViewById(R.id.plans_details_view_scroll);
            saveScrollPosition(scroll);
        }

        // Cancels any pending detail fetch so its callbacks do not bind views after the fragment
        // is paused.
        if (detailLoader != null) {
            detailLoader.cancel();
        }

        // The collection can also have a paging request in flight from getItemAsync, and it is
        // cancelled here as well.
        if (collection != null) {
            collection.cancel();
        }

        // Unregisters the PlanManager during the pause, together with the cancels above.
        PlanManager.unregister();
    }

    /*
     * (non-Javadoc)
     * @see com.gardaria.android.core.view.AbstractFragment#initFragment()
     */
    @Override
    protected void initFragment() {

        // Created fresh on every init; the favourite checks, startPlan and removeFavorite all go
        // through this one repository.
        favoriteStore = new TrainingPlanRepository();

        bindNavigationButtons();

        // The begin button starts disabled and is only enabled by loadPlan's detail callback or by
        // refreshPlanFromServer, once the plan has training days to start.
        beginButton = (CustomTextButton) contentView.findViewById(R.id.general_blue_footer_button);
        beginButton.setText(TranslationUtil.getStringMaybeUpper(R.string.plan_begin, true));
        beginButton.setEnabled(false);
        // This manager is used by bindTrainingDayRow to look up each day's original position.
        dao = new TrainingDayManager();
        beginButton.setOnClickListener(this);

        // Expert
        final View container = contentView.findViewById(R.id.plans_details_view__expert_detail_container);
        // Tapping the expert area opens the expert details of the current plan field.
        container.setOnClickListener(this);

        final RelativeLayout linearLayout = (RelativeLayout) contentView.findViewById(R.id.plans_details_view__expert);
        // The expert section stays hidden until showPlan passes a non-null expert to showExpert.
        linearLayout.setVisibility(View.GONE);

        // The collection restored here is the one onPause saved, so paging state survives a pause.
        collection =
                arguments.getParcelable("collection");
        currentPosition = arguments.getInt("position");
        goal = (TrainingGoal) arguments.getSerializable("goal");
        //Attention not here for saved state
        listOriginType = (ArchiveListFragment.PlanOrigin) arguments.getSerializable("list_origin_type");
        // 0 selects the remote loader and uses API ids; any other value selects the local loader
        // and uses local ids (see loadPlan).
        loaderType = arguments.getInt("loaderType");

        if (loaderType == 0) {
            detailLoader = new RemoteTrainingPlanLoader(loaderType);
        } else {
            detailLoader = new LocalTrainingPlanLoader(loaderType);
        }

        // Depth 6 is used for the full detail fetch, whereas refreshPlanFromServer fetches with
        // depth 1.
        final int depth = 6;
        detailLoader.setDepth(depth);
        // When the plan field is still null and no goal is set, updateNavigation renders an empty
        // title. The detail request's always callback calls updateNavigation again once plan has
        // been set.
        loadPlan(currentPosition);
        updateNavigation();
    }

    /*
     * (non-Javadoc)
     * @see com.gardaria.android.core.view.AbstractFragment#refreshContent()
     */
    @Override
    public void refreshContent() {

        // Only logs the plan detail screen; no view state is refreshed here.
        ScreenEvents.logPlanDetail();
    }

    @Override
    public void onDestroyView() {

        // Cancels the server re-check that refreshPlanFromServer may have started, so its
        // callbacks do not touch views after they are destroyed.
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {

        // Previous, next and edit belong to the shared title bar through viewController. The edit
        // container only gets this listener for ARCHIVE and CREATE plans in updateNavigation.
        switch (view.getId()) {
            case R.id.plans_details_view__expert_detail_container:
                openExpertDetails();
                break;
            case R.id.general_blue_footer_button:
                // The begin action goes through PurchaseGate. If it is refused, the fallback shows
                // the premium upsell dialog.
                PurchaseGate.performOrPurchase(() -> {
                    startPlan();
                }, () -> {
                    // The dialog title is upper-cased and then the casing of one word in it is
                    // restored by a literal replace.
                    new PremiumUpsellDialog(getContext(),
                            getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                            getString(R.string.dialog_description_feature_is_premium),
                            getString(R.string.dialog_button_upgrade)).show();
                }, (plan.isPremium()) ? plan.getCustomizationType() > 0 : true);
                break;
            case R.id.global_titlebar__previous_button:
                // Clearing the saved offset keeps the restore runnable in showPlan from scrolling
                // the next plan to the previous plan's position.
                clearScrollPosition();
                showPreviousPlan();
                break;
            case R.id.global_titlebar__analysis_edit_button_container:
                // Edit is also gated, with its own free check (see openPlanEditor).
                openPlanEditor();
                break;
            case R.id.global_titlebar__next_button:
                clearScrollPosition();
                showNextPlan();
                break;
        }

    }

    /**
     * Otto subscriber for PlanUpdatedEvent, such as the one startPlan posts when no plan is
     * current; it makes the event's plan the active one in PlanManager.
     */
    @Subscribe
    public void onPlanActivatedEvent(final PlanUpdatedEvent event) {

        PlanManager.getInstance().switchPlan(event.getPlan());
    }

    /**
     * Otto subscriber for PlanPairEvent; the second plan of the pair is handed to
     * PlanManager.replacePlan.
     */
    @Subscribe
    public void onArchivatedPlanEvent(final PlanPairEvent event) {

        PlanManager.getInstance().replacePlan(event.getSecond());
    }

    /**
     * Start plan.
     */
    private void startPlan() {
        // The repository's current plan decides the path. With none, the displayed plan is posted
        // directly; otherwise an overwrite controller receives both plans.
        final TrainingPlan currentPlan = favoriteStore.getCurrentPlan();

        if (currentPlan == null) {
            // Making the button unclickable before posting keeps repeated taps from posting the
            // same event more than once.
            beginButton.setClickable(false);
            EventBus.post(new PlanUpdatedEvent(plan));
        } else {
            // The controller is constructed with the current and the new plan and is not kept in a
            // field.
            new PlanOverwriteController(getActivity(), currentPlan, plan);
        }

    }

    /**
     * Update navigation.
     */
    private void updateNavigation() {

        // The title uses the collection's total count, not the number of items loaded so far.
        final int collectionCount = collection.getTotalCount();
        viewController.setTitle(buildPlanLabel(goal, currentPosition, collectionCount));

        // Paging buttons show only for more than one plan, and then only when there is no origin,
        // the user is premium, or the origin is not ARCHIVE. Example: a non-premium user in an
        // archive list of 3 plans gets no paging buttons.
        if (collectionCount > 1 &&
                (listOriginType == null || AppContextHolder.getActivity().isPremiumUser() ||
                        listOriginType.compareTo(ArchiveListFragment.PlanOrigin.ARCHIVE) != 0)) {
            viewController.getPreviousButton().setVisibility(View.VISIBLE);
            viewController.getNextButton().setVisibility(View.VISIBLE);
        } else {
            viewController.getPreviousButton().setVisibility(View.GONE);
            viewController.getNextButton().setVisibility(View.GONE);
        }

        // The edit container is only ever made visible here, for ARCHIVE and CREATE plans, and
        // this is also where it gets its click listener.
        if (plan != null && (plan.getCategoryTypeEnum() == PlanStatus.ARCHIVE
                || plan.getCategoryTypeEnum() == PlanStatus.CREATE)) {
            viewController.getEditButtonContainer().setVisibility(View.VISIBLE);
            viewController.getEditButtonContainer().setOnClickListener(this);
        }
    }

    /**
     * Delayed scrolls to the top
     */
    private void scrollToTop() {
        // Scrolls back after 200 ms so the newly bound plan starts at the top.
        final ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.plans_details_view_scroll);
        final int delayMillis = 200;
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }
        }, delayMillis);
    }

    /**
     * The title bar buttons are shared views, so this fragment registers itself as their listener
     * during every init.
     */
    private void bindNavigationButtons() {

        viewController.getPreviousButton().setOnClickListener(this);
        viewController.getNextButton().setOnClickListener(this);
    }

    /**
     * Open plan editor.
     */
    private void openPlanEditor() {
        // A plan counts as free for editing when its origin type value is 1 or when its
        // customization type is above zero; otherwise the gate decides between the editor and the
        // upsell.
        boolean isFree = plan.getOriginType().getValue() == 1;
        isFree = isFree || plan.getCustomizationType() > 0;

        PurchaseGate.performOrPurchase(() -> {
            final PlanEditorFragment fragment = PlanEditorFragment.newEditInstance(plan);
            AppContextHolder.getActivity().showFragment(fragment);
        }, () -> {
            new PremiumUpsellDialog(getContext(),
                    getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                    getString(R.string.dialog_description_feature_is_premium),
                    getString(R.string.dialog_button_upgrade)).show();
        }, isFree);
    }

    /**
     * Shows the next plan.
     */
    private void showNextPlan() {

        // The position is advanced and wrapped into range before loading. Example: 5 plans at
        // position 4 go to 5, which wraps to 0.
        currentPosition++;
        updateNavigation();
        if (currentPosition >= collection.getTotalCount()) {
            currentPosition = 0;
        }
        loadPlan(currentPosition);

        scrollToTop();
    }

    /**
     * Open expert details.
     */
    private void openExpertDetails() {

        // Uses the expert of the plan field, which holds the fully loaded plan once showPlan has
        // run.
        final ExpertDetailsFragment fragement = ExpertDetailsFragment.newInstance(plan.getExpert());
        AppContextHolder.getActivity().showFragment(fragement);
    }

    /**
     * Shows the previous plan
     */
    private void showPreviousPlan() {

        // Mirror of showNextPlan. Example: 5 plans at position 0 go to -1, which wraps to 4.
        currentPosition--;
        updateNavigation();
        if (currentPosition < 0) {
            currentPosition = collection.getTotalCount() - 1;
        }
        loadPlan(currentPosition);

        scrollToTop();
    }

    /**
     * removeFavorite: remove plan from user favorites
     */
    private void removeFavorite(final TrainingPlan plan) {

        // Runs after the repository call. If the affected plan has the same API id as the plan on
        // screen, it navigates back, and it then shows a long toast built from two strings around
        // the plan title.
        final Action callbackHandler = new Action() {

            @Override
            public void perform() {
                // The parameter shadows the field, so the field is reached explicitly; the two
                // plans are matched by API id, not by identity.
                if (plan.getApiId() == PlanDetailsFragment.this.plan.getApiId()) {
                    AppContextHolder.getActivity().navigateBack();
                }

                final String toastText = TranslationUtil.getString(R.string.toast_favorites_not_avaliable_1) + plan.getTitle() +
                        TranslationUtil.getString(R.string.toast_favorites_not_avaliable_2);
                final Toast toast = Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG);
                toast.show();

            }
        };

        // Removal only proceeds when the store reports a favourite copy of this plan.
        if (favoriteStore.hasFavoriteCopy(plan)) {
            // The repository receives the callback and is responsible for calling it.
            favoriteStore.preloadFavoriteCopy(plan, callbackHandler);
        }

    }

    /**
     * add plan to favorites or delete it from favorites
     */
    private void toggleFavorite(final TrainingPlan plan) {

        // The favourite image is looked up once, and the callback updates that same view.
        final ImageView favoriteButton =
                (ImageView) contentView.findViewById(R.id.plans_details_view__favorite_image);

        final Action callbackHandler = new Action() {

            @Override
            public void perform() {
                final Toast toast;

                // Hides the loading dialog that was shown just before the repository call below.
                LoadingDialogManager.hideLoading();

                // Checked after the repository has acted, so a favourite copy now present means
                // the plan was just added, and its absence means it was removed.
                if (favoriteStore.hasFavoriteCopy(plan)) {
                    toast = Toast.makeText(getActivity(), R.string.toast_favorites_added, Toast.LENGTH_SHORT);
                    favoriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_favourite_button_aktive));
                } else {
                    toast = Toast.makeText(getActivity(), R.string.toast_favorites_removed, Toast.LENGTH_SHORT);
                    favoriteButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_favourite_button));
                }

                toast.show();
            }
        };
        // The dialog stays up until the repository runs the callback.
        LoadingDialogManager.showLoadingOnMain();

        // A plan that already has a favourite copy is treated as a favourite and removed. Otherwise
        // it is added. The analytics action logged follows the same choice.
        if (favoriteStore.hasFavoriteCopy(plan)) {
            favoriteStore.preloadFavoriteCopy(plan, callbackHandler);
            PlanFavoritesEvents.favoriteClick(PlanFavoritesEvents.FavoriteAction.REMOVE,
                    PlanFavoritesEvents.FavoriteSource.BROWSE);
        } else {
            favoriteStore.markAsFavorite(plan, callbackHandler);
            PlanFavoritesEvents.favoriteClick(PlanFavoritesEvents.FavoriteAction.ADD, PlanFavoritesEvents.FavoriteSource.BROWSE);
        }

    }

    /**
     * Load plan.
     *
     * @param position the position
     * @return the request
     */
    private org.jdeferred.Promise<TrainingPlan, Message, Double> loadPlan(final int position) {

        //clear plan before loading new one
        beginButton.setEnabled(false);
        // Disables begin and cancels the previous detail fetch before anything else, so a late
        // result for the old position cannot enable begin or overwrite views.
        detailLoader.cancel();

        // The same failure handler is attached to both the collection request and the detail
        // request, and passes the error message to NetworkStatusHandler.
        org.jdeferred.FailCallback errorCallback = new org.jdeferred.FailCallback<Message>() {
            @Override
            public void onFail(Message msgError) {
                NetworkStatusHandler.getInstance().handleStatusMessage(msgError);
            }
        };

        // The whole content is hidden behind the loading dialog until the collection request
        // settles; its always callback makes the content visible again.
        hideLoadingOverlay();
        contentView.setVisibility(View.GONE);
        LoadingDialogManager.showLoadingOnMain();

        // Cancels any paging request still pending in the collection before asking for the new
        // item.
        collection.cancel();
        detailLoader.cancel();

        final org.jdeferred.Promise<TrainingPlan, Message, Double> request = collection.getItemAsync(position);
        request.done(new DoneCallback<TrainingPlan>() {

            @Override
            public void onDone(final TrainingPlan data) {

                // Favourite plans not created by the user are re-checked against the server, but
                // only while the device is online.
                if (!data.isCreatedByUser() && data.getCategoryTypeEnum().equals(PlanStatus.FAVORITE)
                        && DeviceUtil.isNetworkConnected()) {
                    refreshPlanFromServer(data);
                }

                // A favourite with no training days cannot be filled while offline, so the user is
                // told with a long toast. Begin stays disabled (see the detail callback).
                if (data.getCategoryTypeEnum().equals(PlanStatus.FAVORITE) && data.getTrainingDays().size() == 0
                        && !DeviceUtil.isNetworkConnected()) {
                    final String toastText = TranslationUtil.getString(R.string.toast_favorites_incorrect);
                    final Toast toast = Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG);
                    toast.show();
                }

                // The locked favourite icon and the basic data go up immediately. The overlay then
                // covers them until the detail request settles.
                bindLockedFavoriteIcon(data);
                bindPlan(data);
                DynamicScreenEvents.planDetail(data);

                showLoadingOverlay();

                // Load all details for the loaded plan
                final int select;

                // Remote loading selects by API id and local loading by local id, matching the
                // loader chosen in initFragment.
                if (loaderType == 0) {
                    select = data.getApiId();
                } else {
                    select = data.getId();
                }

                final org.jdeferred.Promise<TrainingPlan, Message, Double> detailRequest = detailLoader.fetchPage(select);
                detailRequest.done(new DoneCallback<TrainingPlan>() {

                    @Override
                    public void onDone(final TrainingPlan plan) {
                        // Recommendation type and expert flag are copied from the list item onto
                        // the detailed plan before it is shown.
                        if (plan != null && data != null) {
                            plan.setRecommendationType(data.getRecommendationType());
                            plan.setExpertRecommendation(data.isExpertRecommendation());
                            showPlan(plan);
                            bindFavoriteIcon(plan);
                            // Begin is enabled for any non-favourite plan, and for a favourite
                            // only when it has at least one training day. Example: an offline
                            // favourite with 0 days keeps begin disabled.
                            if (!data.getCategoryTypeEnum().equals(PlanStatus.FAVORITE) || data.getTrainingDays().size() > 0) {
                                beginButton.setEnabled(true);
                            }
                        }
                    }
                });

                // The contentView check keeps a late callback from touching views after they are
                // gone. updateNavigation runs again here so the title can use the now-set plan
                // field.
                detailRequest.always(new org.jdeferred.AlwaysCallback<TrainingPlan, Message>() {

                    @Override
                    public void onAlways(final org.jdeferred.Promise.State dispatcher, final TrainingPlan data,
                                  final Message error) {
                        if (contentView != null) {
                            hideLoadingOverlay();
                            updateNavigation();
                        }
                    }
                });

                detailRequest.fail(errorCallback);
            }

        });

        // Runs on success and failure alike, so the dialog is always dismissed and the content
        // shown again.
        request.always(new org.jdeferred.AlwaysCallback<TrainingPlan, Message>() {

            @Override
            public void onAlways(final org.jdeferred.Promise.State dispatcher, final TrainingPlan data, final Message error) {

                LoadingDialogManager.hideLoading();

                contentView.setVisibility(View.VISIBLE);
            }
        });
        request.fail(errorCallback);

        // No caller in this class uses the returned promise.
        return request;
    }

    /**
     * Show loading overlay.
     */
    private void showLoadingOverlay() {

        // The progress bar and a covering image sit over the basic plan data while the detail
        // request runs.
        final ProgressBar progressBar =
                (ProgressBar) contentView.findViewById(R.id.listProgressBar);
        final ImageView overlay =
                (ImageView) contentView.findViewById(R.id.plans_details_view__overlay);
        progressBar.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hide loading overlay.
     */
    private void hideLoadingOverlay() {

        // Also called at the start of loadPlan, so an overlay from an earlier load does not
        // remain.
        final ProgressBar progressBar =
                (ProgressBar) contentView.findViewById(R.id.listProgressBar);
        final ImageView overlay =
                (ImageView) contentView.findViewById(R.id.plans_details_view__overlay);
        progressBar.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
    }

    /**
     * Binds the basic plan data (header image, title, description, icons) and clears the detail views.
     *
     * @param plan the plan
     */
    private void bindPlan(final TrainingPlan plan) {

        // Binds only what the list item already carries and clears the detail areas, so nothing
        // from the previously shown plan stays visible while the new details load.
        final ImageView planImage = (ImageView) contentView.findViewById(R.id.plans_details_view__plan_image);
        final ImageOptions.Builder builder = new ImageOptions.Builder();
        // Both the bundled header and the plan's own image are requested at Dimens.sizeSmall
        // height.
        builder.setHeight(Dimens.sizeSmall);

        // A user-created plan without a detail image gets the bundled create-plan header.
        if (plan.isCreatedByUser() && plan.getDetailImage() == null) {
            final Image image = new Image();
            image.setResourceId(R.drawable.bg_create_plan_header);
            ImageLoader.loadImage(planImage, image, builder.build());
        } else if (plan.getDetailImage() != null) {
            // An image with no resource id, no name and no link is logged as an error and not
            // loaded, so the view keeps whatever it showed before.
            if (plan.getDetailImage().getResourceId() <= 0 && plan.getDetailImage().getImageName() == null
                    && plan.getDetailImage().getImageLink() == null) {
                TrackingLogger.logMessage(Log.ERROR, TAG, plan.getDetailImage().toString());
                TrackingLogger.logException(new Exception("plan.getDetailImage() is not valid"));
            } else {
                ImageLoader.loadImage(planImage, plan.getDetailImage(), builder.build());
            }
        }

        // keep the header image in a 16:9 ratio of the screen width
        planImage.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(planImage, true) {

            @Override
            public void onLayoutReady() {
                final ViewGroup.LayoutParams layoutParams = planImage.getLayoutParams();
                // Example: a 1080 px wide screen gives 1080 / 16 * 9 = 607.5, which the cast
                // truncates to 607 px.
                layoutParams.height = (int) (DeviceUtil.getScreenWidthPx() / 16.0f * 9.0f);
                planImage.setLayoutParams(layoutParams);
            }
        });

        // User-created plans pass null, which hides the customized icon (see
        // updateCustomizedIcon).
        if (!plan.isCreatedByUser()) {
            updateCustomizedIcon(plan.getCustomizationTypeEnum());
        } else {
            updateCustomizedIcon(null);
        }

        showTitle(plan.getTitle());
        showDescription(plan);

        // Plan icons are bound only for plans not created by the user and not COMPLETELY_CHANGED.
        // Even then the icon row is hidden when exactly one icon is selected.
        if (!plan.getCustomizationTypeEnum().equals(ChangeLevel.COMPLETELY_CHANGED) && !plan.isCreatedByUser()) {
            final PlanDetailsIcons icons = new PlanDetailsIcons(contentView, plan);
            icons.bindAll();
            if (icons.getSelectedCount() - 1 == 0) {
                contentView.findViewById(R.id.global_plan_details_icons).setVisibility(View.GONE);
            }
        } else {
            contentView.findViewById(R.id.global_plan_details_icons).setVisibility(View.GONE);
        }

        // The premium badge shows only to non-premium users viewing a premium plan.
        if (!AppContextHolder.getActivity().isPremiumUser() && plan.isPremium()) {
            contentView.findViewById(R.id.plan_details_image__premium_icon).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.plan_details_image__premium_icon).setVisibility(View.GONE);
        }

        final LinearLayout exerciseList =
                (LinearLayout) contentView.findViewById(R.id.plans_details_view__plan_exercise_list);
        // The exercise list is cleared here and refilled by showTrainingDays once the detail plan
        // arrives.
        if (exerciseList != null) {
            exerciseList.removeAllViews();
        }

        ((LinearLayout) contentView.findViewById(R.id.plans_details_view__explanatory)).removeAllViews();
        // The expert section is hidden until showPlan decides whether to show it.
        showExpert(null);
    }

    /**
     * Show plan.
     *
     * @param plan the plan
     */
    private void showPlan(final TrainingPlan plan) {

        // From here on the field holds the detailed plan, which showTrainingDays,
        // showExplanatoryText, the row clicks and the editor read.
        this.plan = plan;

        // The same free check as the begin button. When the gate refuses, the fallback does
        // nothing and the day list stays empty, because bindPlan has already cleared it.
        PurchaseGate.performOrPurchase(() -> {
            showTrainingDays();
        }, () -> {
        }, (this.plan.isPremium()) ? this.plan.getCustomizationType() > 0 : true);

        // Load the full HTML description of the plan
        showExplanatoryText();

        // The expert appears when the customization level is null, or when it is NO_CHANGES on a
        // plan not created by the user. Any other level leaves the section hidden.
        if (this.plan.getCustomizationTypeEnum() == null ||
                (this.plan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES) && !this.plan.isCreatedByUser())) {
            final Expert expert = this.plan.getExpert();
            showExpert(expert);
        }

        // restore the last scroll state
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(contentView) {

            @Override
            public void onLayoutReady() {
                // must wait until next frame to scroll. scrolling faster will be ignored.
                if (contentView != null) {
                    // Uses a 10 ms delay before the saved scroll position is restored.
                    contentView.postDelayed(createRestoreRunnable(), 10);
                }
            }

            // The runnable looks up the scroll view again when it runs, so it does nothing if
            // contentView has gone in the meantime.
            private Runnable createRestoreRunnable() {
                return new Runnable() {

                    @Override
                    public void run() {
                        if (contentView != null) {
                            final ScrollView scroll = (ScrollView) contentView.findViewById(R.id.plans_details_view_scroll);
                            restoreScrollPosition(scroll);
                        }
                    }
                };
            }
        });

    }

    /**
     * Show explanatory text.
     */
    private void showExplanatoryText() {

        // Reads from the plan field, so showPlan must set it before this runs.
        final String explanatoryText =
                plan.getExplanatoryText();

        // Nothing is added for archive plans, for null text, or when isRemoving() is true. An empty
        // string clears the container and adds nothing.
        if (plan.getCategoryTypeEnum() != PlanStatus.ARCHIVE && explanatoryText != null && !isRemoving()) {

            final LinearLayout linearLayout =
                    (LinearLayout) contentView.findViewById(R.id.plans_details_view__explanatory);
            linearLayout.removeAllViews();

            // The web view layout is inflated for each call; the old one was removed just above.
            final LinearLayout webview = inflateViewAs(R.layout.plan_details_webview, linearLayout, LinearLayout.class);

            if (!explanatoryText.equals("")) {
                final WebView webView =
                        (WebView) webview.findViewById(R.id.plans_details_view__explanatory_web_view);
                // The asset css folder is the base URL, so the relative stylesheet link prepended
                // to the HTML resolves to a bundled file.
                webView.loadDataWithBaseURL("file:///android_asset/css/", "<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />"
                        + explanatoryText, "text/html", "UTF-8", null);

                //enables transparent background
                webView.setBackgroundColor(0x00000000);
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                // No cache is used, so every bind renders the plan's own HTML freshly.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                linearLayout.addView(webview);
            }
        }
    }

    /**
     * Show training days.
     */
    private void showTrainingDays() {

        // Uses the plan field, which holds the detailed plan from showPlan.
        final ArrayList<TrainingDay> trainingDays = plan.getTrainingDays();

        LinearLayout layout = null;
        if (contentView != null) {
            layout =
                    (LinearLayout) contentView.findViewById(R.id.plans_details_view__plan_exercise_list);
        }
        // Nothing is cleared or drawn when the list view or the day list is missing, and the
        // headline is then left untouched as well.
        if (layout != null && trainingDays != null) {
            layout.removeAllViews();

            for (int i = 0; i < trainingDays.size(); i++) {
                final TrainingDay trainingDay = trainingDays.get(i);
                final LinearLayout row = inflateViewAs(R.layout.plans_details_day_list_row_view, layout, LinearLayout.class);
                bindTrainingDayRow(trainingDay, row);
                layout.addView(row);

                // The loop index is captured per row, so each row opens the day at its own
                // position.
                final int index = i;
                row.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // plan here is the field, read when the row is tapped, not when the row
                        // was built.
                        final TrainingDayFragment fragment = TrainingDayFragment.newInstance(plan, index);
                        AppContextHolder.getActivity().showFragment(fragment);
                    }
                });

                // Content descriptions carry the row index for UI tests.
                row.setContentDescription("ui_test__plan_details__workout_row_" + i);
            }

            final TextView headline =
                    (TextView) contentView.findViewById(R.id.plans_details_view_title_list_workouts);
            // The translated headline is upper-cased in the default locale.
            headline.setText(TranslationUtil.getStringMaybeUpper(R.string.plan_title_workouts_list, true)
                    .toUpperCase(Locale.getDefault()));

        }

    }

    /**
     * Shows the name, description and image of the expert.
     * The expert container is hidden if no expert is given.
     *
     * @param expert the expert
     */
    private void showExpert(final Expert expert) {
        // Called with null by bindPlan to hide the section, and with the plan's expert by
        // showPlan.
        final RelativeLayout expertContainer =
                (RelativeLayout) contentView.findViewById(R.id.plans_details_view__expert);

        if (expert != null) {
            expertContainer.setVisibility(View.VISIBLE);

            final TextView planExpert =
                    (TextView) contentView.findViewById(R.id.plans_details_view__plan_expert_name);
            final TextView expertName =
                    (TextView) contentView.findViewById(R.id.plans_details_view__expert_name);
            final TextView expertDescription =
                    (TextView) contentView.findViewById(R.id.plans_details_view__expert_description);

            planExpert.setVisibility(View.VISIBLE);
            // The attribution line wraps the expert name between two translated strings, with
            // single spaces.
            planExpert.setText(TranslationUtil.getString(R.string.planfrom) + " " + expert.getName() + " "
                    + TranslationUtil.getString(R.string.created));

            expertName.setVisibility(View.VISIBLE);
            expertName.setText(expert.getName().toUpperCase(Locale.getDefault()));

            // The subtitle is only written when the goals text is non-empty; otherwise the
            // description keeps whatever text it had before.
            if (expert.getGoalsAsStringForView() != null && !expert.getGoalsAsStringForView().isEmpty()) {
                expertDescription.setText(buildExpertSubtitle(expert));
            }

            if (expert.getDetailImage() != null) {
                final ImageView expertImage =
                        (ImageView) contentView.findViewById(R.id.plans_details_view__expert_photo);
                final ImageOptions.Builder builder = new ImageOptions.Builder();
                // The expert photo is requested at a height of 220.
                builder.setHeight(220);
                ImageLoader.loadImage(expertImage, expert.getDetailImage(), builder.build());
            }

        } else {
            expertContainer.setVisibility(View.GONE);
        }
    }

    private void showTitle(final String title) {

        // A null title leaves the previous title text in place.
        if (title != null) {
            final TextView planTitle =
                    (TextView) contentView.findViewById(R.id.plans_details_view__plan_details_title);
            planTitle.setText(title.toUpperCase(Locale.getDefault()));
        }
    }

    private void bindFavoriteIcon(final TrainingPlan plan) {

        // Only plans that are not ARCHIVE, not FAVORITE and not created by the user get a working
        // favourite button; the same rule hides the icon in bindLockedFavoriteIcon.
        if ((!plan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE))
                && (!plan.getCategoryTypeEnum().equals(PlanStatus.FAVORITE))
                && !plan.isCreatedByUser()) {

            final ImageView imageView =
                    (ImageView) contentView.findViewById(R.id.plans_details_view__favorite_image);

            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            // The active icon needs both a favourite copy in the repository and a premium user; in
            // every other case the plain icon is shown.
            if (favoriteStore.hasFavoriteCopy(plan) && AppContextHolder.getActivity().isPremiumUser()) {
                imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_favourite_button_aktive));
            } else {
                imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_favourite_button));
            }

            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The gate is given false here, unlike the begin and edit actions, so whether
                    // toggling runs is decided by the gate alone.
                    PurchaseGate.performOrPurchase(() -> {
                        toggleFavorite(plan);
                    }, () -> {
                        new PremiumUpsellDialog(getActivity(),
                                TranslationUtil.getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                                TranslationUtil.getString(R.string.dialog_description_feature_is_premium),
                                TranslationUtil.getString(R.string.dialog_button_upgrade)).show();
                    }, false);
                }
            });
            // Restores full opacity after bindLockedFavoriteIcon dimmed it to half.
            imageView.setAlpha(1.0f);
        }
    }

    /**
     * Called before the detail request starts, so the button is visible but dimmed and unclickable
     * until bindFavoriteIcon unlocks it.
     */
    private void bindLockedFavoriteIcon(final TrainingPlan plan) {

        final ImageView imageView = (ImageView) contentView.findViewById(R.id.plans_details_view__favorite_image);

        if ((!plan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE))
                && (!plan.getCategoryTypeEnum().equals(PlanStatus.FAVORITE))
                && !plan.isCreatedByUser()) {
            imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_favourite_button_inaktive));
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(false);
            imageView.setAlpha(0.5f);
        } else {
            // Archive, favourite and user-created plans never show the favourite button.
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The description is shown only for plans with NO_CHANGES; any other level hides it.
     */
    private void showDescription(final TrainingPlan plan) {
        final TextView textview = (TextView) contentView.findViewById(R.id.plans_details_view__plan_details_description);
        final String description = plan.getDescription();

        if (description != null && plan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES)) {

            // Texts over 250 characters are shortened. Example: a 300-character text whose last
            // space in the first 180 characters sits at index 172 keeps 172 characters, followed
            // by "..." and the show-more tail.
            if (description.length() > 250) {
                // cut at the last space within the first 180 characters, or at 180 if there is none
                final int cutIndex = description.substring(0, 180).lastIndexOf(" ");
                final String shortenDescription = description.substring(0, cutIndex >= 0 ? cutIndex : 180);
                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(shortenDescription);
                // The tail is a space, the show-more text and two trailing spaces, and its length
                // sets where the spans start.
                final String tail = " " + getString(R.string.expert_description_show_more) + "  ";
                spannableStringBuilder.append("...").append(tail);
                final ForegroundColorSpan color_span =
                        new ForegroundColorSpan(getResources().getColor(R.color.loox_blue));
                final CustomTypefaceSpan font_span =
                        new CustomTypefaceSpan("bold", FontCache.getTypeface(
                                "fonts/Gesta-Bold.otf", getActivity()
                                .getApplicationContext()));

                // Both spans cover only the tail, so the "..." keeps the normal colour and font.
                spannableStringBuilder.setSpan(color_span, spannableStringBuilder.length() - tail.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(font_span, spannableStringBuilder.length() - tail.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textview.setText(spannableStringBuilder);

                // Tapping replaces the shortened text with the full description. The listener
                // stays attached, so later taps set the same text again.
                textview.setOnClickListener(new OnClickListener() {
                    public void onClick(final View v) {
                        textview.setText(description);
                    }
                });
            } else {
                textview.setText(description);
            }
            textview.setVisibility(View.VISIBLE);
        } else {
            textview.setVisibility(View.GONE);
        }
    }

    /**
     * Any non-null level other than NO_CHANGES shows the customized marker; null and NO_CHANGES
     * hide it.
     */
    private void updateCustomizedIcon(final ChangeLevel changeLevel) {
        final ImageView customizedImageView =
                (ImageView) contentView.findViewById(R.id.plans_details_view__customized_image);

        if ((changeLevel != ChangeLevel.NO_CHANGES) && (changeLevel != null)) {
            customizedImageView.setVisibility(View.VISIBLE);

        } else {
            customizedImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh plan from server.
     *
     * @param finishedPlan the plan
     */
    private void refreshPlanFromServer(final TrainingPlan finishedPlan) {
        // Kept in a field so the detach path in onDestroyView() can reach it.
        loader = new RemoteTrainingPlanLoader(0);
        // Depth 1 is enough here, since only visibility and the list of training days are read
        // from the server plan.
        final int depth = 1;
        loader.setDepth(depth);
        // Errors are suppressed, and failures are handled only by the fail callback below.
        loader.setSuppressErrors(true);
        final int select = finishedPlan.getApiId();

        final org.jdeferred.Promise<TrainingPlan, Message, Double> serverPlanRequest = loader.fetchPage(select);

        serverPlanRequest.then(new DoneCallback<TrainingPlan>() {

            @Override
            public void onDone(final TrainingPlan data) {
                final TrainingPlan serverPlan = data;
                // A plan the server marks as not visible is removed from favourites, which may
                // navigate back (see removeFavorite).
                if (!serverPlan.getVisible()) {
                    removeFavorite(finishedPlan);
                }

                // Only a local plan with no days is filled in. Server days are matched to stored
                // days by API id, attached to this plan and saved, and days not found locally are
                // skipped.
                if (finishedPlan.getTrainingDays().size() == 0) {
                    final ArrayList<TrainingDay> days = new ArrayList<TrainingDay>();
                    final TrainingDayManager dayDao = new TrainingDayManager();
                    for (TrainingDay day : serverPlan.getTrainingDays()) {
                        TrainingDay original = dayDao.findDayByApiId(day.getApiId());
                        if (original != null) {
                            original.setTrainingPlan(finishedPlan);
                            days.add(original);
                        }
                    }
                    // If none of the server days exist locally, nothing is saved and begin stays
                    // disabled.
                    if (days.size() > 0) {
                        dayDao.updateAll(days);

                        finishedPlan.setTrainingDays(days);
                        showPlan(finishedPlan);
                        beginButton.setEnabled(true);
                    }
                }
            }
        });

        serverPlanRequest.fail(new org.jdeferred.FailCallback<Message>() {

            @Override
            public void onFail(final Message message) {

                // A 404 whose body contains both "error" and the plan-not-found text also removes
                // the favourite; any other failure is ignored.
                if (message.arg1 == HttpURLConnection.HTTP_NOT_FOUND && message.obj.toString().contains("error")
                        && message.obj.toString().contains("Unable to find this Plan")) {
                    removeFavorite(finishedPlan);
                }
            }
        });
    }

    /**
     * Builds the plan label for displaying on the action bar.
     * If a goal is received it is used in the plan label.
     * Otherwise i the current plan from the plan detail is used
     *
     * @param goal   the goal
     * @param page   the page
     * @param length the length
     * @return the string
     */
    private String buildPlanLabel(final TrainingGoal goal, final int page, final int length) {
        // Example: a goal with page 2 and length 5 gives the upper-cased goal label, a line break,
        // then "3/5".
        final StringBuilder planLabel = new StringBuilder();

        if (goal == null) {
            // With no goal and no plan yet, the label is an empty string.
            if (plan != null) {
                switch (plan.getCategoryTypeEnum()) {
                    case ARCHIVE:
                    case CREATE:
                        // Archive and created plans use a formatted string given the one-based
                        // page and the total.
                        planLabel.append(TranslationUtil.getFormattedStringMaybeUpper(R.string.archive_plan, true, new Object[]{page + 1, length}));
                        break;
                    case FAVORITE:
                        planLabel.append(TranslationUtil.getFormattedStringMaybeUpper(R.string.favorite_plan, true, new Object[]{page + 1, length}));
                        break;
                    default:
                        // Other plans get the expert label and a space. The counter is only
                        // appended for more than one plan, so with length 1 the label ends in that
                        // space.
                        planLabel.append(TranslationUtil.getStringMaybeUpper(R.string.expert_plan, true));
                        planLabel.append(" ");
                        if (length > 1) {
                            planLabel.append(page + 1).append("/").append(length);
                        }
                        break;

                }

            }
        } else {
            planLabel.append(TranslationUtil.getStringMaybeUpper(goal.getLabelRes(), true)
                    .toUpperCase(Locale.getDefault()));
            planLabel.append("\n").append(page + 1).append("/").append(length);
        }
        return planLabel.toString();
    }

    /**
     * With a gender, the gender-specific expert name comes first; without one, the male form is
     * used. The goals text follows after a space.
     */
    private String buildExpertSubtitle(final Expert expert) {
        final StringBuilder description = new StringBuilder();

        if (expert.getGender() != null && !expert.getGender().isEmpty()) {
            description.append(TranslationUtil.getExpertName(expert.getGender()));
            description.append(" ");
            description.append(expert.getGoalsAsStringForView());
        } else {
            description.append(TranslationUtil.getString(R.string.expert_for_male));
            description.append(" ");
            description.append(expert.getGoalsAsStringForView());
        }

        return description.toString();
    }

    /**
     * Fills one day row. The duration and the customized marker both depend on whether the day has
     * changes and whether the plan was created by the user.
     */
    private void bindTrainingDayRow(final TrainingDay trainingDay, final LinearLayout row) {

        if (trainingDay.getTitle() != null) {
            final TextView exerciseTitle =
                    (TextView) row.findViewById(R.id.trainingday_title);
            exerciseTitle.setText(trainingDay.getTitle().toUpperCase(Locale.getDefault()));
        }

        // Fill the number of the workout in the series
        if (dao.findOriginalPosition(trainingDay) > -1) {
            // The shown number is one-based. Example: original position 4 is passed as 5 to
            // FormatUtil.padTwoDigits.
            final String label =
                    FormatUtil.padTwoDigits(dao.findOriginalPosition(trainingDay) + 1);

            final TextView exerciseNumber =
                    (TextView) row.findViewById(R.id.trainingday_day_number);
            exerciseNumber.setText(label);
        }

        final TrainingDayManager dayDao = new TrainingDayManager();
        // Computed once and used below to decide whether the duration is shown.
        final boolean changes = dayDao.hasChanges(trainingDay);

        // Fill the duration in minutes of the workout
        final TextView trainingDayDuration =
                (TextView) row.findViewById(R.id.trainingday_duration);

        final TextView trainingDayExerciseNumber =
                (TextView) row.findViewById(R.id.trainingday_exercise_number);

        // hide the duration for user-created plans and changed workouts
        if (plan.isCreatedByUser() || changes) {
            // The duration is hidden for user-created plans and for changed days. An unchanged day
            // with a null duration leaves the view as inflated.
            trainingDayDuration.setVisibility(View.GONE);
        } else {
            if (!changes && trainingDay.getDuration() != null) {
                trainingDayDuration.setVisibility(View.VISIBLE);
                // The duration is divided by 60 and rounded up. Example: 125 gives 2.08, shown as
                // 3.
                trainingDayDuration.setText((int) Math.ceil(trainingDay.getDuration() / 60.0)
                        + " " + TranslationUtil.getString(R.string.trainingday_duration));
            }
        }
        // The count is only shown when getExerciseCount is non-null, but the number displayed is
        // getExerciseActualCount.
        if (trainingDay.getExerciseCount() != null) {
            int exCount = trainingDay.getExerciseActualCount();
            final int textRes;
            // Exactly 1 uses the singular string; every other count, 0 included, uses the plural.
            if (exCount == 1) {
                textRes = R.string.exercise;
            } else {
                textRes = R.string.exercises;
            }
            trainingDayExerciseNumber.setText(exCount + " " + contentView.getResources().getString(textRes));
        }

        final TrainingDayManager dao = new TrainingDayManager();

        final ImageView customizedTrainingday =
                (ImageView) row.findViewById(R.id.plans_details_day_list_row_view__customized_image);

        // The customized marker uses the day's own plan to check for user creation, not the plan
        // field.
        if (dao.hasChanges(trainingDay) && !trainingDay.getTrainingPlan().isCreatedByUser()) {
            customizedTrainingday.setVisibility(View.VISIBLE);
        } else {
            customizedTrainingday.setVisibility(View.GONE);
        }
        // The test description ends with whatever findOriginalPosition returns, including values
        // that the numbering check above skips.
        customizedTrainingday.setContentDescription("ui_test__plan_details__workout_row_customized_image_" +
                dao.findOriginalPosition(trainingDay));
    }

}
