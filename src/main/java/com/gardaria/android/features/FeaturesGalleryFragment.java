/*
 * Shows a full-screen image gallery for one FeaturesEntry passed in the arguments, and for one
 * particular entry also a button that opens the purchase page. newInstance puts the entry into the
 * bundle, and onCreateView inflates the onboarding layout. initFragment reads the entry back,
 * turns each of its image strings into an Image, wraps them as GalleryItems and adds the resulting
 * GalleryView to the gallery container. With no entry in the arguments the page stays empty and
 * untitled.
 */
package com.gardaria.android.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.gallery.GalleryItem;
import com.gardaria.android.core.view.gallery.GalleryOptions;
import com.gardaria.android.core.view.gallery.GalleryView;
import com.gardaria.android.features.model.FeaturesEntry;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

/**
 * Feature overview page.
 */
public class FeaturesGalleryFragment extends AbstractFragment<RelativeLayout> {

	@Override
	protected void initFragment() {
		// This is null when the bundle has no "arg_entry", and the whole block below is then
		// skipped.
		FeaturesEntry entry = (FeaturesEntry) getArguments().getSerializable(
				"arg_entry");

		LinearLayout container = (LinearLayout) contentView.findViewById(R.id.onboarding__gallery_container);
		if (entry != null) {
			// The title gets the same upper-casing and mixed-case repair of one brand word that
			// the list page applies to its row titles.
			viewController.setTitle(TranslationUtil.getStringMaybeUpper(entry.getTitleIdentifier(), true).replace("ACMEPLUS", "ACMEplus"));

			ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
			for (String imageUrl : entry.getImageUrls()) {
				Image item;
				// entries without ".jpg" are drawable resource ids
				if (!imageUrl.contains(".jpg")) {
					item =new Image();
					item.setIsStoredOnDevice(false);
					item.setIsDrawable(true);
					// parseInt expects the decimal text written by Integer.toString in
					// FeaturesListFragment.buildEntries, so a drawable id round-trips through its
					// digits. A non-numeric string without ".jpg" throws NumberFormatException
					// here.
					item.setResourceId(Integer.parseInt((imageUrl)));
				} else {
					item = new Image();
					// Relative paths such as "myplan/…" are appended to one fixed remote folder.
					item.setImageLink("https://static.example/_files/app_features/android/" + imageUrl);
				}
				// This is set in both branches, so no gallery image is cached.
				item.setIsCachable(false);
				GalleryItem galleryItem = new GalleryItem(item);
				galleryItems.add(galleryItem);
			}
			GalleryOptions options = new GalleryOptions();
			options.setDisplayMode(GalleryOptions.DisplayMode.FULLSCREEN);
			options.setCaptionsEnabled(false);
			options.setAlternativeStyle(true);
			GalleryView galleryView = new GalleryView(galleryItems, 0, contentView, options);
			container.addView(galleryView.getView());
		
			// Only the entry whose title resource is R.string.features_loox_plus_title shows the
			// purchase button, so the title id serves as the entry's identity. Other entries leave
			// the button as the layout defines it.
			if (entry.getTitleIdentifier() == R.string.features_loox_plus_title) {
				View actionButton = contentView.findViewById(R.id.onboarding__actionbutton);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setOnClickListener(v -> AppContextHolder.getActivity().showFragment(PurchaseFragment.newInstance(false)));
			}
		}
	}

	public static FeaturesGalleryFragment newInstance(FeaturesEntry entry) {
		final Bundle bundle = new Bundle();
		// This key must match the one initFragment reads with getSerializable.
		bundle.putSerializable("arg_entry", entry);
		final FeaturesGalleryFragment fragment = new FeaturesGalleryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public RelativeLayout onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflateView(R.layout.onboarding, container);
		return contentView;
	}

	@Override
	public void refreshContent() {
	}
}
