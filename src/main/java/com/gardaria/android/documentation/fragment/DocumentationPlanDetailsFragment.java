/*
 * Shows a plan's detail page with its title, description, expert card, customization icons and an
 * HTML explanation. initFragment loads the plan by the "plan_id" that newInstance stores, fills
 * the views through showPlan, sets the screen title and restores the scroll position that onPause
 * saves. Every helper looks up its views in contentView, so they can only run after onCreateView
 * has inflated the layout.
 */
package com.gardaria.android.documentation.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.ui.plandetails.PlanDetailsIcons;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;

public class DocumentationPlanDetailsFragment extends AbstractFragment<LinearLayout> {

	private void showPlan(TrainingPlan plan) {
		setTitle(plan.getTitle());
		setDescription(plan.getDescription());
		showExpert(plan.getExpert(), plan);
		showCustomizationBadge(plan);
		setExplanatoryText(plan.getExplanatoryText());
	}

	private void showCustomizationBadge(TrainingPlan plan) {
		// Icons are bound unless the plan is COMPLETELY_CHANGED or user-created, whereas the
		// overview shows its customized icon for any level other than NO_CHANGES.
		if (!plan.getCustomizationTypeEnum().equals(ChangeLevel.COMPLETELY_CHANGED) && !plan.isCreatedByUser()) {
			PlanDetailsIcons planConfig = new PlanDetailsIcons(contentView, plan);
			planConfig.bindAll();
		}
	}

	private void setDescription(String rawDescription) {
		TextView viewById = (TextView) contentView.findViewById(R.id.docu_plandetails__plan_description);
		// A null description sets an empty text, so nothing shown earlier stays in the view.
		if (rawDescription != null) {
			viewById.setText(rawDescription);
		} else {
			viewById.setText("");
		}
	}

	/**
	 * Shows the plan's explanatory text, or hides its section if there is none.
	 * 
	 * @param planExplanation
	 *            HTML string in some format
	 */
	private void setExplanatoryText(String planExplanation) {
		// Both null and empty text hide the whole explanatory section.
		if (planExplanation != null && !planExplanation.equals("")) {
			// Get webview and fill it with text from selected plan
			WebView webView = (WebView) contentView.findViewById(R.id.docu_plandetails__explanatory_web_view);
			// The relative stylesheet link resolves against the base URL, so main.css is read from
			// the app's css asset folder.
			String styleData = "<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />" + planExplanation;
			webView.loadDataWithBaseURL("file:///android_asset/css/", styleData, "text/html", "UTF-8", null);
			// Remove default background
			webView.setBackgroundColor(0);
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
			// This replaces the fully transparent colour set above with black at an alpha of 1 out
			// of 255.
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			// Set caching settings
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		} else {
			// Only display div if text is available
			LinearLayout viewById = (LinearLayout) contentView.findViewById(R.id.docu_plandetails__explanatory);
			viewById.setVisibility(View.GONE);
		}
	}

	private void setTitle(String title) {
		TextView textView = (TextView) contentView.findViewById(R.id.docu_plandetails__plan_title);
		textView.setText(title);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remember the scroll position
		View scrollView = contentView.findViewById(R.id.docu_plandetails__scrollview);
		saveScrollPosition(scrollView);
	}

	@Override
	protected void initFragment() {
		// Bundle.getInt yields 0 when the key is missing.
		int planId = arguments.getInt("plan_id");
		TrainingPlanRepository planRepository = new TrainingPlanRepository();
		TrainingPlan trainingPlan = planRepository.getById(planId);
		// showPlan reads the plan's fields directly, so the lookup has to find a plan for this id.
		showPlan(trainingPlan);
		viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_documentation_home, true));
		// Restore the saved scroll position
		View scrollView = contentView.findViewById(R.id.docu_plandetails__scrollview);
		// Pairs with saveScrollPosition in onPause, so returning to this screen keeps its place.
		restoreScrollPosition(scrollView);
	}

	@Override
	public void refreshContent() {
		ScreenEvents.logDocumentationPlanInfo();
	}

	public static DocumentationPlanDetailsFragment newInstance(TrainingPlan currentPlan) {
		Bundle frgmtArgs = new Bundle();
		// currentPlan must be non-null here; unlike the overview's factory there is no null
		// branch.
		frgmtArgs.putInt("plan_id", currentPlan.getId());
		DocumentationPlanDetailsFragment fragment = new DocumentationPlanDetailsFragment();
		fragment.setArguments(frgmtArgs);
		return fragment;
	}

	@Override
	public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflateView(R.layout.docu_plandetails, container);
		return contentView;
	}

	/**
	 * Customizes layout to show as expert information from selected training
	 * plan.
	 * 
	 * @param planExpert
	 *            the plan's expert, may be null.
	 * @param trainingPlan
	 *            its customization type decides whether the expert is shown.
	 */
	private void showExpert(Expert planExpert, TrainingPlan trainingPlan) {
		RelativeLayout expertInfoRlayoutContainer = (RelativeLayout) contentView.findViewById(R.id.docu_plandetails__expert);
		// Only show expert infos when available and non customized
		if (planExpert != null && trainingPlan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES)) {
			expertInfoRlayoutContainer.setVisibility(View.VISIBLE);
			expertInfoRlayoutContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// planExpert is read when the card is clicked, so the details screen gets the
					// expert this card was filled with.
					ExpertDetailsFragment fragment = ExpertDetailsFragment.newInstance(planExpert);
					AppContextHolder.getActivity().showFragment(fragment);
				}
			});
			// Show expert name
			TextView expertName = (TextView) contentView.findViewById(R.id.docu_plandetails__expert_name);
			expertName.setVisibility(View.VISIBLE);
			// Upper-cased with the device's default locale.
			expertName.setText(planExpert.getName().toUpperCase(Locale.getDefault()));
			// Show expert goals
			TextView expertGoals = (TextView) contentView.findViewById(R.id.docu_plandetails__expert_description);
			// With no goals text, the description view keeps whatever the layout defines.
			if (planExpert.getGoalsAsStringForView() != null && !planExpert.getGoalsAsStringForView().isEmpty()) {
				StringBuilder goalDesc = new StringBuilder();
				// A null or empty gender falls back to the male label, and the result is that
				// label, a space, then the goals text.
				if (planExpert.getGender() == null || planExpert.getGender().isEmpty()) {
					String forMaleExpert = TranslationUtil.getString(R.string.expert_for_male);
					goalDesc.append(forMaleExpert);
				} else {
					String expertGender = TranslationUtil.getExpertName(planExpert.getGender());
					goalDesc.append(expertGender);
				}
				goalDesc.append(" ").append(planExpert.getGoalsAsStringForView());
				expertGoals.setText(goalDesc.toString());
			}
			// Load expert photo if available
			if (planExpert.getDetailImage() != null) {
				ImageView expertPhoto = (ImageView) contentView.findViewById(R.id.docu_plandetails__expert_photo);
				ImageOptions.Builder builder = new ImageOptions.Builder();
				// Only a height of 220 is requested, and no width is set.
				builder.setHeight(220);
				ImageOptions imageOptions = builder.build();
				ImageLoader.loadImage(expertPhoto, planExpert.getDetailImage(), imageOptions);
			}
		} else {
			expertInfoRlayoutContainer.setVisibility(View.GONE);
		}
	}
}
