/*
 * Pager adapter that builds one page per GalleryItem, inflating an inline or a fullscreen layout,
 * loading the item's image and setting its caption. Live pages are kept in itemViews, so a tap can
 * flip captionsEnabled and re-apply caption visibility on every attached page. Page clicks are
 * passed to the item click listener with their position. Each successful image load calls the dots
 * listener without a null check, so setDotsListener must run before any page loads.
 */
package com.gardaria.android.core.view.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;

import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {

	private final LayoutInflater inflater;
	private GalleryView.OnItemClickListener itemClickListener;
	private GalleryView.OnDotsUpdateListener dotsListener;
	private ArrayList<GalleryItem> items;
	private boolean captionsEnabled;
	private boolean toggleOnTap;
	private Action onToggle;
	private boolean fitWidth = true;

	/**
	 * Holds the pages that are attached right now. instantiateItem adds to it and destroyItem
	 * removes from it.
	 */
	private ArrayList<View> itemViews;

	private GalleryOptions.DisplayMode displayMode;

	// ------

	public GalleryAdapter(GalleryOptions.DisplayMode displayMode, Context context, ArrayList<GalleryItem> items, boolean enableCaptions) {

		this.displayMode = displayMode;
		this.items = items;
		this.captionsEnabled = enableCaptions;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemViews = new ArrayList<View>();
	}

	private void updateCaptions() {

		// A caption with empty text is always hidden, since it was never set. Any other caption
		// follows captionsEnabled.
		for (View view : itemViews) {

			if(view == null) {
				continue;
			}

			TextView captionView = (TextView) view.findViewById(R.id.gallery_image__caption);
			String caption = captionView.getText().toString();

			if (caption.isEmpty()) {
				captionView.setVisibility(View.GONE);
				continue;
			}
			if (captionsEnabled) {
				captionView.setVisibility(View.VISIBLE);
			} else captionView.setVisibility(View.GONE);
		}
	}


	/** the number of pages that should be in the gallery */
	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		//inflate layout or view depending on the display mode
		int layout_id = R.layout.gallery_inline_image;

		// Every mode other than FULLSCREEN keeps the inline layout.
		switch(displayMode) {
			case FULLSCREEN:
				layout_id = R.layout.gallery_fullscreen_image;
				break;
		}
		View view = inflater.inflate(layout_id, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.gallery_image__image);

		//load image
		ImageOptions.Builder options = new ImageOptions.Builder();
		options.setHeight(Dimens.sizeMedium);
		// The success callback tells the gallery to re-check the dots after the image arrives.
		options.setTransformation(new Callback() {
			public void onSuccess() {
				dotsListener.onUpdate();
			}

			public void onError() {
			}
		});
		// With fitWidth off, the page gets a dark background, side padding of one eighth of the
		// screen width, and an image three quarters of the width wide. For example, a 1080 px
		// screen gives 135 px padding on each side and an 810 px image.
		if(!fitWidth){
			view.setBackgroundColor(LooxApplication.getAppContext().getResources().getColor(R.color.loox_blue_darker));
			view.setPadding(Math.round(DeviceUtil.getScreenWidthPx()/8), 0, Math.round(DeviceUtil.getScreenWidthPx()/8), 0);

			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = Math.round(DeviceUtil.getScreenWidthPx()*3/4);
			options.setHeight(Math.round(DeviceUtil.getScreenWidthDpValue()*3/4));
			imageView.setLayoutParams(params);
		}
		ImageLoader.loadImage(imageView, items.get(position).getImage(), options.build());

		//set caption
		TextView captionView = (TextView) view.findViewById(R.id.gallery_image__caption);
		String captionValue = items.get(position).getCaption();

		if (captionValue != null && !captionValue.isEmpty()) {
			captionView.setText(captionValue);
		} else
			captionView.setVisibility(View.GONE);
		// Turning captions off hides the caption even when its text is present.
		if(!captionsEnabled){
			captionView.setVisibility(View.GONE);
		}

		//call external listener
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
				//own toggle click
				if (toggleOnTap){
					// Flips captionsEnabled for the whole adapter, not just this page.
					if (!captionsEnabled){
						captionsEnabled = true;
					} else{
						captionsEnabled = false;
					}

					// onToggle must be non-null whenever toggleOnTap is true. updateCaptions then
					// applies the new flag to every live page.
					onToggle.perform();
					updateCaptions();
				}
			}

		});

		container.addView(view);
		itemViews.add(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view , Object object) {

		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);
		// Removing the page here keeps itemViews limited to attached pages.
		itemViews.remove(object);
	}

	// ---------
	public void setToggleOnTap(boolean toggleOnTap, Action onToggle) {
		this.toggleOnTap = toggleOnTap;
		this.onToggle = onToggle;
	}

	public void setItemClickListener(GalleryView.OnItemClickListener listener) {

		itemClickListener = listener;
	}

	public void setDotsListener(GalleryView.OnDotsUpdateListener dotsListener) {

		this.dotsListener = dotsListener;
	}


	public void setFitWidth(boolean enable) {

		fitWidth = enable;
	}

}
