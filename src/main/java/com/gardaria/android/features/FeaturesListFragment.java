/*
 * Builds a fixed list of app feature entries in code and shows each as a tappable row with a title
 * and subtitle. Tapping a row opens FeaturesGalleryFragment for that entry. buildEntries creates
 * four FeaturesEntry objects, each with a title and subtitle string resource and an ordered list
 * of image strings. initFragment runs after onCreateView has inflated the filling-page layout; it
 * clears the container, inflates one row per entry and adds a divider after each.
 */
package com.gardaria.android.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.features.model.FeaturesEntry;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature overview page.
 */
public class FeaturesListFragment extends AbstractFragment<LinearLayout> {

	/**
	 * The order here sets both the row order on the page and, within each entry, the gallery
	 * order. Image strings must follow the rule FeaturesGalleryFragment reads: either a path
	 * containing ".jpg", relative to its remote folder, or else the decimal drawable id.
	 */
	private List<FeaturesEntry> buildEntries() {
		List<FeaturesEntry> list = new ArrayList<FeaturesEntry>();

		// add plus feature
		FeaturesEntry entry = new FeaturesEntry(R.string.features_loox_plus_title, R.string.features_loox_plus_subtitle);
		entry.addImageUrl("myplan/bg_customize_workout.jpg");
		entry.addImageUrl("planarchive/bg_plan_favourite.jpg");
		entry.addImageUrl("traininganalysis/bg_tracking_exercise_performance.jpg");
		entry.addImageUrl("traininganalysis/bg_tracking_training_analysis.jpg");
		entry.addImageUrl("bodyanalysis/bg_enter_you_weight.jpg");
		entry.addImageUrl("bodyanalysis/bg_enter_you_body_data.jpg");
		list.add(entry);

		// add training plan feature
		entry = new FeaturesEntry(R.string.features_trainingplan_title, R.string.features_trainingplan_subtitle);
		// Drawable ids are stored as text via Integer.toString so they can share one list with
		// paths. The gallery parses them back with Integer.parseInt and tells them apart by the
		// missing ".jpg".
		entry.addImageUrl(Integer.toString(R.drawable.onboarding_plan_create));
		entry.addImageUrl("planarchive/bg_create_plan_add_workouts.jpg");
		entry.addImageUrl(Integer.toString(R.drawable.onboarding_plan_find));
		entry.addImageUrl("myplan/bg_workout_summary.jpg");
		list.add(entry);

		// add browse feature
		entry = new FeaturesEntry(R.string.features_browse_title, R.string.features_browse_subtitle);
		entry.addImageUrl("startpage/bg_forage_for_a_plan.jpg");
		entry.addImageUrl("startpage/bg_search_for_a_plan.jpg");
		entry.addImageUrl(Integer.toString(R.drawable.onboarding_loox_news));
		list.add(entry);

		// add settings feature
		entry = new FeaturesEntry(R.string.features_settings_title, R.string.features_settings_subtitle);
		entry.addImageUrl("settings/bg_individualize_settings.jpg");
		list.add(entry);
		
		return list;
	}

	public static FeaturesListFragment newInstance() {
		return new FeaturesListFragment();
	}

	@Override
	protected void initFragment() {
		LoadingDialogManager.hideLoading();
		ImageBusiness imageBusiness = new ImageBusiness();
		viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.features_title, true));

		LinearLayout fillingLayout = contentView;
		// Only the item container is used, so the layout's top area is hidden.
		fillingLayout.findViewById(R.id.filling_page__toparea).setVisibility(
				View.GONE);
		ViewGroup container = (ViewGroup) contentView
				.findViewById(R.id.filling_page__itemcontainer);
		// Clearing first stops a repeated initFragment call from duplicating rows.
		container.removeAllViews();
		// A fresh entry list is built on every call, so each row's click captures its own new
		// entry object.
		List<FeaturesEntry> entries = buildEntries();

		for (int i = 0; i < entries.size(); i++) {
			final FeaturesEntry entry = entries.get(i);
			LinearLayout area = inflateViewAs(R.layout.filling_page__item,
					contentView, LinearLayout.class);

			TextView titleView = (TextView) area.findViewById(R.id.filling_page__item__title);
			// The title is upper-cased and gets the brand-word repair, while the subtitle keeps
			// its case because of the false flag.
			titleView.setText(TranslationUtil.getStringMaybeUpper(entry.getTitleIdentifier(), true).replace("ACMEPLUS", "ACMEplus"));
			TextView descriptionView = (TextView) area.findViewById(R.id.filling_page__item__description);
			descriptionView.setText(TranslationUtil.getStringMaybeUpper(entry.getSubTitleIdentifier(), false));
			// The description is made visible explicitly, since the row layout may not show it by
			// default.
			descriptionView.setVisibility(View.VISIBLE);

			// Height 0 with weight 1 makes the rows share the parent's space equally when the
			// container is a LinearLayout. For example, four rows each take a quarter of what the
			// dividers leave.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
			area.setLayoutParams(params);

			container.addView(area);
			
			// Each lambda captures its own final entry, so a tap opens the gallery for that row
			// and not for the last row built.
			area.setOnClickListener(v -> AppContextHolder.getActivity().showFragment(FeaturesGalleryFragment.newInstance(entry)));

			if (i < entries.size()) {
				container.addView(new DividerView(contentView, 0, 0)
						.getView());
			}

		}
	}

	@Override
	public void refreshContent() {
		// Logs the help-overview screen event each time the content is refreshed.
		ScreenEvents.logHelpOverview();
	}

	@Override
	public LinearLayout onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflateView(R.layout.filling_page, container);
		return contentView;
	}
}
