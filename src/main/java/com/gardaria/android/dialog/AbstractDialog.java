/*
 * Builds a card-style dialog from one inflated layout with four regions: an icon, a title
 * container, a text container and a button container, plus a close icon. Subclasses fill these
 * regions through the protected add and set methods. Width is fixed from the display width. Height
 * is worked out once layout is ready, by summing the regions' measured heights, paddings and
 * margins, and is capped at a maximum. The close icon and cancelling are off until showCloseButton
 * is called. setDismissAction decides what both the close icon and a cancel do.
 */
package com.gardaria.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.callback.Action;
import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.ui.buttons.ButtonPalette;
import com.gardaria.android.ui.styles.PressableStyle;
import com.gardaria.android.ui.styles.ViewStyle;
import com.gardaria.android.util.DeviceUtil;

public abstract class AbstractDialog extends Dialog {

  /**
   * Content area height minus 60dp, in pixels; the computed dialog height is clamped to this
   * value.
   */
  private final int maxHeight;
  private final Context context;
  /**
   * Display width minus 60dp, in pixels. For example, 1080px at density 3 gives 1080 - 180 = 900.
   * Titles and texts also take their width from this value.
   */
  private final int dialogWidth;
  protected View contentView;
  private LinearLayout buttonContainer;
  private ImageButton closeButton;
  /**
   * Counts the buttons created so far, so that each button gets a 1-based test description such as
   * ui_test__button_1, then _2.
   */
  private int buttonCount = 0;

  protected AbstractDialog(Context context) {
    this(context, false);
  }

  /**
   * When the flag is true, the height pass uses the text container's laid-out height as it stands.
   * When it is false, the text container is measured again without constraints.
   */
  protected AbstractDialog(Context context, boolean deactivateAutmaticListener) {
    super(context, R.style.CustomDialog);
    this.context = context;
    contentView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
    buttonContainer =
        (LinearLayout) contentView.findViewById(R.id.dialog__button_container);
    closeButton =
        (ImageButton) contentView.findViewById(R.id.dialog__close_icon);

    closeButton.setBackgroundResource(R.drawable.icon_close_menubar);
    // Sets the default close behaviour: no action, then dismiss. It needs closeButton, so it must
    // come after the lookup above.
    setDismissAction(null, true);

    // Starts the dialog with the close icon hidden and the dialog not cancelable. Subclasses call
    // showCloseButton to turn both on.
    hideCloseButton();
    setContentView(contentView);
    dialogWidth =
        DeviceUtil.getDisplayWidthPx() - DeviceUtil.dpToPixelsBoxed(60);
    maxHeight =
        DeviceUtil.getContentAreaHeight()
            - DeviceUtil.dpToPixelsBoxed(60);

    // The minimum height is half the width, for example 450px when dialogWidth is 900px.
    contentView.setMinimumHeight(dialogWidth / 2);
    // Relies on setContentView above having given contentView its layout params; before that call,
    // getLayoutParams would have none to set.
    contentView.getLayoutParams().width = dialogWidth;
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(
        new GlobalLayoutListener(contentView) {

          // sizes the dialog to its content, capped at maxHeight
          @Override
          public void onLayoutReady() {
            contentView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams layoutParams =
                contentView.getLayoutParams();
            ImageView icon =
                (ImageView) contentView
                    .findViewById(R.id.dialog__icon);

            LinearLayout title_container =
                (LinearLayout) contentView
                    .findViewById(R.id.dialog__title_container);
            LinearLayout text_container =
                (LinearLayout) contentView
                    .findViewById(R.id.dialog__text_container);

            // Measured heights leave out margins, so the three fixed regions are summed here and
            // the spacing is added further down.
            int totalCalculatedHeight =
                icon.getMeasuredHeight()
                    + title_container.getMeasuredHeight()
                    + buttonContainer.getMeasuredHeight();

            if (deactivateAutmaticListener) {

              totalCalculatedHeight +=
                  text_container.getHeight();

            } else {
              text_container.measure(
                  View.MeasureSpec.makeMeasureSpec(
                      View.MeasureSpec.UNSPECIFIED,
                      View.MeasureSpec.UNSPECIFIED),
                  View.MeasureSpec.makeMeasureSpec(
                      View.MeasureSpec.UNSPECIFIED,
                      View.MeasureSpec.UNSPECIFIED));

              totalCalculatedHeight +=
                  text_container.getMeasuredHeight();

            }

            // Adds the outer padding plus the padding and margins of each region, so that the
            // total covers the whole card.
            totalCalculatedHeight +=
                (contentView.getPaddingBottom() + contentView
                    .getPaddingTop())
                    + measureVerticalSpace(icon)
                    + measureVerticalSpace(title_container)
                    + measureVerticalSpace(text_container)
                    + measureVerticalSpace(buttonContainer);
            // Clamps the height. With maxHeight 1600, a total of 1500 stays at 1500 and a total of
            // 1800 becomes 1600.
            layoutParams.height =
                totalCalculatedHeight > maxHeight ? maxHeight
                    : totalCalculatedHeight;
            contentView.setLayoutParams(layoutParams);
          }



        });
  }

  protected void addTitle(String title) {
    addTitle(title, true);
  }

  /**
   * Casts to RelativeLayout.LayoutParams, so any view passed in must sit directly in a
   * RelativeLayout; otherwise a ClassCastException is thrown.
   */
  private int measureVerticalSpace(View view) {
    return view.getPaddingBottom()
        + view.getPaddingTop()
        + ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin
        + ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
  }

  /**
   * Each call appends another text view to the title container, so repeated calls stack titles
   * instead of replacing them. The width is dialogWidth minus the content view's horizontal
   * padding.
   */
  protected void addTitle(String title, boolean makeUpperCase) {
    TextView titleView = new CustomFontTextView(context);
    titleView.setText(title);
    titleView.setAllCaps(makeUpperCase);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        context.getResources().getDimension(R.dimen.loox_h4));
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    // Every title gets the same test description, whatever its text.
    titleView.setContentDescription("ui_test__dialog_title");
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.width =
        dialogWidth
            - contentView.getPaddingRight()
            - contentView.getPaddingLeft();
    LinearLayout title_container =
        (LinearLayout) contentView
            .findViewById(R.id.dialog__title_container);
    titleView.setGravity(Gravity.CENTER_HORIZONTAL
        | Gravity.CENTER_VERTICAL);
    title_container.addView(titleView, layoutParams);
  }

  /**
   * Sets the drawable as the background rather than the image source, so it stretches to the icon
   * view's bounds.
   */
  protected void setIconResource(int drawableResourceId) {
    ImageView imageView =
        (ImageView) contentView.findViewById(R.id.dialog__icon);
    imageView.setBackgroundResource(drawableResourceId);
  }

  /**
   * Appends one text view per call, styled as small blue-grey copy with 15dp horizontal padding;
   * centered also centers it vertically.
   */
  protected void addText(String text, boolean centered) {
    TextView titleView = new CustomFontTextView(context);
    titleView.setText(text);
    titleView.setTextColor(context.getResources().getColor(
        R.color.loox_blue_grey));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        context.getResources().getDimension(
            R.dimen.loox_copy_small));
    titleView.setPadding(DeviceUtil.dpToPixelsBoxed(15), 0,
        DeviceUtil.dpToPixelsBoxed(15), 0);

    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.width =
        dialogWidth
            - contentView.getPaddingRight()
            - contentView.getPaddingLeft();
    if (centered) {
      titleView.setGravity(Gravity.CENTER_HORIZONTAL
          | Gravity.CENTER_VERTICAL);
    }
    LinearLayout textContainer =
        (LinearLayout) contentView
            .findViewById(R.id.dialog__text_container);
    // If the text container holds exactly one ScrollView, the text goes inside it so that it
    // scrolls; in every other case it is added to the container directly.
    if (textContainer.getChildCount() == 1
        && textContainer.getChildAt(0) instanceof ScrollView) {
      ScrollView scrollView = (ScrollView) textContainer.getChildAt(0);
      scrollView.addView(titleView, layoutParams);
    } else {
      textContainer.addView(titleView, layoutParams);
    }

  }

  /**
   * Besides showing the icon, this makes the back key and touches outside cancel the dialog, and a
   * cancel runs the listener installed by setDismissAction.
   */
  protected void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
    closeButton.setClickable(true);
    closeButton.setContentDescription("ui_test__dialog_close");
    setCancelable(true);
    setCanceledOnTouchOutside(true);

  }

  protected void addText(String text) {
    addText(text, true);
  }

  /**
   * Red wins over secondaryStyle when both are true; if neither is set, the layout's default style
   * is kept. Each button is wrapped in its own padded LinearLayout and appended to the button
   * container, so buttons stack in the order they are added.
   */
  private CustomTextButton createButton(String title, boolean redButton,
      boolean secondaryStyle) {
    LinearLayout relativeLayout = new LinearLayout(context);
    CustomTextButton button = null;
    if (redButton) {
      button =
          (CustomTextButton) getLayoutInflater().inflate(
              R.layout.custom_cta_button, relativeLayout, false);
      ViewStyle style = button.getStyle();
      style.setPressableStyle(new PressableStyle(
          ButtonPalette.RED_BUTTON,
          ButtonPalette.RED_BUTTON_PRESSED));
      style.applyTo(button);
    } else if (secondaryStyle) {
      button =
          (CustomTextButton) getLayoutInflater().inflate(
              R.layout.custom_cta_button, relativeLayout, false);
      ViewStyle style = button.getStyle();
      style.setPressableStyle(new PressableStyle(
          ButtonPalette.WHITE_BUTTON_BLUE_BORDER,
          ButtonPalette.WHITE_BUTTON_BLUE_BORDER_PRESSED));
      style.applyTo(button);
    } else {
      // default
      button =
          (CustomTextButton) getLayoutInflater().inflate(
              R.layout.custom_cta_button, relativeLayout, false);
    }
    button.setText(title);
    button.setAllCaps(true);

    button.setPadding(DeviceUtil.dpToPixelsBoxed(15),
        DeviceUtil.dpToPixelsBoxed(10), DeviceUtil.dpToPixelsBoxed(15),
        DeviceUtil.dpToPixelsBoxed(10));

    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    relativeLayout.addView(button, layoutParams);

    relativeLayout.setMinimumHeight(DeviceUtil.dpToPixelsBoxed(38));
    int padding = DeviceUtil.dpToPixelsBoxed(5);
    relativeLayout.setPadding(padding,
         padding, padding, padding);
    buttonContainer.addView(relativeLayout, layoutParams);
    // The counter goes up before the description is built, so the first button is numbered 1.
    buttonCount++;
    button.setContentDescription("ui_test__button_" + buttonCount);

    return button;
  }

  /**
   * INVISIBLE keeps the icon's space in the layout. The dialog also becomes non-cancelable, so it
   * closes only through its buttons.
   */
  protected void hideCloseButton() {
    closeButton.setVisibility(View.INVISIBLE);
    closeButton.setClickable(false);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }

  /**
   * Replaces both the close-icon listener and the cancel listener, so the last call wins. The
   * action runs before the dialog closes. When dismissDialog is false, the action runs and the
   * dialog stays open.
   */
  protected void setDismissAction(final Action action,
      final boolean dismissDialog) {

    closeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (action != null) {
          action.perform();
        }
        if (dismissDialog) {
          hide();
          dismiss();
        }
      }
    });
    // Covers cancels from the back key or an outside touch, which only happen while the dialog is
    // cancelable.
    setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface arg0) {
        if (action != null) {
          action.perform();
        }
        if (dismissDialog) {
          hide();
          dismiss();
        }
      }
    });

  }

  /**
   * Shortcut that adds a button in the default style that posts postEvent.
   */
  protected void addButton(final BaseEvent postEvent, String title,
      final boolean red, final boolean closeDialog) {
    addButtonWithAction(postEvent, title, red, closeDialog, false);
  }

  protected void addButton(final Action action, String title,
      final boolean red, final boolean closeDialog) {
    addButtonWithAction(action, title, red, closeDialog, false);
  }

  /**
   * A null action is allowed; the button then only closes the dialog, or does nothing if
   * closeDialog is false.
   */
  protected void addButtonWithAction(final Action action, String title,
      final boolean redButton, final boolean closeDialog,
      boolean secondaryStyle) {
    CustomTextButton button =
        createButton(title, redButton, secondaryStyle);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (action != null) {
          action.perform();
        }
        if (closeDialog) {
          hide();
          dismiss();
        }
      }
    });
  }

  /**
   * The event is posted to the EventBus before the dialog is hidden and dismissed; a null event
   * skips the post.
   */
  protected void addButtonWithAction(final BaseEvent postEvent,
      String title, final boolean redButton, final boolean closeDialog,
      boolean secondaryStyle) {
    CustomTextButton button =
        createButton(title, redButton, secondaryStyle);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (postEvent != null) {
          EventBus.post(postEvent);
        }
        if (closeDialog) {
          hide();
          dismiss();
        }
      }
    });
  }
}
