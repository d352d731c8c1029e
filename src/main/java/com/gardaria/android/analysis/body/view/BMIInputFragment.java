/*
 * Shows a BMI input screen: a scale bound to a BodyMassIndex, plus gender, weight and height
 * fields that open a gender wheel or numeric pad popups over the activity's root view. Edits go
 * straight into the in-memory User and a weight data point, and each edit rebinds the scale with a
 * new BodyMassIndex. Confirm updates the user through UserRepository and saves a positive weight.
 * Close and the final back press restore the gender and height captured at start. A back handler
 * registered on the activity first collapses the wheel, then closes an open popup, and only then
 * lets back through.
 */
package com.gardaria.android.analysis.body.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.IFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.TitleBar;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.numpad.contract.NumpadInput;
import com.gardaria.android.input.numpad.NumberInputView;
import com.gardaria.android.input.numpad.SimpleWeightInput;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.d.a.bodymeasure.BodyMassIndex;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

public class BMIInputFragment extends AbstractFragment<RelativeLayout> implements IFragment {

	private BodyMassIndex viewModel;
	/**
	 * The numpad currently shown, or null when none is open. The back handler checks it to decide
	 * whether back should close the popup.
	 */
	private NumpadInput popupView;
	private BodyAnalysisBusiness business;

	/**
	 * Starts as the newest recorded weight, is replaced by today's point once a weight is entered,
	 * and becomes null when the weight is cleared with "0".
	 */
	private BodyAnalysisDataPoint weightDataPoint;
	private User user;

	private UserRepository userRepository;

	private MainActivity.BackHandler backPressListener;

	private ViewGroup rootView;

	/**
	 * Gender, height and weight are captured once at start. They are used to restore the user on
	 * close or back, and to tell analytics which values changed on confirm.
	 */
	private TargetGender gender;
	private float initialHeight;
	private float initialWeight;

	private GenderWheelView genderWheel;
	private BmiScaleView scalaView;
	
	public static BMIInputFragment newInstance(BodyMassIndex viewModel){
		BMIInputFragment fragment = new BMIInputFragment();
	    Bundle args = new Bundle();
	    // The view model travels in the arguments bundle under "arg_viewmodel" and is read back in
	    // initFragment.
	    args.putSerializable("arg_viewmodel", viewModel);
	    fragment.setArguments(args);
	    return fragment;
	}

	@Override
	public RelativeLayout onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.contentView = inflateView(
				R.layout.bodyanalysis_bmi_input, container);
		return this.contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes this fragment's back handler from the activity so back presses stop reaching it
		// once the view is gone.
		AppContextHolder.getActivity().setBackHandler(null);
	}

	@Override
	protected void initFragment() {
		this.business = new BodyAnalysisBusiness();
		this.userRepository = new UserRepository();

		this.rootView = (ViewGroup) AppContextHolder.getActivity().getMainLayout().getRootView();
		
		this.viewModel = (BodyMassIndex) this.arguments.getSerializable("arg_viewmodel");

		// The newest weight dated before the end of today. It is null when no weight has ever been
		// recorded.
		this.weightDataPoint = business.getRecentDocumentedDataPoint(AnalysisType.BODYWEIGHT);
		this.user = this.userRepository.getCurrentUser();
		this.gender = this.user.getGenderAsEnum();
		this.initialHeight = this.user.getHeight();
		// Weight is 0 when there is no history. Confirm compares this value with the current
		// weight to report a weight change.
		this.initialWeight = this.weightDataPoint == null ? 0.0F : this.weightDataPoint.getQuantity();
		
		// Each setup reads the fields filled above. The gender, weight and height listeners later
		// rebind scalaView, which setupScala creates.
		setupScala();

		setupGenderInput();

		setupWeightInput();

		setupHeightInput();

		setupBackPressListener();

		setupButtons();

	}

	@Override
	public void refreshContent() {
		ScreenEvents.logBmiCalculator();
	}

	private void setupBackPressListener() {
		this.backPressListener = new MainActivity.BackHandler() {
			@Override
			public boolean isBackBlocked() {
				// Back is consumed in priority order: first an expanded gender wheel, then an open
				// numpad, and otherwise the press is let through.
				if (genderWheel.isExpanded()) {
					genderWheel.hide();
					return true;
				} else if (popupView != null) {
					removePopup();
					return true;
				} else {
					// Unregisters itself and restores gender and height. It returns false so the
					// activity handles back normally.
					AppContextHolder.getActivity().setBackHandler(null);
					
					user.setGenderAsEnum(gender);
					user.setHeight(initialHeight);
					
					return false;
				}
			}
		};
		AppContextHolder.getActivity().setBackHandler(this.backPressListener);
	}

	private void setupButtons() {
		viewController.showFilter(TitleBar.ButtonMode.BOTH);
		
		viewController.getFilterCloseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling undoes gender and height, which the inputs wrote into user directly.
				// The weight point is simply not saved.
				user.setGenderAsEnum(gender);
				user.setHeight(initialHeight);
				
				AppContextHolder.getActivity().executePendingFragments();
			}
		});
		
		viewController.getFilterConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float currentWeight = weightDataPoint == null ? 0.0F : weightDataPoint.getQuantity();
				// Each analytics flag says whether height, weight or gender differs from its value
				// at start.
				AnalysisEvents.bmiValueChange(initialHeight != user.getHeight(), initialWeight != currentWeight, gender != user.getGenderAsEnum());
				
				// The user is updated even when nothing changed.
				userRepository.update(user);
				// Weight is saved only when a point exists and is positive. After the weight is
				// cleared with "0" the point is null, so nothing is written.
				if (weightDataPoint != null && currentWeight > 0.0F) {
					business.createOrUpdate(weightDataPoint);
				}
				AppContextHolder.getActivity().executePendingFragments();
			}
		});
	}

	private void setupGenderInput() {
		ViewGroup inputFieldContainer = (ViewGroup) this.contentView
				.findViewById(R.id.bodyanalysis_bmi_input__gender_container);

		// Clears the container before adding the freshly built field.
		inputFieldContainer.removeAllViews();
		final InputFieldView genderInput = new InputFieldView(R.string.gender,
				TranslationUtil.getString(R.string.please_choose), inputFieldContainer);

		// Only female and male get a label. Any other gender keeps the "please choose"
		// placeholder.
		if (gender.equals(TargetGender.FEMALE) || gender.equals(TargetGender.MALE)) {
			String genderLabel = userRepository.getGenderLabel(gender, true);
			genderInput.setValue(genderLabel);
		}

		GenderWheelView.GenderListener genderListener = new GenderWheelView.GenderListener() {
			@Override
			public void onGenderChanged(TargetGender newValue) {
				if (newValue.equals(TargetGender.FEMALE) || newValue.equals(TargetGender.MALE)) {
					String genderLabel = userRepository.getGenderLabel(newValue, true);
					genderInput.setValue(genderLabel);
				} else {
					genderInput.resetValue();
				}

				// Written into user immediately. Close or back restores the start value.
				user.setGenderAsEnum(newValue);
				
				BodyMassIndex callBackModel = new BodyMassIndex(user, weightDataPoint);
				scalaView.bind(callBackModel, user);
			}
		};

		final ViewGroup wheelSelectContainer = (ViewGroup) contentView
				.findViewById(R.id.bodyanalysis_bmi_input__wheelselect_container);

		this.genderWheel = new GenderWheelView(genderListener, this.user.getGenderAsEnum(), wheelSelectContainer);
		wheelSelectContainer.addView(this.genderWheel.getView());

		final View clickArea = this.contentView.findViewById(R.id.bodyanalysis_bmi_input__wheelselect_clickarea);
		clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genderWheel.hide();
				clickArea.setVisibility(View.GONE);
			}
		});

		// Once layout is ready, sizes the click-away area to the content height minus 205 dp. For
		// example, with a content height of 1800 px and 205 dp converting to 410 px, the area is
		// 1390 px tall.
		clickArea.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(wheelSelectContainer) {
			@Override
			public void onLayoutReady() {
				ViewGroup.LayoutParams params = clickArea.getLayoutParams();
				int diffInPix = DeviceUtil.dpToPixelsBoxed(205)
						.intValue();
				params.height = DeviceUtil.getContentHeight() - diffInPix;
				clickArea.setLayoutParams(params);
			}
		});

		// The picker and the field container share this toggle, which keeps the click-away area
		// visible exactly while the wheel is expanded.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (genderWheel.isExpanded()) {
					genderWheel.hide();
					clickArea.setVisibility(View.GONE);
				} else {
					genderWheel.show();
					clickArea.setVisibility(View.VISIBLE);
				}
			}
		};
		
		NumberPicker picker = (NumberPicker) contentView.findViewById(R.id.wheelselect_gender_selection__picker);
		picker.setOnClickListener(onClickListener);
		
		inputFieldContainer.addView(genderInput.getView());
		inputFieldContainer.setOnClickListener(onClickListener);

	}

	private void setupWeightInput() {
		ViewGroup weightContainer = (ViewGroup) this.contentView
				.findViewById(R.id.bodyanalysis_bmi_input__weight_container);

		final InputFieldView weightInput = new InputFieldView(R.string.body_weight_with_unit, "0",
				weightContainer);
		
		weightContainer.removeAllViews();
		weightContainer.addView(weightInput.getView());

		// Pre-fills the field from the loaded weight point, formatted to three decimals. With no
		// point, the field keeps the default "0".
		if (this.weightDataPoint != null) {
			String value = FormatUtil.formatThreeDecimals(this.weightDataPoint.getQuantity());
			weightInput.setValue(value);
		}

		weightContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final SimpleWeightInput weightPad = new SimpleWeightInput(rootView, weightInput.getValue(),
						R.string.body_weight_with_unit);
				showPopup(weightPad);

				weightPad.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String newValue = weightPad.getValue();
						// Swaps in today's weight point: either today's newest entry or a fresh
						// unsaved zero point. This way an entered weight edits today's record
						// instead of the historical one loaded at start.
						weightDataPoint = business.getDataPointForToday(AnalysisType.BODYWEIGHT);

						weightDataPoint.setQuantity(Float.valueOf(newValue));
						// Only the exact string "0" clears the point. A value like "0.0" keeps a
						// point with quantity 0, which confirm's positive check still skips.
						if (newValue.equals("0")) {
							weightDataPoint = null;
							weightInput.resetValue();
						} else {
							weightInput.setValue(newValue);
						}

						// Detaches the listener so this pad cannot apply its value again after it
						// is removed.
						weightPad.setOkListener(null);
						removePopup();

						BodyMassIndex callBackModel = new BodyMassIndex(user, weightDataPoint);
						scalaView.bind(callBackModel, user);
					}
				});
			}
		});
	}

	private void setupHeightInput() {
		ViewGroup heightContainer = (ViewGroup) this.contentView.findViewById(
				R.id.bodyanalysis_bmi_input__height_container);

		final InputFieldView heightInput = new InputFieldView(R.string.body_height_with_unit,
				"0", heightContainer);
		heightContainer.removeAllViews();
		heightContainer.addView(heightInput.getView());

		// Shows a stored height without a trailing ".0". For example, 180.0 becomes "180", while
		// 175.5 stays as it is.
		float prevHeight = this.user.getHeight();
		if (prevHeight > 0.0F) {
			String height = String.valueOf(prevHeight);

			height = height.replace(".0", "");
			heightInput.setValue(height);
		}

		heightContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final NumberInputView numPad = new NumberInputView(rootView,
						heightInput.getValue(), R.string.body_height_with_unit);
				showPopup(numPad);
				numPad.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String newHeight = numPad.getValue();
						// The height, including 0, is written into user at once. On "0" the field
						// only shows its reset state.
						user.setHeight(Float.valueOf(numPad.getValue()));
						if (newHeight.equals("0")) {
							heightInput.resetValue();
						} else {
							heightInput.setValue(newHeight);
						}
						numPad.setOkListener(null);
						removePopup();

						BodyMassIndex callBackModel = new BodyMassIndex(user, weightDataPoint);
						scalaView.bind(callBackModel, user);
					}
				});
			}
		});

	}

	private void showPopup(NumpadInput popupView) {
		// Adds the pad to the activity's root view so it overlays the whole screen, and records it
		// for the back handler and removePopup.
		this.rootView.addView(popupView.getView());
		this.popupView = popupView;
	}

	private void removePopup() {
		if (this.popupView != null) {
			this.rootView.removeView(this.popupView.getView());
		}
		this.popupView = null;
		// Registers this fragment's back handler on the activity again each time a popup closes.
		AppContextHolder.getActivity().setBackHandler(this.backPressListener);
	}

	private void setupScala() {
		ViewGroup scalaContainer = (ViewGroup) this.contentView
				.findViewById(R.id.bodyanalysis_bmi_input__scala_container);
		scalaContainer.removeAllViews();
		
		this.scalaView = new BmiScaleView(scalaContainer);
		// The scale first shows the view model passed in the arguments. Later edits rebind it with
		// a new BodyMassIndex built from user and weightDataPoint.
		this.scalaView.bind(this.viewModel, this.user);
		this.scalaView.highlightValue();
		
		scalaContainer.addView(this.scalaView.getView());
	}

}
