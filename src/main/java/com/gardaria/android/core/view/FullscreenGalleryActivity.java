/*
 * Shows a list of images full-screen in a GalleryView. Callers build the launch intent with
 * createIntent, which carries the images and a start position. onCreate wraps each Image as a
 * captioned GalleryItem and adds the gallery view into the layout frame. After recreation, the
 * saved position and dot visibility win over the intent. onSaveInstanceState writes the gallery's
 * current index and dot visibility back under the same keys.
 */
package com.gardaria.android.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.view.gallery.GalleryItem;
import com.gardaria.android.core.view.gallery.GalleryOptions;
import com.gardaria.android.core.view.gallery.GalleryView;

import java.util.ArrayList;

public class FullscreenGalleryActivity extends Activity
{
  /**
   * Read from the intent on every onCreate, including after recreation, and not changed
   * afterwards.
   */
  private ArrayList<Image> images;
  private GalleryView galleryController;

  public static Intent createIntent(Context parent, ArrayList<Image> images, int position)
  {
    Intent fullscreenGalleryIntent = new Intent(parent, FullscreenGalleryActivity.class);
    // NEW_TASK lets the activity be started from a context that is not an activity.
    fullscreenGalleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    fullscreenGalleryIntent.putExtra("image_list", images);
    fullscreenGalleryIntent.putExtra("current_position", position);
    return fullscreenGalleryIntent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fullscreen_gallery_parent);

    Bundle intentExtras = getIntent().getExtras();
    images = intentExtras.getParcelableArrayList("image_list");
    // Defaults: start at image 0 with the dots shown.
    int currentPosition = 0;
    boolean uiVisible = true;

    // Saved state takes precedence, so a rotation keeps the page the user moved to rather than the
    // original start position.
    if (savedInstanceState != null)
    {
      if (savedInstanceState.containsKey("current_position"))
      {
        currentPosition = savedInstanceState.getInt("current_position");
      }

      if (savedInstanceState.containsKey("ui_visible"))
      {
        uiVisible = savedInstanceState.getBoolean("ui_visible");
      }
    }
    else
    {
      // A fresh launch reads only the position from the intent; dot visibility stays true.
      if (intentExtras.containsKey("current_position"))
      {
        currentPosition = intentExtras.getInt("current_position");
      }
    }

    LinearLayout galleryFrame = (LinearLayout) this.findViewById(R.id.gallery_fullscreen_view);

    // This local list shadows the field, which is why the loop reads this.images.
    ArrayList<GalleryItem> images = new ArrayList<GalleryItem>();
    for (Image image : this.images)
    {
      GalleryItem item = new GalleryItem(image);
      item.setCaption(image.getCaption());
      images.add(item);
    }

    GalleryOptions galleryOptions = new GalleryOptions();
    galleryOptions.setDisplayMode(GalleryOptions.DisplayMode.FULLSCREEN);
    galleryOptions.setDotsVisible(uiVisible);
    galleryOptions.setAutoScroll(true);
    // The gallery is built with the frame and options before its view is added to that frame.
    galleryController = new GalleryView(images, currentPosition, galleryFrame, galleryOptions);

    galleryFrame.addView(galleryController.getView());
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Same keys onCreate reads from savedInstanceState.
    outState.putInt("current_position", galleryController.getSelectedIndex());
    outState.putBoolean("ui_visible", galleryController.isDotsVisible());

    super.onSaveInstanceState(outState);
  }
}
