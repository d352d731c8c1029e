/*
 * Shared base for full-screen numpad widgets that edit a value one digit at a time. The
 * constructor inflates the base layout, sizes the container and adds the numpad. It then wires the
 * reset and switch buttons and calls initNumpad, setupKeys and setValueAndTitle, in that order.
 * Subclasses implement these hooks, plus appendDigit, deleteLastDigit, updateKeys and onLeftKey.
 * The twelve keys form four rows of left, center and right. onClick routes the bottom-left key to
 * onLeftKey, the bottom-right key to deleteLastDigit and every other key to appendDigit.
 * Subclasses keep the typed digits in value and must assign valueView in setValueAndTitle; reset
 * and setPlaceholder both rely on it.
 */
package com.gardaria.android.input.numpad;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.input.swipe.SwipeInputController;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.documentation.training.callback.GestureCallback;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.numpad.contract.NumpadInput;
import com.gardaria.android.util.DeviceUtil;

public abstract class AbstractNumpadView extends BaseWidget<LinearLayout> implements NumpadInput, View.OnClickListener{

    protected final ViewGroup container;
    protected TextView valueView;
    /**
     * Holds the digits typed so far; each subclass decides how it maps onto the text in valueView.
     */
    protected String value;

    protected ViewGroup keyOneLeft;
    protected ViewGroup keyOneCenter;
    protected ViewGroup keyOneRight;
    protected ViewGroup keyTwoLeft;
    protected ViewGroup keyTwoCenter;
    protected ViewGroup keyTwoRight;
    protected ViewGroup keyThreeLeft;
    protected ViewGroup keyThreeCenter;
    protected ViewGroup keyThreeRight;
    protected ViewGroup keyFourLeft;
    protected ViewGroup keyFourCenter;
    protected ViewGroup keyFourRight;
    private NumpadInput.ModeListener listener;

    /**
     * Gates only the analytics events of the reset and switch buttons, not the reset or the switch
     * itself.
     */
    protected boolean clearOnReset = true;

    /**
     * The text valueView shows after reset.
     */
    private final String defaultValue;

    public AbstractNumpadView(ViewGroup parent, String value, String defaultValue, int title, final ValueType valueType, final GestureCallback trainingTracker) {

        this.defaultValue =defaultValue;
        this.trainingTracker = trainingTracker;

        this.view = inflateView(R.layout.inputview_input_base, parent );
        // Top padding equal to the status bar height pushes the content below the status bar.
        view.setPadding(0,DeviceUtil.getStatusBarHeight(),0,0);
        view.findViewById(R.id.inputview__snaplinecanvas).setVisibility(View.GONE);
        this.container = (ViewGroup) view.findViewById(R.id.inputview__container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // The container fills the screen minus 130 dp and the status bar. For example, on a 1920
        // px screen where 130 dp converts to 390 px and the status bar is 72 px, the height is
        // 1920 - 390 - 72 = 1458 px.
        layoutParams.height = DeviceUtil.getScreenHeightPx()- DeviceUtil.dpToPixelsBoxed(130)-DeviceUtil.getStatusBarHeight();
        container.setLayoutParams(layoutParams);


        LinearLayout numpad = inflateView(R.layout.inputview_input_numpad, container);
        container.addView(numpad);

        // add click handlers
        view.findViewById(R.id.inputview_button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset always runs; only the event depends on clearOnReset.
                if(clearOnReset) {
                    DocumentationEvents.resetInput(valueType);
                }
                reset();
            }
        });

        view.findViewById(R.id.inputview_button_switchview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clearOnReset) {
                    DocumentationEvents.switchInput(valueType);
                }
                switchView();
            }
        });

        // These hooks run before the subclass constructor body finishes, so they must not depend
        // on subclass instance fields; the subclasses here use only static and inherited fields.
        initNumpad();
        setupKeys();
        setValueAndTitle(value, title);

    }

    /**
     * Labels a key through its first child, which must be a TextView. Labels longer than one
     * character use the smaller loox_h4 size, single characters use loox_h2. getDimension already
     * returns pixels, hence COMPLEX_UNIT_PX.
     */
    protected void setValueText(final ViewGroup target, final String value) {
        // update key
        TextView valueView = (TextView) target.getChildAt(0);
        valueView.setText(value);
        if(value.length()>1) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.loox_h4));
        } else {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.loox_h2));
        }
    }

    /**
     * Makes the key clickable and enabled again, and also enables its first child when that child
     * is a TextView, so the label's look follows the key.
     */
    protected void enableButton(ViewGroup key) {
        key.setClickable(true);
        key.setEnabled(true);
        View buttonBG = key.getChildAt(0);
        if(buttonBG instanceof TextView){
            buttonBG.setEnabled(true);
        }
    }



    /**
     * Looks up the twelve keys by id and makes this view their click listener. Overrides must call
     * super before touching the key fields, because setupKeys runs next.
     */
    protected void initNumpad() {

        keyOneLeft   = (ViewGroup) view.findViewById(R.id.inputview_numpad_1l);
        keyOneCenter = (ViewGroup) view.findViewById(R.id.inputview_numpad_1c);
        keyOneRight  = (ViewGroup) view.findViewById(R.id.inputview_numpad_1r);

        keyTwoLeft   = (ViewGroup) view.findViewById(R.id.inputview_numpad_2l);
        keyTwoCenter = (ViewGroup) view.findViewById(R.id.inputview_numpad_2c);
        keyTwoRight  = (ViewGroup) view.findViewById(R.id.inputview_numpad_2r);

        keyThreeLeft   = (ViewGroup) view.findViewById(R.id.inputview_numpad_3l);
        keyThreeCenter = (ViewGroup) view.findViewById(R.id.inputview_numpad_3c);
        keyThreeRight  = (ViewGroup) view.findViewById(R.id.inputview_numpad_3r);

        keyFourLeft   = (ViewGroup) view.findViewById(R.id.inputview_numpad_4l);
        keyFourCenter = (ViewGroup) view.findViewById(R.id.inputview_numpad_4c);
        keyFourRight  = (ViewGroup) view.findViewById(R.id.inputview_numpad_4r);

        keyOneLeft.setOnClickListener(this);
        keyOneCenter.setOnClickListener(this);
        keyOneRight.setOnClickListener(this);

        keyTwoLeft.setOnClickListener(this);
        keyTwoCenter.setOnClickListener(this);
        keyTwoRight.setOnClickListener(this);

        keyThreeLeft.setOnClickListener(this);
        keyThreeCenter.setOnClickListener(this);
        keyThreeRight.setOnClickListener(this);

        keyFourLeft.setOnClickListener(this);
        keyFourCenter.setOnClickListener(this);
        keyFourRight.setOnClickListener(this);

    }

    /**
     * Empties value but shows defaultValue, then lets updateKeys re-enable the keys and greys the
     * text as a placeholder.
     */
    protected void reset(){
        value = "";
        valueView.setText(defaultValue);
        updateKeys();
        setPlaceholder(true);
    }

    /**
     * Requires setListener to have been called first; the mode passed on is always NUMPAD.
     */
    protected void switchView() {
        listener.onModeChange(SwipeInputController.InputMode.NUMPAD);
    }

    /**
     * Sets up the value display and its title. To be implemented in the concrete classes.
     */
    protected abstract void setValueAndTitle(final String value, final int title);

    /**
     * Adds a number to the current value.
     * @param target - the button that was pressed
     *
     */
    protected abstract void appendDigit(ViewGroup target);

    /**
     * Ensures the training tracker hears at most one CLICK per view instance, and only from digit
     * keys.
     */
    private boolean clickTracked = false;

    @Override
    public void onClick(View view) {
        // The bottom-left and bottom-right keys have fixed roles. Any other id is treated as a
        // digit key, so the ViewGroup cast relies on only the keys using this listener.
        switch (view.getId()){
            case R.id.inputview_numpad_4l:
                this.onLeftKey();
                break;

            case R.id.inputview_numpad_4r:
                deleteLastDigit();
                break;

            default:
                if(!clickTracked && trainingTracker != null) {
                    trainingTracker.onGesture(GestureCallback.Gesture.CLICK);
                    clickTracked = true;
                }
                this.appendDigit((ViewGroup) view);
                break;

        }

    }

    @Override
    public void onHide() {
        // no-op
    }

    protected abstract void onLeftKey();

    protected abstract void deleteLastDigit();

    protected abstract void setupKeys();

    protected abstract void updateKeys();

    /**
     * Disables the key and, when its first child is a TextView, that child too.
     */
    protected void disableButton(ViewGroup key) {
        key.setEnabled(false);
        View buttonBG = key.getChildAt(0);
        if(buttonBG instanceof TextView){
            buttonBG.setEnabled(false);
        }
    }

    /**
     * Sets the placeholder flag, and therefore the color for the value text
     * @param placeholder - true if default value, false otherwise
     */
    protected void setPlaceholder(boolean placeholder) {
        // Does nothing until a subclass has assigned valueView.
        if(valueView != null) {
            if (placeholder) {
                valueView.setTextColor(context.getResources().getColor(R.color.loox_grey));
            } else {
                valueView.setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
            }
        }
    }

    @Override
    public void setListener(NumpadInput.ModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOkListener(View.OnClickListener listener) {
        // Replaces any click listener already on the OK button.
        view.findViewById(R.id.inputview_button_ok).setOnClickListener(listener);
    }

    /**
     * Optional; when it is null, no gestures are reported. It is assigned in the constructor
     * before any hook runs.
     */
    private final GestureCallback trainingTracker;

}
