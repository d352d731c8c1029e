/*
 * Builds a full-screen gallery of three fixed drawable pages in onCreate and hands it this
 * activity, which the gallery later calls back through openMainActivity to leave the onboarding.
 */
package com.gardaria.android.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.view.gallery.GalleryItem;
import com.gardaria.android.core.view.gallery.GalleryOptions;
import com.gardaria.android.core.view.gallery.GalleryView;
import com.gardaria.android.settings2.SettingsPrefs;

import java.util.ArrayList;

/**
 * The onboarding gallery, which MainActivity starts while "onboarding-6.1.0-shownOnce" is not set
 * (first start; a logout clears the flag, a login sets it). Showing it sets the flag. Swiping on past
 * the last page leads on to the main screen (GalleryView).
 */
public class OnboardingActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.onboarding);
    // The flag is set as soon as the screen is created, so leaving early still counts as shown.
    SettingsPrefs.setBoolean("onboarding-6.1.0-shownOnce", true);
    ScreenEvents.logOnboardingScreen();

    ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    // Each page is a drawable resource, not a device file, and is kept out of the image cache; the
    // array order is the page order.
    for (int drawable : new int[] { R.drawable.onboarding_plan_create, R.drawable.onboarding_plan_find, R.drawable.onboarding_loox_news })
    {
      Image image = new Image();
      image.setIsStoredOnDevice(false);
      image.setIsDrawable(true);
      image.setResourceId(drawable);
      image.setIsCachable(false);
      items.add(new GalleryItem(image));
    }

    // Captions are off and the gallery runs full screen in its alternative style.
    GalleryOptions options = new GalleryOptions();
    options.setDisplayMode(GalleryOptions.DisplayMode.FULLSCREEN);
    options.setCaptionsEnabled(false);
    options.setAlternativeStyle(true);

    // The gallery builds its own view, which only appears once it is added to this container from
    // the layout.
    LinearLayout container = (LinearLayout) findViewById(R.id.onboarding__gallery_container);
    // This constructor keeps the context, through which the gallery calls openMainActivity.
    GalleryView galleryView = new GalleryView(this, items, 0, container, options);
    container.addView(galleryView.getView());
  }

  /**
   * Opens the main screen anew; the onboarding ends.
   */
  public void openMainActivity()
  {
    LooxApplication.navigateToMain(this);
  }
}
