/*
 * Shows a three-slot NumberPicker for choosing a gender inside a sliding panel and reports each
 * change to a GenderListener. The slots are fixed: 0 is female, 1 is male and 2 is the
 * please-choose entry. The constructor maps the initial gender onto a slot, and the change
 * listener maps slots back to genders. show and hide slide the container's parent vertically by
 * 205 dp and update expanded only when the animation reports state 1, so isExpanded keeps its old
 * value while a slide runs.
 */
package com.gardaria.android.analysis.body.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.gardaria.android.R;
import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

public class GenderWheelView extends BaseWidget<LinearLayout> {

	public interface GenderListener {
		public void onGenderChanged(TargetGender gender);
	}

	/**
	 * The panel that slides is this container's parent, not the container itself.
	 */
	private ViewGroup container;
	/**
	 * Changed only from the animation callbacks in show and hide.
	 */
	private boolean expanded = false;

	public GenderWheelView(final GenderListener listener, TargetGender selectedGender, ViewGroup container) {
		this.container = container;

		view = inflateView(R.layout.wheelselect_gender_selection, container);

		// Any gender other than MALE or FEMALE, including null, lands on slot 2. Picking slot 2
		// reports NOTSET, so such a value does not come back unchanged.
		int currentPosition;
		if (TargetGender.MALE == selectedGender) {
			currentPosition = 1;
		} else if (TargetGender.FEMALE == selectedGender) {
			currentPosition = 0;
		} else {
			currentPosition = 2;
		}

		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.wheelselect_gender_selection__picker);

		picker.setMinValue(0);
		picker.setMaxValue(2);

		// disable input
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Centering needs measured heights, so it waits for a layout pass.
		ViewTreeObserver vto = picker.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new GlobalLayoutListener(picker) {

			@Override
			public void onLayoutReady() {

				// Skips the adjustment while the view has no parent, because the parent's height
				// is needed below.
				if (GenderWheelView.this.view == null || GenderWheelView.this.view.getParent() == null) {
					return;
				}

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picker.getLayoutParams();

				// This top margin centers the picker: a parent of 400 px and a picker of 180 px
				// give (400 - 180) / 2 = 110.
				layoutParams.topMargin = (((View) GenderWheelView.this.view.getParent()).getHeight() - picker.getHeight()) / 2;

				picker.setLayoutParams(layoutParams);

			}
		});

		// The display order must match the slot numbers used above and in onValueChange.
		picker.setDisplayedValues(new String[] {
				TranslationUtil.getStringMaybeUpper(R.string.gender_female, true),
				TranslationUtil.getStringMaybeUpper(R.string.gender_male, true),
				TranslationUtil.getStringMaybeUpper(R.string.please_choose, true) });

		// The change listener is attached only after this, so setting the start position does not
		// call onGenderChanged.
		picker.setValue(currentPosition);

		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker view, int oldVal, int newVal) {
				TargetGender selectedGender;

				switch (newVal) {
				case 0:
					selectedGender = TargetGender.FEMALE;
					break;

				case 1:
					selectedGender = TargetGender.MALE;
					break;

				default:
					selectedGender = TargetGender.NOTSET;
					break;
				}

				// Every slot change notifies the listener, including a move to slot 2.
				listener.onGenderChanged(selectedGender);
			}
		});

	}

	public void hide() {
		// Slides the panel down by 205 dp; when the controller reports state 1, the panel becomes
		// GONE and expanded is cleared.
		final View parentView = (View) container.getParent();

		AnimationController animationController = new AnimationController(parentView, View.TRANSLATION_Y,
				DeviceUtil.dpToPixelsBoxed(205), 600, new AccelerateDecelerateInterpolator());

		animationController.start();
		animationController.setStateListener(new AnimationController.StateListener() {

			@Override
			public void onStateChanged(int stateId) {
				if (stateId == 1) {
					expanded = false;
					parentView.setVisibility(View.GONE);
				}

			}
		});
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void show() {
		final View parentView = (View) container.getParent();

		// The panel is moved to the hidden offset before it is made visible, so it appears
		// off-position and slides up to 0.
		parentView.setTranslationY(DeviceUtil.dpToPixelsBoxed(205).intValue());
		parentView.setVisibility(View.VISIBLE);

		AnimationController animationController = new AnimationController(parentView, View.TRANSLATION_Y, 0, 600,
				new AccelerateDecelerateInterpolator());

		animationController.start();
		animationController.setStateListener(new AnimationController.StateListener() {

			@Override
			public void onStateChanged(int stateId) {
				if (stateId == 1) {
					// Only state 1 sets the flag; other states leave expanded unchanged.
					expanded = true;
				}

			}
		});

	}
}
