/*
 * Wraps the title bar views of a screen's window and switches them between states. The constructor
 * looks up every child view once and keeps the references, so the window must already hold the
 * title bar layout when it runs. The filter, menu and edit-button methods share those views, so a
 * later call overrides an earlier one: showFilter and hideFilter hide the menu, while
 * showFilterClose and hideAll show it again.
 */
package com.gardaria.android.core.view;

import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.util.DeviceUtil;

public class TitleBar
{
  /**
   * Every view field stays null when the constructor gets a null window; setTitle is the only
   * method that checks for a null view.
   */
  private TextView titleText;
  private TextView subtitleText;
  private ImageButton backButton;
  private ImageButton nextButton;
  private ImageButton previousButton;
  private ImageButton filterOpenButton;
  private ImageButton filterCloseButton;
  private ImageButton filterConfirmButton;

  private LinearLayout progressContainer;
  private LinearLayout editButtonContainer;
  private LinearLayout menuContainer;

  private View centerImage;

  /**
   * BOTH shows the filter close button next to the confirm button; SINGLE shows only the confirm
   * button.
   */
  public enum ButtonMode
  {
    BOTH, SINGLE;

  }

  public TitleBar(final Window activityView)
  {
    if (activityView != null) {
      this.titleText = (TextView) activityView.findViewById(R.id.global_titlebar_view_title);
      this.subtitleText = (TextView) activityView.findViewById(R.id.global_titlebar_view_subtitle);
      this.backButton = (ImageButton) activityView.findViewById(R.id.global_titlebar__back_button);
      this.nextButton = (ImageButton) activityView.findViewById(R.id.global_titlebar__next_button);
      this.previousButton = (ImageButton) activityView.findViewById(R.id.global_titlebar__previous_button);
      this.filterOpenButton = (ImageButton) activityView.findViewById(R.id.global_titlebar__filter_open);
      this.filterCloseButton = (ImageButton) activityView.findViewById(R.id.global_titlebar__filter_close);
      this.filterConfirmButton = (ImageButton) activityView.findViewById(R.id.global_titlebar__filter_confirm);
      this.progressContainer = (LinearLayout) activityView.findViewById(R.id.global_titlebar__documentation_progress_container);
      this.editButtonContainer = (LinearLayout) activityView.findViewById(R.id.global_titlebar__analysis_edit_button_container);
      this.menuContainer = (LinearLayout) activityView.findViewById(R.id.global_titlebar_view_menubutton);
      this.centerImage = activityView.findViewById(R.id.global_titlebar_view_centerimage);
    }
  }

  /**
   * The confirm button is always shown, the close button only for BOTH, and the edit buttons and
   * menu are hidden so only the filter controls remain.
   */
  public void showFilter(final ButtonMode buttonMode)
  {
    getFilterConfirmButton().setVisibility(View.VISIBLE);
    getFilterConfirmButton().setClickable(true);
    if(buttonMode == ButtonMode.BOTH) {
      getFilterCloseButton().setVisibility(View.VISIBLE);
      getFilterCloseButton().setClickable(true);
    }
    getEditButtonContainer().setVisibility(View.GONE);
    getEditButtonContainer().setClickable(false);
    hideMenu();
  }

  public void showFilterBoth() {
    showFilter(ButtonMode.BOTH);
  }

  public ImageButton getFilterOpenButton() {
    return filterOpenButton;
  }

  public ImageButton getFilterCloseButton()
  {
    return filterCloseButton;
  }

  public ImageButton getFilterConfirmButton()
  {
    return filterConfirmButton;
  }

  public LinearLayout getEditButtonContainer()
  {
    return editButtonContainer;
  }

  public ImageButton getNextButton()
  {
    return nextButton;
  }

  public LinearLayout getProgressContainer()
  {
    return progressContainer;
  }

  public ImageButton getPreviousButton()
  {
    return previousButton;
  }

  public ImageButton getBackButton()
  {
    return backButton;
  }

  /**
   * The title line of the bar.
   */
  public TextView getHeaderView()
  {
    return titleText;
  }

  /**
   * The line under the title; hidden unless a screen shows it.
   */
  public TextView getSubtitleView()
  {
    return subtitleText;
  }

  /**
   * Hides the filter buttons, the edit buttons and the menu together; the filter open button is
   * left as it is.
   */
  public void hideFilter()
  {
    getFilterConfirmButton().setVisibility(View.GONE);
    getFilterConfirmButton().setClickable(false);
    getFilterCloseButton().setVisibility(View.GONE);
    getFilterCloseButton().setClickable(false);
    getEditButtonContainer().setVisibility(View.GONE);
    getEditButtonContainer().setClickable(false);
    hideMenu();
  }

  public void hideCenterImage()
  {
    centerImage.setVisibility(View.GONE);
  }

  public void hideMenu ()
  {
    menuContainer.setVisibility(View.GONE);
  }

  /**
   * Resets the bar to its plain state: navigation, progress, edit and filter buttons, the center
   * image and the title icon go away and the menu comes back. The back button, the filter open
   * button, the title and the subtitle are not touched.
   */
  public void hideAll()
  {
    getNextButton().setVisibility(View.GONE);
    getPreviousButton().setVisibility(View.GONE);
    getProgressContainer().setVisibility(View.GONE);
    getEditButtonContainer().setVisibility(View.GONE);
    getFilterCloseButton().setVisibility(View.GONE);
    getFilterConfirmButton().setVisibility(View.GONE);
    hideCenterImage();
    clearTitleIcon();
    showMenu();
  }

  public void showMenu() {
    menuContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Makes the whole title bar visible (the bar is the menu button's parent).
   */
  public void showToolbar()
  {
    ((View) menuContainer.getParent()).setVisibility(View.VISIBLE);
  }

  /**
   * The menu is hidden because the back button takes its place.
   */
  public void showBackButton()
  {
    hideMenu();
    getBackButton().setVisibility(View.VISIBLE);

    getBackButton().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        // The activity is fetched when the button is clicked, not when the listener is set.
        AppContextHolder.getActivity().goBack();
      }
    });
  }

  /**
   * Leaves filter mode: both filter buttons go, the edit buttons and the menu return.
   */
  public void showFilterClose()
  {
    getFilterConfirmButton().setVisibility(View.GONE);
    getFilterConfirmButton().setClickable(false);
    getFilterCloseButton().setVisibility(View.GONE);
    getFilterCloseButton().setClickable(false);
    getEditButtonContainer().setVisibility(View.VISIBLE);
    getEditButtonContainer().setClickable(true);
    showMenu();
  }

  public void setTitle(final String title)
  {
    if (titleText != null)
    {
      titleText.setText(title);
      titleText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the icon to the right of the title text.
   */
  public void setTitleIcon(final int icon)
  {
    // The icon takes the right-hand compound drawable slot, 6 dp from the text; the other three
    // slots are cleared.
    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    titleText.setCompoundDrawablePadding(DeviceUtil.dpToPixelsBoxed(6));
  }

  public void clearTitleIcon()
  {
    // Removes the drawable only; the padding set by setTitleIcon stays.
    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
  }

  public void setCenterImage(final int image) {
    setCenterImage(image, false);
  }

  /**
   * With overlapTitle the image gets a minimum size of 100 dp wide by 18 dp high and the title is
   * hidden; otherwise the minimum size drops to 0 and the title is shown.
   */
  public void setCenterImage(final int image, final boolean overlapTitle) {
    centerImage.setBackgroundResource(image);
    centerImage.setVisibility(View.VISIBLE);

    if (overlapTitle) {
      centerImage.setMinimumHeight(DeviceUtil.dpToPixelsBoxed(18));
      centerImage.setMinimumWidth(DeviceUtil.dpToPixelsBoxed(100));
      titleText.setVisibility(View.GONE);
    } else {
      centerImage.setMinimumHeight(0);
      centerImage.setMinimumWidth(0);
      titleText.setVisibility(View.VISIBLE);
    }
  }

}
