/*
 * Shows the summary screen for a training plan whose documentation has ended, then offers further
 * plans to start next. initFragment reloads the plan by the id in the arguments, caches its expert
 * and change level, sets up the toolbar, and then showContent binds the title block and the expert
 * box and starts an asynchronous load of other plans. The loaded plans are split into expert
 * recommendations, of which the first fills the follow-up section, and the rest, which fill the
 * list below. A finished expert photo load triggers a layout pass that sizes the expert box to the
 * screen width. The plan id and scroll position are saved in onPause and read back in
 * initFragment.
 */
package com.gardaria.android.documentation.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.browse.BrowseOverviewFragment;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.CustomStickyScrollView;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.plan.PlanPublishParams;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.WorkoutEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DocumentationPlanFinishedFragment extends AbstractFragment<CustomStickyScrollView> implements View.OnClickListener {

	/**
	 * Loaded in initFragment from the repository; every bind method reads it, so none of them may
	 * run before that load succeeds.
	 */
	private TrainingPlan plan;
	private Expert expert;
	/**
	 * Created in loadFollowUpPlans, cancelled in onPause, and handed to each opened
	 * PlanDetailsFragment together with the chosen plan.
	 */
	private PlanPublishParams planPager;
	private LinearLayout recommendedContainer;
	private View progressContainer;
	private TrainingPlanRepository planRepository;
	/**
	 * Decides whether the real expert or a gender silhouette is shown, whether the follow-up
	 * section appears, and whether the toolbar gets the customized icon.
	 */
	private ChangeLevel customizationType;

	/**
	 * Logs the search click with the current plan before switching to the browse overview.
	 */
	private void openBrowseOverview() {
        WorkoutEvents.clickNewPlanSearch(plan);
        AppContextHolder.getActivity().showFragment(BrowseOverviewFragment.newInstance());
	}

	/**
	 * Order matters only in that loadFollowUpPlans is asynchronous, so the title, expert box and
	 * search button are already visible while the plan list is still loading.
	 */
	private void showContent() {
		//remove error-text
		View noInternetInfoText = contentView.findViewById(R.id.docu_planfinished__no_internet_info_text);
		if(noInternetInfoText!=null)
			noInternetInfoText.setVisibility(View.GONE);

		bindPlanTitle();
		bindExpertBox();
		loadFollowUpPlans(plan);
		showSearchButton();
	}

	/**
	 * Fills the coloured header box: photo, headline chosen by completion percent, and a message
	 * with documented and completed percentages.
	 */
	private void bindExpertBox() {

		//the expert-object, containing data to display on start
		Expert shownExpert;

		TextView nameTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__expertbox_name);

		// The plan's own expert is shown only if the plan was left unchanged, has an expert and
		// was not created by the user; in every other case a nameless placeholder is built.
		if(customizationType.equals(ChangeLevel.NO_CHANGES) && plan.getExpert()!=null && !plan.isCreatedByUser()) {
			shownExpert = plan.getExpert();
			nameTextView.setText(plan.getExpert().getName());
		} else {
			shownExpert = new Expert();
			shownExpert.setFname("");
			shownExpert.setLname("");

			Image image = new Image();

			// Any gender other than MALE, including a null gender, gets the woman silhouette.
			if (plan.getGender() == TargetGender.MALE) {
				image.setResourceId(R.drawable.icon_siluette_man);
			} else {
				image.setResourceId(R.drawable.icon_siluette_woman);
			}

			shownExpert.setDetailImage(image);

			//hide expert-name
			nameTextView.setVisibility(View.GONE);
		}



		if(shownExpert != null && shownExpert.getDetailImage() != null) {
			ImageView photoView = (ImageView) contentView.findViewById(R.id.docu_planfinished__expertbox_photo);

			ImageOptions.Builder options = new ImageOptions.Builder();
			options.setHeight(220);

			// On a successful load the callback runs adjustExpertPhoto, so the box is laid out
			// only once the drawable and its intrinsic size exist; a failed load leaves the photo
			// and textbox as the layout defines them.
			options.setTransformation(new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					adjustExpertPhoto();
				}

				@Override
				public void onError() {
				}
			});

			ImageLoader.loadImage(photoView, shownExpert.getDetailImage(), options.build());
		}

		// The headline is upper-cased with the device locale, so letter rules of that language
		// apply.
		String headline = headlineForProgress(planRepository.getCompletionPercent(plan));
		TextView titleTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__expertbox_title);
		titleTextView.setText(headline.toUpperCase(Locale.getDefault()));

		// Both percentages come from the repository; the completion value is read twice, once for
		// the headline and once for this text.
		String completedPercent = formatProgressText(planRepository.getDocumentedPercent(plan), planRepository.getCompletionPercent(plan));
		TextView messageTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__expertbox_message);
		messageTextView.setText(completedPercent);
	}

	/**
	 * Binds the plan title, the start and end dates, and a count such as 5 documented out of 8
	 * planned days.
	 */
	private void bindPlanTitle() {

		TextView titleTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__plan_title);
		titleTextView.setText(plan.getTitle());

		Long startDate = plan.getStartedDate();
		Long finishedDate = plan.getEndedDate();
		Object[] formatParams = new Object[] {
			DateUtil.formatDateWithWeekday(startDate, false),
			DateUtil.formatDateWithWeekday(finishedDate, false)
		};
		String datesTitle = TranslationUtil.getFormattedString(R.string.title_documentation_finished_dates, formatParams);
		TextView datesTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__plan_title_date);
		datesTextView.setText(datesTitle);

		ArrayList<TrainingDay> trainingDays = plan.getCopiedTrainingDays();
		// Only days the repository counts as edited are counted as documented; the planned count
		// is simply the size of the copied day list.
		int documentedDays = planRepository.countEditedDays(trainingDays);
		int plannedDays = trainingDays.size();

		Object[] formatParams2 = new Object[] {
				documentedDays,
				plannedDays
		};
		String documentedDaysTitle = TranslationUtil.getFormattedString(R.string.title_documentation_finished_workouts, formatParams2);
		TextView daysTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__plan_title_workouts);
		daysTextView.setText(documentedDaysTitle);
	}

	/**
	 * The documented percent is passed as a String and the completed percent as an int, so the
	 * format placeholders in documentation_finished_text must match those types.
	 */
	public String formatProgressText(int documentedPercent, int completedPercent) {
		Object[] formatParams = new Object[] {
			String.valueOf(documentedPercent),
			completedPercent
		};
		return TranslationUtil.getFormattedString(R.string.documentation_finished_text, formatParams);
	}

	/**
	 * Sizes the expert box to the screen width and places the photo and textbox; it returns
	 * without effect if the view hierarchy no longer exists when the image arrives.
	 */
	private void adjustExpertPhoto() {
		//check if contentView is created yet
		if(contentView != null) {
			//nimmt den kompletten farbanteil in der expertbox ein
			final View background = contentView.findViewById(R.id.docu_planfinished__expertbox_background);
			//aeusserer container der expertbox
			final View box = contentView.findViewById(R.id.docu_planfinished__expertbox);
			final ImageView photo = (ImageView) contentView.findViewById(R.id.docu_planfinished__expertbox_photo);
			//container fuer die textbox
			final View textbox = contentView.findViewById(R.id.docu_planfinished__expertbox_textbox);
			ViewTreeObserver observer = photo.getViewTreeObserver();
			// The work waits for the photo's layout pass, because layout params read before it may
			// not reflect the loaded drawable.
			observer.addOnGlobalLayoutListener(new GlobalLayoutListener(photo) {
				@Override
				public void onLayoutReady() {
					ViewGroup.LayoutParams lp = background.getLayoutParams();
					lp.width = DeviceUtil.getScreenWidthPx();
					// With a screen width of 1080 px the background becomes 1080 by 494 px, since
					// 1080 times 0.45833 is 494.99 and the cast truncates.
					lp.height = (int) (lp.width * 0.45833F);
					background.setLayoutParams(lp);

					// setze container auf hoehe des hintergrunds
					LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(box.getLayoutParams());
					// The outer box is given exactly the background's size so nothing below it
					// overlaps the coloured area.
					boxLp.width = lp.width;
                    boxLp.height = lp.height;
					box.setLayoutParams(boxLp);


					// layoutParams auf neues bitmap setzen
					Drawable drawable = photo.getDrawable();
					// Worked example: a 300 by 400 drawable in a 494 px tall box gives a factor of
					// 1.235, so the photo becomes 370 by 494 px.
					int astrolePicW = drawable.getIntrinsicWidth();
					int astrolePicH = drawable.getIntrinsicHeight();
					// the factor scales the photo to the box height
					float scaleFactor = (float) boxLp.height / astrolePicH;

					// halte seitenverhaeltnis des photos
					RelativeLayout.LayoutParams photoLp = new RelativeLayout.LayoutParams(photo.getLayoutParams());
					photoLp.width = (int) (astrolePicW * scaleFactor);
					photoLp.height = (int) (astrolePicH * scaleFactor);

					// Pushes the photo 30 percent of its width past the left edge; for a 370 px
					// photo the margin is minus 111 px.
					photoLp.leftMargin = (int) -(photoLp.width * 0.3f);
					photo.setLayoutParams(photoLp);

					//setze textbox
					RelativeLayout.LayoutParams textboxLp = new RelativeLayout.LayoutParams(textbox.getLayoutParams());
					// The textbox starts where the photo ends, pulled back by 30 dp; in the
					// example that is minus 111 plus 370, so 259 px minus 30 dp in pixels.
					textboxLp.leftMargin = photoLp.leftMargin + photoLp.width - DeviceUtil.dpToPixelsBoxed(30);
					textbox.setLayoutParams(textboxLp);

					// Photo and textbox are only revealed after their final sizes are set, which
					// avoids showing them at the wrong size first.
					photo.setVisibility(View.VISIBLE);
					textbox.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void openExpertDetails() {
		AppContextHolder.getActivity().showFragment(ExpertDetailsFragment.newInstance(expert));
	}

	/**
	 * Stores the plan id back into the arguments, saves the scroll offset and cancels any page
	 * load still running, so a recreated fragment can reload the same plan and return to the same
	 * position.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if(plan!=null && arguments!=null) {
			arguments.putInt("plan_id", plan.getId());
		}

		View rootView = contentView.findViewById(R.id.docu_planfinished__scrollview);
		saveScrollPosition(rootView);
		PagedList pager = planPager;
		if (pager != null) {
			pager.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the search button and the expert box; any other view id is ignored.
		if (v.getId() == R.id.docu_planfinished__search_plan_button) {
			openBrowseOverview();
		} else if (v.getId() == R.id.docu_planfinished__expertbox) {
			openExpertDetails();
		}
	}

	@Override
	protected void initFragment() {
		LoadingDialogManager.hideLoading();
		
		// The id comes from newInstance or from onPause; if no plan exists for it, the repository
		// returns null and the screen is left unbound.
		int planId = arguments.getInt("plan_id");
		planRepository = new TrainingPlanRepository();
		plan = planRepository.getById(planId);

		if (plan != null) {

			// expert and customizationType must be set here, before setupToolbar and showContent,
			// because both of them read these fields.
			this.expert = plan.getExpert();
			this.customizationType = plan.getCustomizationTypeEnum();
			// Logs the finished plan with its completion percent each time the fragment is
			// initialized.
			WorkoutEvents.planFinished(plan, planRepository.getCompletionPercent(plan));

			setupToolbar();

			showContent();

			// The scroll offset is restored only after content is bound, so the target position
			// exists in the laid-out content.
			View rootView = contentView.findViewById(R.id.docu_planfinished__scrollview);
			restoreScrollPosition(rootView);
		}
	}

	@Override
	public void refreshContent() {
        // Refreshing only logs the screen event; no view is rebound here.
        ScreenEvents.logDocumentationPlanEnded();
	}

	/**
	 * Shows both the button's container and the button itself, and makes this fragment the
	 * button's click handler.
	 */
	public void showSearchButton() {
		View container = contentView.findViewById(R.id.docu_planfinished__search_plan_button_container);
		container.setVisibility(View.VISIBLE);

		Button searchPlanButton = (Button) contentView.findViewById(R.id.docu_planfinished__search_plan_button);
		searchPlanButton.setVisibility(View.VISIBLE);
		searchPlanButton.setOnClickListener(this);
	}

	/**
	 * Sets the toolbar title and turns the filter confirm button into the action that ends the
	 * plan.
	 */
	public void setupToolbar() {

		// The plan is captured in a final local so the button ends and opens the plan that was
		// current at setup.
		final TrainingPlan current = plan;

		String title = TranslationUtil.getStringMaybeUpper(R.string.title_documentation_finished, true);
		viewController.setTitle(title);

		viewController.getFilterConfirmButton().setVisibility(View.VISIBLE);
		viewController.getFilterConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Ends the plan with false as the second argument and then opens the documentation
                // overview for the same plan object.
                planRepository.endPlan(current, false);
				AppContextHolder.getActivity().showFragment(DocumentationOverviewFragment.newInstance(current));
			}
		});

		// The customized icon appears only for plans that were changed and were not created by the
		// user.
		if(!customizationType.equals(ChangeLevel.NO_CHANGES) && !current.isCreatedByUser())
			viewController.setTitleIcon(R.drawable.icon_cutomized_small);
	}

	/**
	 * Only the plan id goes into the arguments; the full plan is read again from the repository in
	 * initFragment.
	 */
	public static Fragment newInstance(TrainingPlan plan) {
		Bundle arguments = new Bundle();
		arguments.putInt("plan_id", plan.getId());
		Fragment f = new DocumentationPlanFinishedFragment();
		f.setArguments(arguments);
		return f;
	}

	/**
	 * Maps a percent to one of six headlines by upper bound: 10 gives the 0 to 10 text, 25 the 11
	 * to 25 text, 26 the 26 to 50 text, and 99 the 76 to 99 text.
	 */
	public String headlineForProgress(int i) {
		// Negative values also fall into this first branch.
		if (i < 11) {
			return TranslationUtil.getString(R.string.documentation_finished_0_10_headline);
		} else if (i < 26) {
			return TranslationUtil.getString(R.string.documentation_finished_11_25_headline);
		} else if (i < 51) {
			return TranslationUtil.getString(R.string.documentation_finished_26_50_headline);
		} else if (i < 76) {
			return TranslationUtil.getString(R.string.documentation_finished_51_75_headline);
		} else if (i < 100) {
			return TranslationUtil.getString(R.string.documentation_finished_76_99_headline);
		} else if (i == 100) {
			return TranslationUtil.getString(R.string.documentation_finished_100_headline);
		}
		// Any value above 100 gets an empty headline.
		return "";
	}

	@Override
	public CustomStickyScrollView onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		// The inflated view is kept in contentView, which every bind method and both load
		// callbacks look up views in.
		super.onCreateView(inflater, container, savedInstanceState);

		contentView = inflateView(R.layout.docu_planfinished, container);

		findListView();

		// Both containers are cached here, so onCreateView must have run before loadFollowUpPlans
		// or showMorePlans.
		recommendedContainer = (LinearLayout) contentView.findViewById(R.id.docu_planfinished__recommended_plan_insertpoint);
		progressContainer = contentView.findViewById(R.id.docu_planfinished__listProgressContainer);

		return contentView;
	}

	@Override
	public void onBackPressed() {
		// Discards the position saved in onPause, so initFragment has no saved offset from this
		// visit to restore.
		clearScrollPosition();
	}

	/**
	 * Starts the request for other plans, shows the progress container, and wires done, fail and
	 * always callbacks that update the screen when the request completes.
	 */
	public void loadFollowUpPlans(final TrainingPlan plan) {

		progressContainer.setVisibility(View.VISIBLE);

		// The new pager replaces any previous one, so onPause cancels only the most recent
		// request.
		this.planPager = new PlanPublishParams(plan);
		this.planPager.setPageSize(-1);

		org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> task = planPager.getPage(0);
		task.done(new org.jdeferred.DoneCallback<ArrayList<TrainingPlan>>() {

			@Override
			public void onDone(ArrayList<TrainingPlan> result) {

				ArrayList<TrainingPlan> morePlans = new ArrayList<TrainingPlan>();
				ArrayList<TrainingPlan> followupPlans = new ArrayList<TrainingPlan>();

				// Expert recommendations go to the follow-up section and everything else to the
				// list; the input order is kept in both lists.
				for (TrainingPlan plan : result) {
					if (plan.isExpertRecommendation()) {
						followupPlans.add(plan);
					} else {
						morePlans.add(plan);
					}
				}

				//show screen (internet error disabled)
				CustomStickyScrollView rootView = contentView;

				// A successful load hides the offline notice and its spacer, which a previous
				// failure may have shown.
				View noInternetInfoText = rootView.findViewById(R.id.docu_planfinished__no_internet_info_text);
				noInternetInfoText.setVisibility(View.GONE);

				View noInternetInfoSpacer = rootView.findViewById(R.id.docu_planfinished__no_internet_info_spacer);
				noInternetInfoSpacer.setVisibility(View.GONE);

				showFollowUpPlan(followupPlans);
				// The full result is passed along so showMorePlans can tell whether any
				// recommendation was split off.
				showMorePlans(morePlans, result);


			}
		});

		// On failure only the offline notice and spacer appear; both plan sections stay as they
		// were.
		task.fail(new org.jdeferred.FailCallback<Message>() {
			@Override
			public void onFail(Message errorResult) {
				//show screen, no internet connection
				CustomStickyScrollView rootView = contentView;

				View noInternetInfoText = rootView.findViewById(R.id.docu_planfinished__no_internet_info_text);
				noInternetInfoText.setVisibility(View.VISIBLE);

				View noInternetInfoSpacer = rootView.findViewById(R.id.docu_planfinished__no_internet_info_spacer);
				noInternetInfoSpacer.setVisibility(View.VISIBLE);
			}
		});

		// Runs on success and on failure alike, so the progress container is hidden in both cases.
		task.always(new org.jdeferred.AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
			@Override
			public void onAlways(org.jdeferred.Promise.State state, ArrayList<TrainingPlan> result, Message err) {
				progressContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows at most one follow-up plan, the first expert recommendation, under a header with the
	 * expert's first name.
	 */
	public void showFollowUpPlan(ArrayList<TrainingPlan> followupPlans) {
		if(contentView != null) {
			// The section is hidden when there is no recommendation, the plan was changed or
			// user-created, or the plan has no expert.
			if(followupPlans.size() == 0 || !customizationType.equals(ChangeLevel.NO_CHANGES) || plan.isCreatedByUser() || expert == null) {

				// hide follow-up plan-header
				CustomStickyScrollView rootView = contentView;
				View headerContainer = rootView.findViewById(R.id.docu_planfinished__followup_plan_headercontainer);
				headerContainer.setVisibility(View.GONE);

				LinearLayout container = (LinearLayout) contentView.findViewById(R.id.docu_planfinished__followup_plan_insertpoint);
				container.setVisibility(View.GONE);

				return;
			}

			CustomFontTextView headerText = (CustomFontTextView) contentView.findViewById(R.id.docu_planfinished__followup_plan_text);

			//show follow-up plan-header
			CustomStickyScrollView rootView = contentView;
			View headerContainer = rootView.findViewById(R.id.docu_planfinished__followup_plan_headercontainer);
			headerContainer.setVisibility(View.VISIBLE);

			//set expert-name and headline
			String headlineText = expert.getFname().toUpperCase(Locale.getDefault()) + " " + TranslationUtil.getStringMaybeUpper(R.string.recommend_loox_followup_plan, true);
			// The expert's first name is upper-cased with the device locale and followed by the
			// follow-up text.
			headerText.setText(headlineText);

			LinearLayout container = (LinearLayout) contentView.findViewById(R.id.docu_planfinished__followup_plan_insertpoint);
			// Clearing first keeps repeated loads from stacking rows.
			container.removeAllViews();

			container.setVisibility(View.VISIBLE);

			// The row is inflated against the container but added manually below, after it has
			// been bound.
			LinearLayout row = inflateViewAs(R.layout.plans_list_row_view, container, LinearLayout.class);
			final TrainingPlan followupPlan = followupPlans.get(0);
			bindPlanRow(followupPlan, row);
			// Opening the details passes the shared pager along with the chosen plan.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment f = PlanDetailsFragment.newInstance(planPager, followupPlan);
					AppContextHolder.getActivity().showFragment(f);
				}
			});

			row.setClickable(true);
			container.addView(row);

            //Add spacer
            container.addView(inflateViewAs(R.layout.docu_list_spacer, container, View.class));
		}
	}

	/**
	 * Fills the list of other plans, trimmed to four entries whenever at least one recommendation
	 * was split off.
	 */
	public void showMorePlans(ArrayList<TrainingPlan> morePlans, ArrayList<TrainingPlan> allPlans) {
		//remove children
		recommendedContainer.removeAllViews();

		// The container is emptied before this check, so even an early return leaves no old rows.
		if(contentView == null || contentView.findViewById(R.id.docu_planfinished__more_followup_plan_text) == null)
			return;

		// Missing lists hide the section and report an exception naming which list was null, for
		// example both gives recommendedPlans, allPlans.
		if(morePlans == null || allPlans == null) {
			recommendedContainer.setVisibility(View.GONE);

			String missingData = "";
			if(morePlans == null)
				missingData += "recommendedPlans";
			if(allPlans == null) {
				if(missingData.length() > 0)
					missingData += ", ";
				missingData += "allPlans";
			}

			Exception e = new Exception("Unable to display recommended list due to missing data (" + missingData + ")");
            TrackingLogger.reportException(e);

			return;
		}

		// if more plans than first-view-plans, remove extra-plans
		if(morePlans.size() < allPlans.size()) {
			// Example: seven results with one recommendation leave six other plans; removing index
			// 4 twice keeps four. With no recommendation the sizes are equal and every plan is
			// listed.
			int dividerVariable = 4;
			while(morePlans.size() > dividerVariable) {
				morePlans.remove(dividerVariable);
			}
		}

		// show plans
		CustomStickyScrollView rootView = contentView;
		View moreHeaderContainer = rootView.findViewById(R.id.docu_planfinished__more_followup_plan_headercontainer);
		moreHeaderContainer.setVisibility(View.VISIBLE);

		// User-created plans replace the header text with the generic more-plans string; others
		// keep the layout's text.
		if(plan.isCreatedByUser()) {
			TextView plansTextView = (TextView) contentView.findViewById(R.id.docu_planfinished__more_followup_plan_text);
			String plansText = TranslationUtil.getStringMaybeUpper(R.string.more_plans, true);
			plansTextView.setText(plansText);
		}

		recommendedContainer.setVisibility(View.VISIBLE);
		// Each plan gets a bound row with its own click handler, followed by a spacer view.
		for (int i = 0; i < morePlans.size(); i++) {

			LinearLayout row = inflateViewAs(R.layout.plans_list_row_view, recommendedContainer, LinearLayout.class);
			bindPlanRow(morePlans.get(i), row);

			// The plan is copied into a final local so each row's click handler opens its own
			// plan.
			final TrainingPlan rowPlan = morePlans.get(i);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment f = PlanDetailsFragment.newInstance(planPager, rowPlan);
					AppContextHolder.getActivity().showFragment(f);

				}
			});

			row.setClickable(true);
			recommendedContainer.addView(row);

			//Add spacer
			View spacer = inflateViewAs(R.layout.docu_list_spacer, recommendedContainer, View.class);
			recommendedContainer.addView(spacer);
		}
	}

	/**
	 * Binds one list row: title, expert line, a secondary info line, preview image and the two
	 * markers.
	 */
	private void bindPlanRow(TrainingPlan plan, LinearLayout rootView) {
		TextView titleTextView = (TextView) rootView.findViewById(R.id.plans_list_row_view__exercise_name);
		TextView expertTextView = (TextView) rootView.findViewById(R.id.plans_list_row_view__expert_name);
		TextView planDataTextView = (TextView) rootView.findViewById(R.id.plans_list_row_view__infoText);
		ImageView preview = (ImageView) rootView.findViewById(R.id.plans_list_row_view__plan_preview_image);
		ImageView favoriteIndicator = (ImageView) rootView.findViewById(R.id.plans_list_row_view__favorite);
		ImageView premiumIndicator = (ImageView) rootView.findViewById(R.id.plan_list_row_image__premium_icon);

		if (plan.getTitle() != null) {

			String titleString = plan.getTitle().toUpperCase(Locale.getDefault());
			titleTextView.setText(titleString);
		}


		// Rows for plans without an expert hide the expert line entirely.
		if(plan.getExpert()!=null) {
			expertTextView.setVisibility(View.VISIBLE);
			String expertName = TranslationUtil.getString(R.string.from) + " " + plan.getExpert().getName();
			expertTextView.setText(expertName);
		} else {
			expertTextView.setVisibility(View.GONE);
		}

		// Frequency, duration and plan type are joined with a bar separator, which is added only
		// when text is already present; with no frequency, a duration of 8 and a type, the line
		// starts with 8 and the weeks text, followed by a bar and the type name.
		String secondaryInfo = "";

		//frequency
		if (plan.getFrequency() != null) {
			secondaryInfo += TranslationUtil.getString(plan.getFrequency().getNameRes());
		}

		//duration
		if (plan.getRecommendedDuration() != -1) {
			// A duration of -1 skips this part.
			if(!secondaryInfo.isEmpty()) {
				secondaryInfo += " | ";
			}
			secondaryInfo += plan.getRecommendedDuration() + " " + TranslationUtil.getString(R.string.weeks);
		}

		//plan-Type
		if (plan.getPlanType() != null) {
			if(!secondaryInfo.isEmpty()) {
				secondaryInfo += " | ";
			}
			secondaryInfo += TranslationUtil.getString(plan.getPlanType().getNameRes());
		}

		planDataTextView.setText(secondaryInfo);

		// Without a preview image the image view is left as inflated.
		if (plan.getPreviewImage() != null) {

			ImageOptions.Builder options = new ImageOptions.Builder();
			options.setPadding(R.drawable.defaultbild_liste);
			options.setHeight(100);

			ImageLoader.loadImage(preview, plan.getPreviewImage(), options.build());

		}

		// A fresh repository is created for each row just for the favourite check.
		TrainingPlanRepository repository = new TrainingPlanRepository();
		// The favourite marker needs a favourite copy and a logged-in user. The premium marker below
		// needs a premium plan and a logged-out user.
		if (repository.hasFavoriteCopy(plan) && AppContextHolder.getActivity().isLoggedIn()) {
			// The markers are set to visible or gone explicitly in both branches, so a row never
			// keeps a state from earlier binding.
			favoriteIndicator.setVisibility(View.VISIBLE);
		} else {
			favoriteIndicator.setVisibility(View.GONE);
		}

		//show premium-flag, if plan is premium and user not logged in
		if(plan.isPremium() && !AppContextHolder.getActivity().isLoggedIn()) {
			premiumIndicator.setVisibility(View.VISIBLE);
		} else {
			premiumIndicator.setVisibility(View.GONE);
		}
	}
}
