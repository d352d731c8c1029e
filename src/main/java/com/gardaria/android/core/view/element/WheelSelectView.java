/*
 * Shows a text field that, on a tap, moves a number picker container out of this view into the
 * activity's root layout, pins it to the bottom and slides and fades it in. A static reference to
 * the last shown view means opening a second picker first hides the one already open. Scrolling
 * the picker, or setting its value or displayed values through the custom picker's callbacks,
 * updates the field text and fires the changed callback. The picker closes on a tap of the field,
 * a tap on its centred value, or a back press. setup must inflate the layout before wiring
 * listeners and reading the value, because both use the views found there.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.callback.Action;

import androidx.core.view.GestureDetectorCompat;

public class WheelSelectView extends RelativeLayout {

	// Text field that opens a number picker which slides in at the bottom
	// of the root view; only one picker is open at a time.

	private EditText textField;
	private CustomNumberPicker picker;
	private ViewGroup container;

	/**
	 * Each callback stays null until its setter is called, and every call site checks for null
	 * first.
	 */
	private Action shownCallback = null;
	private Action hiddenCallback = null;
	private Action changedCallback = null;

	private LayoutInflater inflater = null;
	private boolean visible = false;
	/**
	 * Sliding happens only when animated is true and animationDuration is above zero. Otherwise
	 * show and hide jump straight to the end position and run their callbacks at once.
	 */
	private boolean animated = true;
	private int animationDuration = 200;

	private AnimationController alphaAnimator;
	private AnimationController translationAnimator;

	private MainActivity.BackHandler backListener;

	// ------

	private static WheelSelectView activeView;

	// -----------------

	public WheelSelectView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setup();
	}

	public WheelSelectView(Context context, AttributeSet attrs) {

		super(context, attrs);
		setup();
	}

	public WheelSelectView(Context context) {

		super(context);
		setup();
	}

	// ------------

	private void inflateLayout() {

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_select, this, true);

		textField = findViewById(R.id.wheelselect_text);
		textField.setVisibility(VISIBLE);

		container = findViewById(R.id.wheelselect_picker_container);
		picker = findViewById(R.id.wheelselect_picker);
		// Descendants of the picker cannot take focus, so its inner input field never gains focus
		// or opens a keyboard.
		picker.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private EditText getPickerInternalTextView() {

		// Looks up the platform id of the picker's internal input field by name. If the id is 0 or
		// the field is absent, null comes back, and isTapOnPicker then never reports a hit.
		int picker_text_id = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
		if (picker_text_id == 0) {
			return null;
		}

		EditText text = (EditText) picker.findViewById(picker_text_id);
		if (text == null) {
			return null;
		}
		return text;
	}

	private ViewGroup getRoot() {

		// The container goes into the root of the main layout, so it floats over the whole screen
		// instead of being clipped inside this view.
		return (ViewGroup) AppContextHolder.getActivity().getMainLayout().getRootView();
	}

	private void setup() {

		inflateLayout();
		setupListeners();

		updateText();
	}

	private void detachContainer() {

		// A view can have only one parent, and adding an attached view throws, so show detaches
		// the container before adding it and hide detaches it afterwards.
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}
	}

	private void setContainerGravity() {

		// Copies the container's current width and height into FrameLayout params and pins it to
		// the bottom edge.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(container.getLayoutParams());
		params.gravity = Gravity.BOTTOM;
		container.setLayoutParams(params);
	}

	// -----------

	public NumberPicker getPicker() {

		return picker;
	}

	public EditText getTextfield() {

		return textField;
	}

	// -----------

	public void setChangedCallback(Action callback) {

		changedCallback = callback;
	}

	public void setPickerHiddenCallback(Action callback) {

		hiddenCallback = callback;
	}

	public void setPickerShownCallback(Action callback) {

		shownCallback = callback;
	}

	// ---------------

	private void notifyChanged() {

		// The text is refreshed before the callback runs, so the callback already sees the new
		// value in the field.
		updateText();
		if (changedCallback != null) {
			changedCallback.perform();
		}
	}

	// -----------

	private void setupListeners() {

		/** tapping on it toggles the picker */
		final GestureDetectorCompat textTapDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				toggle();
				return true;
			}
		});

		textField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				textTapDetector.onTouchEvent(event);
				// Returning false lets the EditText still handle the touch. The detector only
				// watches the events.
				return false;
			}
		});

		/** tapping on the picker's selected value closes the picker */
		final GestureDetectorCompat pickerTapDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				if (isTapOnPicker(e)) {
					hide();
				}
				return true;
			}
		});

		picker.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				pickerTapDetector.onTouchEvent(event);
				// Returns false for the same reason as the field's listener, so the picker can
				// still scroll.
				return false;
			}
		});

		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				notifyChanged();
			}

		});

		// Value changes made by code come through this callback, and scroll changes come through
		// the listener above. Both paths end in notifyChanged.
		picker.setValueSetCallback(new CustomNumberPicker.ValueListener() {

			public void onValueSet(int oldValue, int newValue) {

				notifyChanged();
			}
		});

		picker.setDisplayedValueSetCallback(new CustomNumberPicker.DisplayedValuesListener() {

			public void onDisplayedValuesSet(String[] values) {

				// Resets the range so each index maps to one string. For example, four values give
				// a range of 0 to 3.
				picker.setMinValue(0);
				picker.setMaxValue(values.length - 1);
			}
		});
	}

	private boolean isTapOnPicker(MotionEvent event) {

		EditText picker_text = getPickerInternalTextView();
		if (picker_text == null) {
			return false;
		}
		// Measures the distance from the picker's vertical centre to the tap. For example, with a
		// 300 px picker and a 60 px input field, a tap at y=170 gives |150-170|=20, which is at
		// most 30 and counts as a hit. A tap at y=200 gives 50 and does not.
		int y = Math.abs((int) ((picker.getHeight() / 2 - event.getY())));
		return y <= picker_text.getHeight() * 0.5;
	}

	// ---------------

	public void show() {

		if(visible) {
			return;
		}

		// hide already opened picker
		if(activeView != null && activeView != this) {
			// activeView is static and shared by all instances, and hide never clears it. If it
			// points to a view that is already closed, hideAnimated returns early because that
			// view's visible flag is false.
			activeView.hideAnimated(true);
		}

		// init & show
		detachContainer();
		activeView = this;
		// The state is set before the container is attached, so a toggle during the slide-in calls
		// hide rather than show.
		visible = true;

		container.setVisibility(VISIBLE);
		getRoot().addView(container);

		if(animated && animationDuration > 0) {

			// Slides to translation 0 and alpha 1, and the shown callback runs when the animation
			// reports its end.
			animateSlide(0, 1, shownCallback);

		} else {

			// Resets any leftover offset from an earlier hide, which left the container shifted
			// down by its own height.
			container.setTranslationY(0f);

			if(shownCallback != null) {
				shownCallback.perform();
			}
		}

		setContainerGravity();

		// While the picker is open, a back press closes it and returns true, so the back press
		// goes no further. This replaces whatever back handler the activity had before.
		backListener = new MainActivity.BackHandler() {

			public boolean isBackBlocked() {

				hide();
				return true;
			}
		};
		AppContextHolder.getActivity().setBackHandler(backListener);
	}

	public void toggle() {

		if(visible) {
			hide();
		} else {
			show();
		}
	}

	// ---------

	public void updateText() {

		// Skips negative values. With no displayed values the field shows the raw number;
		// otherwise it shows the string at that index, and indexes past the array end are ignored.
		int value = picker.getValue();

		if(value < 0) {
			return;
		}

		String[] texts = picker.getDisplayedValues();

		if(texts == null) {

			textField.setText(String.valueOf(value));
			return;
		}

		if (value > texts.length - 1)
			return;

		textField.setText(texts[value]);
	}

	public void hide() {

		hideAnimated(false);
	}

	private void hideAnimated(boolean fast) {

		if(!visible) {
			return;
		}

		// visible is cleared at once, not after the animation, so repeated hide calls or a toggle
		// during the slide-out see the picker as closed.
		visible = false;
		// The completion logs the picker value plus one (0 becomes "1"), then hides and detaches
		// the container and finally calls the hidden callback.
		Action completion = new Action() {
			public void perform() {
				//value selected!
				CreatePlanEvents.weekValue(String.valueOf(getPicker().getValue()+1));

				container.setVisibility(GONE);
				detachContainer();

				if (hiddenCallback != null) {
					hiddenCallback.perform();
				}
			}
		};

		// hide
		if(animated && animationDuration > 0) {
			// Slides down by the container's height and fades to alpha 0, running the completion
			// when the animation ends.
			animateSlide(container.getHeight(), 0, completion);
		} else {
			container.setTranslationY(container.getHeight());
			completion.perform();
		}

		// -- in any case restore the listener
		if(AppContextHolder.getActivity().getBackHandler() == backListener) {
			// The handler is cleared only if it is still the one set in show, so one installed
			// elsewhere since then survives. This runs right away, not when the animation ends.
			AppContextHolder.getActivity().setBackHandler(null);
		}
		backListener = null;
	}

	// --------

	private void animateSlide(int target_y, int target_alpha, final Action callback) {

		// Cancels any running slide first, so a hide that starts during a show does not fight the
		// earlier animation.
		if(translationAnimator != null) {
			translationAnimator.cancel();
		}
		translationAnimator = new AnimationController(container, View.TRANSLATION_Y, target_y, animationDuration, new AccelerateDecelerateInterpolator());
		translationAnimator.setStateListener(new AnimationController.StateListener() {

			public void onStateChanged(int state) {

				// The callback runs once, on state 1 or 3, and the listener is then removed so it
				// cannot fire again.
				if(state == 1 || state == 3) {

					translationAnimator.setStateListener(null);

					if(callback != null) {
						callback.perform();
					}
				}
			}
		});
		translationAnimator.start();

		if(alphaAnimator != null) {
			alphaAnimator.cancel();
		}
		alphaAnimator = new AnimationController(container, View.ALPHA, target_alpha, animationDuration, new AccelerateDecelerateInterpolator());
		alphaAnimator.start();
	}

}
