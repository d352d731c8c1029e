package com.gardaria.android.core.view;

/**
 * Back-button hooks for fragments; AbstractFragment consumes back by default.
 */
public interface IFragment
{
  /**
   * Called when the back button is pressed.
   */
  void onBackPressed();

  boolean consumesBack();
}
