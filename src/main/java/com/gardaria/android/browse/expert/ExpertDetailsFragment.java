/*
 * Shows one expert's profile: a title header, name, description, info rows, images, a gallery and
 * the list of that expert's training plans. The user can also page through a collection of experts
 * with the title-bar previous and next buttons. A static factory stores either a local expert id
 * or an API id, or else a collection with a position and an optional goal, in the arguments
 * bundle. initFragment reads those keys and either finds the expert locally or loads it
 * asynchronously through loadExpert. Once an expert is known, refreshViews binds every section and
 * starts the plan request. Paging changes index and runs loadExpert again, and onPause writes
 * index, collection and goal back into the arguments so that a rebuilt fragment resumes at the
 * last expert shown.
 */
package com.gardaria.android.browse.expert;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DynamicScreenEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExpertBusiness;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.FullscreenGalleryActivity;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.CustomTypefaceSpan;
import com.gardaria.android.core.view.gallery.GalleryItem;
import com.gardaria.android.core.view.gallery.GalleryOptions;
import com.gardaria.android.core.view.gallery.GalleryView;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.loaders.ExpertLoader;
import com.gardaria.android.plan.ExpertCollection;
import com.gardaria.android.plan.PlanFilterParams;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.f.font.FontCache;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ExpertDetailsFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

	/**
	 * Bundle keys shared by the factories, initFragment and onPause().
	 */
	private static String KEY_POSITION = "position";
	private static String KEY_COLLECTION = "collection";
	private static String KEY_GOAL = "goal";
	/**
	 * Only the single-expert factory sets these two keys, and it sets just one of them: the local
	 * id when the expert has one, otherwise the API id.
	 */
	private static String KEY_EXPERT_ID = "expert_id";
	private static String KEY_EXPERT_API_ID = "expert_api_id";
	/**
	 * Stays null until the local lookup or an async load gives it a value; every bind method
	 * dereferences it, so refreshViews may only run after it is set.
	 */
	private Expert expert = null;
	/**
	 * Null when the fragment was built from a single expert; then loadExpert fetches by API id and
	 * bindHeader hides the paging buttons.
	 */
	private ExpertCollection collection = null;
	/**
	 * Created by loadPlans and kept so that onPause can cancel it and plan rows can pass it to
	 * PlanDetailsFragment.
	 */
	private PlanFilterParams planCollection = null;
	/**
	 * Position of the shown expert in collection; the previous and next handlers wrap it around at
	 * both ends.
	 */
	private int index;

	private ExpertLoader expertLoader;
	private TrainingGoal selectedGoal = null;
	/**
	 * Bundle.getInt gives 0 for a missing key, so this keeps -1 only until initFragment overwrites
	 * it.
	 */
	private int gotoExpertApiId = -1;

	@Override
	protected void initFragment() {
		expertLoader = new ExpertLoader(0);

		viewController.getPreviousButton().setOnClickListener(this);
		viewController.getNextButton().setOnClickListener(this);

		ExpertBusiness expertBusiness = new ExpertBusiness();
		// A fragment made by a collection factory stores no expert id, so getInt yields 0 here,
		// and the lookup result decides which branch runs below.
		expert = expertBusiness.getById(arguments.getInt(KEY_EXPERT_ID));
		gotoExpertApiId = arguments.getInt(KEY_EXPERT_API_ID);
		// After a pause these values describe the last expert shown, because onPause writes them
		// back into the same bundle.
		collection = arguments.getParcelable(KEY_COLLECTION);
		index = arguments.getInt(KEY_POSITION);
		selectedGoal = (TrainingGoal) arguments.getSerializable(KEY_GOAL);

		// Without a locally stored expert it is loaded by its API id or from the collection
		if (expert == null) {
			loadExpert();
		} else {
			refreshViews();
		}
	}

	@Override
	public void refreshContent() {
		ScreenEvents.logExpertDetails();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the current paging state into the arguments, so that a recreated fragment goes
		// through initFragment and loadExpert again at this position rather than at the starting
		// one.
		arguments.putInt(KEY_POSITION, index);
		arguments.putParcelable(KEY_COLLECTION, collection);
		arguments.putSerializable(KEY_GOAL, selectedGoal);
		// Either collection may still be null if it was never created, hence the checks before
		// cancelling pending work.
		if (collection != null) {
			collection.cancel();
		}
		if (planCollection != null) {
			planCollection.cancel();
		}

		// Stores the scroll offset of the details view; onBackPressed clears it so that leaving
		// the screen does not restore a stale position.
		saveScrollPosition(contentView.findViewById(R.id.expert_details_view));
	}

	@Override
	public void onBackPressed() {
		clearScrollPosition();
	}

	@Override
	public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// contentView must be assigned here, because initFragment, loadExpert and all bind methods
		// find their views through it.
		contentView = inflateView(R.layout.expert_details_view, container);
		return contentView;
	}

	public static ExpertDetailsFragment newInstance(ExpertCollection collection, Expert e) {
		// Passes no goal, so bindHeader takes the branch that shows the expert title with a
		// counter.
		return newInstance(collection, e, null);
	}

	public static ExpertDetailsFragment newInstance(ExpertCollection collection, Expert e, TrainingGoal goal) {
		Bundle b = new Bundle();
		// bindHeader shows the counter and paging buttons only when this index is not negative and
		// the collection holds more than one expert.
		int index = collection.indexOfItem(e);
		b.putInt(KEY_POSITION, index);
		b.putParcelable(KEY_COLLECTION, collection);
		b.putSerializable(KEY_GOAL, goal);
		ExpertDetailsFragment txdf = new ExpertDetailsFragment();
		txdf.setArguments(b);
		return txdf;
	}

	public static ExpertDetailsFragment newInstance(com.gardaria.android.core.model.Expert e) {
		Bundle b = new Bundle();
		// A positive id means the expert is stored locally and initFragment can look it up
		// directly; otherwise the API id is stored and the expert is fetched through ExpertLoader.
		if (e.getId() > 0) {
			b.putInt(KEY_EXPERT_ID, e.getId());
		} else {
			b.putInt(KEY_EXPERT_API_ID, e.getApiId());
		}
		ExpertDetailsFragment txdf = new ExpertDetailsFragment();
		txdf.setArguments(b);
		return txdf;
	}

	/**
	 * Called after every successful load, including each paging step, so the bind methods that add
	 * child views clear their containers first; loadPlans comes last because its request is keyed
	 * on the current expert.
	 */
	private void refreshViews() {
		bindHeader();
		bindTitle();
		bindDescription();
		bindExpertFor();
		bindMethods();
		bindDetailImage();
		bindGallery();
		loadPlans();
		DynamicScreenEvents.expertDetails(expert);
	}

	/**
	 * Hides the content and shows the loading dialog until the promise settles. With no collection
	 * the expert is fetched by API id; otherwise the item at index is taken from the collection.
	 * On success the expert is replaced and all views are rebound; on failure the message goes to
	 * the network status handler. In both cases the always callback shows the content again and
	 * hides the dialog.
	 */
	private void loadExpert() {
		contentView.setVisibility(View.GONE);
		LoadingDialogManager.showLoadingOnMain();
		org.jdeferred.Promise<Expert, Message, Double> loadExpert;
		if (collection == null) {
			loadExpert = expertLoader.fetchPage(gotoExpertApiId);
		} else {
			loadExpert = collection.getItemAsync(index);
		}
		loadExpert.done(new org.jdeferred.DoneCallback<Expert>() {
			@Override
			public void onDone(Expert success) {
				expert = success;
				refreshViews();
			}
		});
		loadExpert.fail(new org.jdeferred.FailCallback<Message>() {
			@Override
			public void onFail(Message n) {
				NetworkStatusHandler.getInstance().handleStatusMessage(n);
			}
		});

		loadExpert.always(new org.jdeferred.AlwaysCallback<Expert, Message>() {
			public void onAlways(org.jdeferred.Promise.State state, Expert productList, Message messageResult) {
				contentView.setVisibility(View.VISIBLE);
				LoadingDialogManager.hideLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the two title-bar buttons are registered with this listener in initFragment.
		switch (v.getId()) {
		case R.id.global_titlebar__previous_button:
			showPreviousExpert();
			break;

		case R.id.global_titlebar__next_button:
			showNextExpert();

			break;

		default:
			break;
		}
	}

	/**
	 * Wraps from the last to the first expert: with a total count of 5, index 4 becomes 0.
	 * collection must be non-null here; the buttons are only made visible when a collection with
	 * more than one expert exists.
	 */
	private void showNextExpert() {
		if (index + 1 < collection.getTotalCount()) {
			index = index + 1;
		} else {
			index = 0;
		}

		loadExpert();
		scrollToTop();
	}

	/**
	 * Wraps from the first to the last expert: with a total count of 5, index 0 becomes 4.
	 */
	private void showPreviousExpert() {
		if (index > 0) {
			index = index - 1;
		} else {
			index = collection.getTotalCount() - 1;
		}

		loadExpert();
		scrollToTop();
	}

	private void scrollToTop() {
		final ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.expert_details_view);
		// Posting defers the scroll until the view has processed its pending layout, so it applies
		// to the newly bound content; fullScroll and scrollTo(0, 0) both move to the top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null) {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
					scrollView.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Builds the title-bar text and the paging button visibility. With a goal, a total of 7 and
	 * index 2, the text is the uppercased goal label, a line break, then "3/7". Without a goal the
	 * result is the expert title, a space, then "3/7". With one expert or no collection, the
	 * buttons are hidden. The gender label is then used as the title without a goal, but with a
	 * goal only when the goal label translates to an empty string.
	 */
	private void bindHeader() {
		String gender = "";
		String info = "";
		String text = "";
		if (selectedGoal != null) {
			text = TranslationUtil.getString(selectedGoal.getLabelRes());
			// The newline puts the counter on a second line below the goal label; an empty label
			// stays empty, so no leading newline is added.
			text = (text.length() > 0) ? text.toUpperCase(Locale.getDefault()) + "\n" : text;
			// collection is dereferenced without a null check; the goal is only stored by the
			// collection factory, so a collection is expected to be present in this branch.
			if (collection.getTotalCount() > 1 && index >= 0) {
				info = (index + 1) + "/" + collection.getTotalCount();
				viewController.getPreviousButton().setVisibility(View.VISIBLE);
				viewController.getNextButton().setVisibility(View.VISIBLE);
			} else {
				gender = genderLabel(expert.getGender());
				viewController.getPreviousButton().setVisibility(View.GONE);
				viewController.getNextButton().setVisibility(View.GONE);
			}

			if (info.length() > 0) {
				text += info;
			}

			if (info.length() == 0 && text.length() == 0) {
				text += gender;
			}

		} else {
			if (collection != null && (collection.getTotalCount() > 1 && index >= 0)) {
				text = TranslationUtil.getStringMaybeUpper(R.string.title_expert, true) + " ";
				info = (index + 1) + "/" + collection.getTotalCount();
				viewController.getPreviousButton().setVisibility(View.VISIBLE);
				viewController.getNextButton().setVisibility(View.VISIBLE);

			} else {
				gender = genderLabel(expert.getGender());
				text = "";
				viewController.getPreviousButton().setVisibility(View.GONE);
				viewController.getNextButton().setVisibility(View.GONE);
			}

			if (info.length() > 0) {
				text += info;
			}

			if (info.length() == 0) {
				text += gender;

			}
		}

		viewController.setTitle(text);
	}

	/**
	 * Only "f" selects the female label; any other value, including null, gives the male label.
	 */
	private String genderLabel(String gender) {
		return TranslationUtil.getStringMaybeUpper("f".equals(gender) ? R.string.expert_female
				: R.string.expert_male, true);
	}

	private void bindTitle() {
		TextView titleView = (TextView) contentView.findViewById(R.id.expert_details_view_plan_details_title);
		titleView.setText(expert.getName().toUpperCase(Locale.getDefault()));
	}

	/**
	 * Descriptions over 250 characters are shortened. The first 180 characters are taken and cut
	 * back to the last space in them; if there is no space, all 180 are kept. For example, with
	 * the last space at 172 the visible text is the first 172 characters. The trimmed text is
	 * followed by "..." and the show-more label, and tapping the text replaces it with the full
	 * description. Descriptions of 181 to 250 characters are shown whole.
	 */
	private void bindDescription() {
		final String description = expert.getDescription();

		final TextView txtDescription = (TextView) contentView
				.findViewById(R.id.expert_details_view_plan_details_description);

		if (description != null) {
			if (description.length() > 250) {
				String visible = description.substring(0, 180);
				int cutOffIndex = visible.lastIndexOf(" ");
				visible = (cutOffIndex >= 0) ? description.substring(0, cutOffIndex) : visible;

				SpannableStringBuilder ssb = new SpannableStringBuilder(visible);
				String readMore = " " + getString(R.string.expert_description_show_more) + "  ";
				ssb.append("...").append(readMore);

				ForegroundColorSpan boldClickBlue = new ForegroundColorSpan(
						getResources().getColor(R.color.loox_blue));
				CustomTypefaceSpan gesta = new CustomTypefaceSpan(
						"bold", FontCache.getTypeface("fonts/Gesta-Bold.otf",
								getActivity().getApplicationContext()));
				// Both spans start at ssb.length() - readMore.length(), so only the show-more
				// label is coloured and set in bold; the "..." before it keeps the plain style.
				ssb.setSpan(boldClickBlue, ssb.length() - readMore.length(),
						ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(gesta, ssb.length() - readMore.length(),
						ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				txtDescription.setText(ssb);
				// The listener stays attached after the first tap, but each further tap sets the
				// same full text again.
				txtDescription.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						txtDescription.setText(description);
					}
				});

			} else {
				txtDescription.setText(description);
			}
		} else {
			txtDescription.setText("");
		}
	}

	/**
	 * Adds up to five label/value rows: practice experience when non-zero, then expertism,
	 * education, advanced education and rewards when non-null. The container is cleared first
	 * because refreshViews runs again on every page. If no row was added the container is hidden;
	 * otherwise the divider of the last row is hidden so the list ends without a separator line.
	 */
	private void bindMethods() {
		LinearLayout container = (LinearLayout) contentView.findViewById(R.id.expert_method_container);
		container.removeAllViews();

		RelativeLayout row;
		boolean empty = true;

		if (expert.getPracticeExperience() != 0) {
			empty = false;
			row = inflateViewAs(R.layout.expert_details_textinfoelement, container, RelativeLayout.class);
			bindInfoElement(row, expert.getPracticeExperience() + " "
					+ TranslationUtil.getString(R.string.expert_practice_experience_years), TranslationUtil
					.getString(R.string.expert_practice_experience));
			container.addView(row);
		}

		if (expert.getExpertism() != null) {
			empty = false;
			row = inflateViewAs(R.layout.expert_details_textinfoelement, container, RelativeLayout.class);
			bindInfoElement(row, expert.getExpertism(), TranslationUtil.getString(R.string.expert_expertism));
			container.addView(row);
		}

		if (expert.getEducation() != null) {
			empty = false;
			row = inflateViewAs(R.layout.expert_details_textinfoelement, container, RelativeLayout.class);
			bindInfoElement(row, expert.getEducation(), TranslationUtil.getString(R.string.expert_education));
			container.addView(row);
		}

		if (expert.getAdvancedEducation() != null) {
			empty = false;
			row = inflateViewAs(R.layout.expert_details_textinfoelement, container, RelativeLayout.class);
			bindInfoElement(row, expert.getAdvancedEducation(),
					TranslationUtil.getString(R.string.expert_advanced_education));
			container.addView(row);
		}

		if (expert.getRewards() != null) {
			empty = false;
			row = inflateViewAs(R.layout.expert_details_textinfoelement, container, RelativeLayout.class);
			bindInfoElement(row, expert.getRewards(), TranslationUtil.getString(R.string.expert_rewards));
			container.addView(row);
		}

		if (empty) {
			RelativeLayout layout = contentView;
			layout.findViewById(R.id.expert_method_container).setVisibility(View.GONE);
		} else {
			container.getChildAt(container.getChildCount() - 1)
					.findViewById(R.id.expert_details_textinfoelement_divider).setVisibility(View.GONE);
			RelativeLayout layout = contentView;
			layout.findViewById(R.id.expert_method_container).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders the value as HTML in a WebView. The stylesheet link is relative, and the base URL
	 * resolves it to main.css in the app's assets css folder.
	 */
	private void bindInfoElement(RelativeLayout row, String value, String label) {

		CustomFontTextView label_view = (CustomFontTextView) row.findViewById(R.id.expert_details_textinfoelement_label);
		label_view.setText(label);

		WebView value_view = (WebView) row.findViewById(R.id.expert_details_textinfoelement_value);
		value_view.setVerticalScrollBarEnabled(false);
		String data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />" + value;
		value_view.loadDataWithBaseURL("file:///android_asset/css/", data, "text/html", "UTF-8", null);
		value_view.setBackgroundColor(0x00000000);

		value_view.setLayerType(View.LAYER_TYPE_NONE, null);
		// This later call replaces the fully transparent background set just above.
		value_view.setBackgroundColor(Color.argb(1, 0, 0, 0));
		value_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		value_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	/**
	 * Without a detail image the ImageView is left as it was; the options only fix a height for
	 * loading.
	 */
	private void bindDetailImage() {
		if (expert.getDetailImage() != null) {

			ImageView detailImage = (ImageView) contentView.findViewById(R.id.expert_details_view_expert_detail_image);

			ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
			imageOptionsBuilder.setHeight(220);
			ImageOptions options = imageOptionsBuilder.build();

			ImageLoader.loadImage(detailImage, expert.getDetailImage(), options);
		}
	}

	/**
	 * Wraps each image in a GalleryItem with its caption and shows the items inline from position
	 * 0, with dots and without auto-scroll. Tapping an item opens the fullscreen gallery over the
	 * same image list. indexOf(get(position)) returns the first equal element, which is position
	 * itself unless an earlier image is equal to it. A null or empty list hides both the gallery
	 * and its heading.
	 */
	private void bindGallery() {

		final ArrayList<Image> galleryImages = expert.getGalleryImages();
		ViewGroup galleryContainer = (ViewGroup) contentView.findViewById(R.id.expert_details_view__gallery);
		View galleryText = contentView.findViewById(R.id.expert_details_view__gallery_text);
		if (galleryImages != null && !galleryImages.isEmpty()) {
			galleryContainer.removeAllViews();

			ArrayList<GalleryItem> imageUrls = new ArrayList<GalleryItem>();

			for (Image i : galleryImages) {
				GalleryItem galleryItem = new GalleryItem(i);
				galleryItem.setCaption(i.getCaption());
				imageUrls.add(galleryItem);
			}
			GalleryOptions options = new GalleryOptions();
			options.setDisplayMode(GalleryOptions.DisplayMode.INLINE);
			options.setDotsVisible(true);
			options.setAutoScroll(false);
			GalleryView galleryView = new GalleryView(imageUrls, 0, galleryContainer, options);
			galleryView.setOnItemClickListener(new GalleryView.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					Intent fullscreenGalleryIntent = FullscreenGalleryActivity.createIntent(AppContextHolder
							.getActivity(), galleryImages,
							galleryImages.indexOf(galleryImages.get(position)));

					AppContextHolder.getActivity().startActivity(fullscreenGalleryIntent);
				}
			});
			View galleryContent = galleryView.getView();
			galleryContainer.addView(galleryContent);

			galleryContainer.setVisibility(View.VISIBLE);
			galleryText.setVisibility(View.VISIBLE);
		} else {
			galleryContainer.setVisibility(View.GONE);
			galleryText.setVisibility(View.GONE);
		}
	}

	/**
	 * The whole section is hidden, and nothing more is bound, when the goals string is empty; a
	 * missing gender falls back to "m" before the gender-specific heading is chosen.
	 */
	private void bindExpertFor() {
		LinearLayout wrapper = (LinearLayout) contentView.findViewById(R.id.expert_details_view_expert_for_wrapper);

		String planGoals = expert.getGoalsAsStringForView();
		if (planGoals.length() > 0) {
			wrapper.setVisibility(View.VISIBLE);
		} else {
			wrapper.setVisibility(View.GONE);
			return;
		}

		// gender
		String gender = expert.getGender();
		if (gender == null) {
			gender = "m";
		}

		TextView expertForView = (TextView) contentView.findViewById(R.id.expert_details_view_expert_for);
		expertForView.setText(TranslationUtil.getExpertNameForGender(gender));

		TextView expertForGoalsView = (TextView) contentView.findViewById(R.id.expert_details_view_expert_for_goals);
		expertForGoalsView.setText(planGoals);
	}

	/**
	 * Offline, no request is made and the plan list title shows a no-internet message instead. The
	 * plan collection is kept in a field so onPause() can cancel it and plan rows can hand it on to
	 * PlanDetailsFragment.
	 */
	private void loadPlans() {
		if (DeviceUtil.isNetworkConnected()) {
			LinearLayout planListView = (LinearLayout) contentView.findViewById(R.id.expert_details_view_plan_list);
			ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.listProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			planListView.removeAllViews();
			planCollection = new PlanFilterParams();
			// The author filter limits the request to this expert's plans.
			planCollection.setPageSize(-1);
			planCollection.setAuthor(expert);

			// Requests page 0. Success builds the rows through showPlans, failure goes to the
			// shared network message handler, and in every case the progress bar is hidden and the
			// view scrolled to the top.
			org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> loader = planCollection.getPage(0);
			loader.done(new org.jdeferred.DoneCallback<ArrayList<TrainingPlan>>() {
				@Override
				public void onDone(ArrayList<TrainingPlan> e) {
					showPlans(e);
				}
			});
			loader.fail(NetworkStatusHandler.messageHandler);
			loader.always(new org.jdeferred.AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
				@Override
				public void onAlways(org.jdeferred.Promise.State state, ArrayList<TrainingPlan> result, Message message) {
					RelativeLayout layout = contentView;
					layout.findViewById(R.id.listProgressBar).setVisibility(View.GONE);
					scrollToTop();
				}
			});
		} else {
			// The offline branch finds the title through getView() rather than through
			// contentView.
			CustomFontTextView emptyTitle = (CustomFontTextView) getView().findViewById(
					R.id.expert_details_view_plan_list_title);
			String message = TranslationUtil.getString(R.string.expert_no_internet_no_plans);
			emptyTitle.setText(message);
			emptyTitle.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * Clears the list and adds a spacer before the first row and after every row, so that spacers
	 * frame and separate the rows. Each row opens PlanDetailsFragment with the shared
	 * planCollection and the tapped plan. With null plans the list stays empty, and the progress
	 * bar is hidden either way.
	 */
	private void showPlans(ArrayList<TrainingPlan> plans) {
		LinearLayout planListView = null;

		if (contentView != null) {
			RelativeLayout layout = contentView;
			planListView = (LinearLayout) layout.findViewById(R.id.expert_details_view_plan_list);
			planListView.removeAllViews();
		}

		if (planListView != null) {
			if (plans != null) {

				planListView.addView(inflateViewAs(R.layout.docu_list_spacer, planListView, View.class));

				for (final TrainingPlan plan : plans) {
					LinearLayout planRow = inflateViewAs(R.layout.plans_list_row_view, planListView, LinearLayout.class);
					bindPlanRow(plan, planRow);
					planRow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlanDetailsFragment planDetailsFragment = PlanDetailsFragment.newInstance(planCollection,
									plan);
							AppContextHolder.getActivity().showFragment(planDetailsFragment);
						}
					});
					planListView.addView(planRow);
					planListView.addView(inflateViewAs(R.layout.docu_list_spacer, planListView, View.class));
				}
			}
		}

		RelativeLayout layout = contentView;
		layout.findViewById(R.id.listProgressBar).setVisibility(View.GONE);
	}

	/**
	 * The info line joins the available parts with " | ": the frequency name, the duration in
	 * weeks unless it is -1, and the plan type name. For example, a plan with a frequency and a
	 * type but a duration of -1 shows only the frequency and the type, separated by " | ".
	 */
	private void bindPlanRow(TrainingPlan plan, LinearLayout planRow) {

		TextView titleTextView = (TextView) planRow.findViewById(R.id.plans_list_row_view__exercise_name);
		TextView subtitleTextView = (TextView) planRow.findViewById(R.id.plans_list_row_view__expert_name);
		TextView infocolumnTextView = (TextView) planRow.findViewById(R.id.plans_list_row_view__infoText);

		titleTextView.setText(plan.getTitle().toUpperCase(Locale.getDefault()));
		subtitleTextView.setText(TranslationUtil.getString(R.string.from) + " " + plan.getExpert().getName());

		String infotext = "";
		if (plan.getFrequency() != null) {
			infotext += TranslationUtil.getString(plan.getFrequency().getNameRes());
		}

		if (plan.getRecommendedDuration() != -1) {
			if (!infotext.isEmpty()) {
				infotext += " | ";
			}
			infotext += plan.getRecommendedDuration() + " " + TranslationUtil.getString(R.string.weeks);
		}

		if (plan.getPlanType() != null) {
			if (!infotext.isEmpty()) {
				infotext += " | ";
			}
			infotext += TranslationUtil.getString(plan.getPlanType().getNameRes());
		}

		infocolumnTextView.setText(infotext);

		if (plan.getPreviewImage() != null) {
			ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
			imageOptionsBuilder.setPadding(R.drawable.defaultbild_liste);
			imageOptionsBuilder.setHeight(100);
			ImageOptions imageOptions = imageOptionsBuilder.build();

			ImageView imageView = (ImageView) planRow.findViewById(R.id.plans_list_row_view__plan_preview_image);
			ImageLoader.loadImage(imageView, plan.getPreviewImage(), imageOptions);
		}
		// The favorite marker appears only for plans with a favourite copy and only for users with
		// premium access.
		if (new TrainingPlanRepository().hasFavoriteCopy(plan)) {
			if (AppContextHolder.getActivity().hasPremiumAccess()) {
				ImageView favoriteImage = (ImageView) planRow.findViewById(R.id.plans_list_row_view__favorite);
				favoriteImage.setVisibility(View.VISIBLE);
			}
		}
		// The premium badge appears on premium plans only for users without premium access.
		if (AppContextHolder.getActivity().hasPremiumAccess() == false && plan.isPremium()) {
			planRow.findViewById(R.id.plan_list_row_image__premium_icon).setVisibility(View.VISIBLE);
		}
	}
}
