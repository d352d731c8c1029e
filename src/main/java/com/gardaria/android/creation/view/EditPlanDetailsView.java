/*
 * Shows the plan details editor: name field, week duration wheel, header image, customization
 * badge and an add-day button. Its values come from an existing plan meta transaction if there is
 * one, otherwise from the plan. Changing the name or the week count records a new meta transaction
 * holding both values. The header image is chosen by replaying the stored image transactions over
 * the plan's own image. Picking or removing an image clears earlier image transactions, records
 * one new one and then calls refreshImage() to redraw. The add button is enabled by the visible
 * workout count after transactions and only responds once setAddDayClickListener() supplies a
 * listener.
 */
package com.gardaria.android.creation.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.PlanTransactionBuilder;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomClearableEditTextContainer;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.ImagePicker;

public class EditPlanDetailsView extends BaseWidget<LinearLayout> {
	private final CustomClearableEditTextContainer nameInput;
	private final PlanDurationWheelSelect   durationWheel;
	private final CreatePlanBusiness        business;

	private RelativeLayout addDayContainer;
	private LinearLayout addDayButton;
	private TrainingPlan plan;
	private ImageView planImage;
	private final ExerciseRepository presenter;

	/**
	 * The fields must be bound before setUp(), which reads both the name input and the duration
	 * wheel.
	 */
	public EditPlanDetailsView(TrainingPlan plan, ViewGroup parent)
	{
		this.plan = plan;

		business =  new CreatePlanBusiness();

		view = inflateView( R.layout.edit_plan_add_training_plan_details, parent);
		nameInput = (CustomClearableEditTextContainer) view.findViewById(R.id.edit_plan_add_training_plan_details__plan_name);
		durationWheel = (PlanDurationWheelSelect) view.findViewById(R.id.edit_plan_add_training_plan_details__week);
		presenter = new ExerciseRepository();
		setUp();
	}

	/**
	 * There are 21 labels, one per picker index, where index i reads as i + 1 followed by the
	 * singular string for index 0 and the plural string otherwise. For example, index 0 gives 1
	 * and the week string, and index 3 gives 4 and the weeks string.
	 */
	private String[] buildWeekLabels()
	{
		String[]  labels    = new String[21];
		final Resources resources = LooxApplication.getContext().getResources();
		for(int i = 0; i < 21; i++) {


			final int duration = i == 0 ? R.string.week : R.string.weeks;
			labels[i] =  String.valueOf(i + 1) + " " + resources.getString(duration);
		}
		return labels;
	}

	/**
	 * The picker is zero based, so index 3 means 4 weeks.
	 */
	private int getSelectedWeeks()
	{
		return durationWheel.getPicker().getValue() + 1;
	}

	/**
	 * The labels are set on the picker before any value is applied, so the chosen index is shown
	 * with its text.
	 */
	private void setUp()
	{
		final EditPlanTransaction editPlanTransaction = business.getMetaTransaction();
		durationWheel.getPicker().setDisplayedValues(buildWeekLabels());
		// A pending meta transaction holds the user's unsaved title and duration, so it takes
		// priority over the stored plan.
		if(editPlanTransaction != null)
		{
			nameInput.setText(editPlanTransaction.getTitle());
			durationWheel.setWeeksByDuration(editPlanTransaction.getPlanRecommendedDuration());
			durationWheel.updateText();
		}
		else {
			nameInput.setText(plan.getTitle());
			durationWheel.setWeeksByDuration(plan.getRecommendedDuration());
			durationWheel.updateText();

		}
		// Both listeners record the title and the week count together, so a change to one value
		// keeps the other's current value in the transaction.
		FormatUtil.SimpleTextWatcher nameWatcher = new FormatUtil.SimpleTextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

					business.createPlanMetaTransaction(plan, getPlanTitle(), getSelectedWeeks());

			}
		};
		nameInput.addTextWatcher(nameWatcher);
		durationWheel.setChangedCallback(new Action()
		{
			@Override
			public void perform()
			{
					business.createPlanMetaTransaction(plan, getPlanTitle(), getSelectedWeeks());
			}
		});
		durationWheel.setPickerShownCallback(new Action(){
            @Override
            public void perform() {
                DeviceUtil.hideKeyboard();
            }
        });
		nameInput.getTextView().setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
					CreatePlanEvents.clickPlanName();
                    durationWheel.hide();
				}
            }
        });

		addDayContainer = inflateViewAs(R.layout.edit_plan_add_training_day_add_container, view, RelativeLayout.class);
		view.addView(addDayContainer);
		addDayButton = (LinearLayout) addDayContainer.findViewById(R.id.edit_plan_training_day_add_container__button);
		// The click listener is cleared here, so the button does nothing until
		// setAddDayClickListener() is called.
		if(addDayButton != null) {
			addDayButton.setOnClickListener(null);
		}
		updateAddButton();

		presenter.updateFromServer();

		planImage = (ImageView) view.findViewById(R.id.edit_plan__plan_image);
		planImage.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(planImage, true) {
			@Override
			public void onLayoutReady() {
				// For a 1080 px wide screen the height becomes 1080 / 16 * 9 = 607.5, which is
				// truncated to 607 px.
				final ViewGroup.LayoutParams layoutParams = planImage.getLayoutParams();
				// 16:9 image over the full screen width
				layoutParams.height = (int)(DeviceUtil.getScreenWidthPx() / 16.0F * 9.0F) ;
				planImage.setLayoutParams(layoutParams);
			}
		});
	}

	/**
	 * An empty or null field falls back to the plan's own title, so the meta transaction never
	 * stores a blank name.
	 */
	public String getPlanTitle() {
		if(nameInput.getText() == null || nameInput.getText().toString().isEmpty()) {
			return plan.getTitle();
		}
		return nameInput.getText().toString();
	}

	public void updateAddButton() {
		if(addDayButton == null) return;
		final Drawable addButtonDrawable;
		// Once seven or more workouts would be visible after the pending transactions, the button
		// is disabled and shows the inactive icon.
		if(business.getVisibleWorkoutsAfterTransactions(plan) >= 7) {
			addDayButton.setEnabled(false);
			addButtonDrawable = LooxApplication.getInstance().getResources().getDrawable(R.drawable.iconl_add_inaktive);
		} else {
			addDayButton.setEnabled(true);
			addButtonDrawable = LooxApplication.getInstance().getResources().getDrawable(R.drawable.icon_add);
		}
		final ImageView addImageView = (ImageView) addDayButton.findViewById(R.id.edit_plan_training_day_add_container__image_view);
		addImageView.setImageDrawable(addButtonDrawable);
	}

    public void onResumeView(){
        DeviceUtil.hideKeyboard();
        durationWheel.hide();
    }

	/**
	 * Hides the upload progress cover, then works out which image to show. User-created plans get
	 * change and remove buttons, the title overlay and no badge. Other plans only get the badge
	 * that matches their customization level.
	 */
	public void refreshImage() {

		final View planImageCover =  view.findViewById(R.id.edit_plan__photoProgressElement);
		if(planImageCover != null){
			planImageCover.setVisibility(View.GONE);
		}

		final ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
		optionsBuilder.setHeight(Dimens.sizeSmall);


		boolean createdByUser = plan.isCreatedByUser();
		Image detailImage = plan.getDetailImage();
		boolean bg = false;
		// Transactions are replayed in order, so the last image add or delete wins. A delete
		// clears the image only when it targets this plan.
		for (EditPlanTransaction transaction : new CreatePlanBusiness().getTransactions()) {
			switch (transaction.getTransactionType()) {
				case PLAN_IMAGE_ADD:
					detailImage = new ImageBusiness().getById(transaction.getDetailImageId());
					break;
				case PLAN_IMAGE_DELETE:
					if(transaction.getEagerTargetPlan().getId() == plan.getId()) {
						detailImage = null;
					}
					break;
				default:
					break;
			}
		}
		// The remove button is offered only for a user-created plan with a real image, not for the
		// placeholder set below.
		if(createdByUser && detailImage != null)
		{
			bg = true;
		}

		// A user-created plan without an image shows the bundled header drawable instead.
		if(createdByUser && detailImage == null)
		{
			detailImage = new Image();
			detailImage.setResourceId(R.drawable.bg_create_plan_header);
		}

		loadPlanImage(planImage, optionsBuilder, detailImage);

		if(createdByUser) {
			updateCustomizedBadge(null);
			updateImageButtons(bg);
			View titleContainer =  view.findViewById(R.id.edit_plan__title_plan_image);
			titleContainer.setVisibility(View.VISIBLE);
		} else {
			updateCustomizedBadge(plan.getCustomizationTypeEnum());
		}
	}

	private void updateImageButtons(boolean deletable)
	{
		View changeImage =  view.findViewById(R.id.edit_plan__change_image_button);
		View removeImage =  view.findViewById(R.id.edit_plan__remove_image_button);

		// Removing replaces every image transaction with a single delete for this plan. The
		// following refreshImage() then finds that delete and shows the placeholder.
		if(deletable) {
			removeImage.setVisibility(View.VISIBLE);
			removeImage.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							CreatePlanBusiness business = new CreatePlanBusiness();
							business.clearAllImageTransactions();
							PlanTransactionBuilder simpleTransactionBuilder = new PlanTransactionBuilder(
									AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.DELETE);
							simpleTransactionBuilder.setTargetPlanId(plan.getId());
							business.createOrUpdateTransaction(simpleTransactionBuilder.buildImageTransaction());
							refreshImage();
						}
					});
		} else {
			removeImage.setVisibility(View.GONE);
		}

		changeImage.setVisibility(View.VISIBLE);
		changeImage.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The chooser is started for a result on the current activity, so the
						// picked image comes back through that activity's result handling.
						final androidx.fragment.app.FragmentActivity activity = AppContextHolder.getActivity();
						final Intent intent = ImagePicker.createImageSourceChooser(activity);
						activity.startActivityForResult(intent, 3819);
					}
				});
	}

	public void setAddDayClickListener(View.OnClickListener listener)
	{
		if (addDayButton != null)
		{
			addDayButton.setOnClickListener(listener);
		}
	}

	/**
	 * Loads the image into the view.
	 */
	private void loadPlanImage(ImageView targetView, ImageOptions.Builder optionsBuilder, Image image) {
		// A missing image is reported as an exception and nothing is loaded. A missing target view
		// is skipped without a report.
		if(image != null) {
			if(targetView != null) {
				ImageLoader.loadImage(targetView, image, optionsBuilder.build());
			}
		} else {
			TrackingLogger.reportException(new Exception("trainingPlan.getDetailImage() is not valid"));
		}
	}

	private void updateCustomizedBadge(ChangeLevel changeLevel) {
		ImageView customizedImageView =  (ImageView) view.findViewById(R.id.edit_plan__customized_image);
		// The badge is hidden when there is no level and when the level says there are no changes.
		if(changeLevel == ChangeLevel.NO_CHANGES || changeLevel == null)
		{
			customizedImageView.setVisibility(View.GONE);
		}
		else
		{
			customizedImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The progress cover is shown at once, and every path ends in refreshImage(), which hides it
	 * again. A decoded bitmap is compressed as JPEG. If the callback gets an image, earlier image
	 * transactions are replaced by one add transaction for it. If the callback gets null, nothing
	 * is recorded but the loading dialog is still hidden and the image refreshed.
	 */
	public void onImagePicked(final int resultCode, final Intent imageReturnedIntent)
	{

		final View planImageCover =  view.findViewById(R.id.edit_plan__photoProgressElement);
		planImageCover.setVisibility(View.VISIBLE);


		final ImageLoader.ImageCallback callback  = new ImageLoader.ImageCallback()
		{
			@Override
			public void onImageLoaded(Image img)
			{
				if(img != null)
				{
					business.clearAllImageTransactions();
					final PlanTransactionBuilder simpleTransactionBuilder = new PlanTransactionBuilder(
							AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.ADD);
					simpleTransactionBuilder.setTargetPlanId(plan.getId());
					simpleTransactionBuilder.setDetailImageId(img.getId());
					EditPlanTransaction                  transaction = simpleTransactionBuilder.buildImageTransaction();
					business.createOrUpdateTransaction(transaction);
				}
				LoadingDialogManager.hideLoading();
				refreshImage();
			}
		};

		Bitmap bmp = ImagePicker.loadResultBitmap(AppContextHolder.getActivity(), resultCode, imageReturnedIntent);

		// A cancelled or unreadable pick gives no bitmap, so the previous image is simply redrawn.
		if (bmp != null)
		{
			ImageLoader.compressBitmap(bmp, callback, Bitmap.CompressFormat.JPEG);
		}
		else
		{
			refreshImage();
		}
	}

}
