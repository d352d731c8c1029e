/*
 * Builds a swipe pad or a numpad for a weight, repetition or duration value on the activity's root
 * view and reports the final value to a TextCallback. The constructor only creates the view; show
 * adds it and installs a back handler, and dismiss removes it and reports the value, so dismiss
 * does nothing but post its event until show has run. On a mode change the current entry is copied
 * into value before the replacement view is built, so it survives the switch. The last gesture
 * from modeListener decides which analytics event the OK button logs.
 */
package com.gardaria.android.core.input.swipe;

import android.view.View;
import android.view.ViewGroup;

import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.documentation.training.callback.TextCallback;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.numpad.base.ValueInputBase;
import com.gardaria.android.numpad.contract.NumpadInput;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

public class SwipeInputController  {

    private final ValueType inputType; // can be weight, repetition, duration
    private View view;
    private ViewGroup container;
    private NumpadInput inputView;
    private String value; // the incoming String value
    private TextCallback callback; // a callback to handle the changed value
    private boolean active = false; // is view active
    private boolean dismissOnClick; // forces the swipe mode and skips the ok-input event
    private GestureCallback.Gesture actionType;

    public enum InputMode {
        SWIPE, NUMPAD
    }

    public SwipeInputController(final ValueType type, String currentValue, TextCallback callback, boolean dismissOnClick) {
        this.inputType = type;
        this.value = currentValue;
        this.callback = callback;
        this.dismissOnClick = dismissOnClick;
        this.container = findRootView();
        // inputView is still null here because fields start empty, so a view is always created;
        // dismissOnClick forces swipe mode without reading settings.
        if (inputView == null) {
            final InputMode mode = dismissOnClick ? InputMode.SWIPE : resolveMode();
            createInputView(mode);
        }
    }

    /**
     * Returns the mode rendered by default, read from the app settings of the current input type.
     *
     * @return InputMode
     */
    private InputMode resolveMode() {
        final AppSettingBusiness business = new AppSettingBusiness();
        // Each type reads its own setting with SWIPEPAD as the default, so an unset setting yields
        // SWIPE; any other stored option, or a type with no case, falls through to NUMPAD.
        switch (inputType) {
            case REPETITION:
                if (business.getSetting(AppSettingEnum.InputRepetition, AppSettingOptionEnum.SWIPEPAD).equals(AppSettingOptionEnum.SWIPEPAD)) {
                    return InputMode.SWIPE;
                }
                break;
            case DURATION:
                if (business.getSetting(AppSettingEnum.InputDuration, AppSettingOptionEnum.SWIPEPAD).equals(AppSettingOptionEnum.SWIPEPAD)) {
                    return InputMode.SWIPE;
                }
                break;
            case WEIGHT:
                if (business.getSetting(AppSettingEnum.InputWeight, AppSettingOptionEnum.SWIPEPAD).equals(AppSettingOptionEnum.SWIPEPAD)) {
                    return InputMode.SWIPE;
                }
                break;
        }
        return InputMode.NUMPAD;
    }

    private ViewGroup findRootView() {
        return (ViewGroup) AppContextHolder.getActivity().getMainLayout().getRootView();
    }

    private void switchMode(InputMode newMode) {
        // Builds the mode opposite to the one passed: NUMPAD yields a swipe pad and SWIPE a
        // numpad. The old view is removed first because createInputView replaces the view
        // reference.
        final InputMode mode = newMode == InputMode.NUMPAD ? InputMode.SWIPE : InputMode.NUMPAD;
        final ViewGroup parent = container;
        if (inputView != null) {
            parent.removeView(view);
        }
        createInputView(mode);
        parent.addView(view);
    }

    /**
     * Dismisses the input view and passes its value to the callback.
     */
    public boolean dismiss() {
        // Posted on every call, even when the input is not shown.
        EventBus.post(new ValueInputBase(1));
        if (active) {
            active = false;
            AppContextHolder.getActivity().setBackHandler(null);
            if (inputView != null) {
                inputView.onHide();
            }
            if (view != null) {
                // The callback receives the value before the view is removed, and true is returned
                // only on this path.
                callback.onText(getValue());
                container.removeView(view);
                return true;
            }
        }
        return false;
    }

    public void show() {
        // The view is added only once while active; a back press then dismisses the input and
        // returns true, so the default back behaviour does not run.
        EventBus.post(new ValueInputBase(0));
        if (!active) {
            active = true;
            if (view != null) {
                container.addView(view);
                AppContextHolder.getActivity().setBackHandler(new MainActivity.BackHandler() {

                    @Override
                    public boolean isBackBlocked() {
                        dismiss();
                        AppContextHolder.getActivity().setBackHandler(null);
                        return true; // block function
                    }
                });
            }
        }
    }


    private void createInputView(InputMode newMode) {
        // Held in a final local so the OK listener compares against the mode this view was built
        // for.
        final InputMode mode = newMode;
        if (mode == InputMode.SWIPE) {
            switch (inputType) {
                case REPETITION:
                    inputView = new RepetitionInput(container, value, modeListener);
                    break;
                case DURATION:
                    inputView = new DurationInputView(container, value, modeListener);
                    break;
                case WEIGHT:
                    inputView = new WeightInput(container, value, modeListener);
                    break;
                default:
            }
        } else {
            switch (inputType) {
                case REPETITION:
                    inputView = new com.gardaria.android.input.numpad.RepetitionInput(container, value, modeListener);
                    break;
                case DURATION:
                    inputView = new com.gardaria.android.input.numpad.DurationInputView(container, value, modeListener);
                    break;
                case WEIGHT:
                    inputView = new com.gardaria.android.input.numpad.WeightInput(container, value, modeListener);
                    break;
                default:
            }
        }
        inputView.setListener(new NumpadInput.ModeListener() {
            @Override
            public void onModeChange(SwipeInputController.InputMode newMode) {
                value = inputView.getValue();
                switchMode(newMode);
            }
        });
        view = inputView.getView();
        inputView.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A numpad click is logged only for a CLICK on a numpad and a swipe only for a
                // SWIPE on a swipe pad; other combinations, or no gesture yet, log nothing. The
                // ok-input event is skipped when dismissOnClick is set, and dismiss runs in every
                // case.
                if (actionType != null) {
                    if (actionType.equals(GestureCallback.Gesture.CLICK) && mode.equals(InputMode.NUMPAD))
                        DocumentationEvents.clickNumpad(inputType);
                    else if (actionType.equals(GestureCallback.Gesture.SWIPE) && mode.equals(InputMode.SWIPE))
                        DocumentationEvents.swipeInput(inputType);
                }
                if (!dismissOnClick)
                    DocumentationEvents.okInput(inputType);
                dismiss();
            }
        });
    }

    /**
     * Field initialisers run before the constructor body, so this is already set when the
     * constructor creates the first view.
     */
    private GestureCallback modeListener = new GestureCallback() {
        @Override
        public void onGesture(final Gesture type) {
            actionType = type;
        }
    };

    public String getValue() {
        // Gives an empty string when no view has been created.
        if (inputView != null) {
            return inputView.getValue();
        } else return "";
    }

    public NumpadInput getInputView() {
        return inputView;
    }

}
