/*
 * Extends the shared exercise mapping for Exercise. After BaseExerciseParser.parseExercise fills
 * the common fields, it adds a gallery, a preview image and a detail image, each parsed by
 * ImageParser and given a preferred width. These extra keys are read from the element as passed
 * in, not from a nested data object.
 */
package com.gardaria.android.api.json;

import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.Image;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ExerciseParser extends BaseExerciseParser<Exercise> {
    public ExerciseParser() {
        super(Exercise.class);
    }

    @Override
    public Exercise parseExercise(JsonElement el) {
        Exercise e = super.parseExercise(el);
        JsonObject oel = el.getAsJsonObject();

        if (oel.has("gallery")) {
            applyGalleryImages(e, oel.getAsJsonArray("gallery"));
        }

        if (oel.has("preview_image")) {
            Image previewImage = ImageParser.parseImage(oel.get("preview_image"));
            // Preview images are sized to 90 and detail images to Dimens.sizeMedium.
            previewImage.setPreferredWidth(90);
            e.setPreviewImage(previewImage);
        }

        if (oel.has("detail_image")) {
            Image detailImage = ImageParser.parseImage(oel.get("detail_image"));
            detailImage.setPreferredWidth(Dimens.sizeMedium);
            e.setDetailImage(detailImage);
        }
        return e;
    }

    /**
     * Parses every gallery entry at Dimens.sizeLarge, but only the first five fill the slots
     * galleryImage1 to galleryImage5. With seven entries the last two are parsed and then dropped;
     * with two entries, slots 3 to 5 keep whatever they held before.
     */
    private void applyGalleryImages(Exercise e, JsonArray galleryElements) {
        if (e == null || galleryElements == null) {
            return;
        }
        List<Image> galleryImages = new ArrayList<>();
        final int imageCount = galleryElements.size();

        for (int i = 0; i < imageCount; i++) {
            JsonElement nextImageElement = galleryElements.get(i);
            Image galleryImage = ImageParser.parseImage(nextImageElement);
            galleryImage.setPreferredWidth(Dimens.sizeLarge);
            galleryImages.add(galleryImage);
        }

        if (imageCount > 0 && galleryImages.get(0) != null) {
            e.setGalleryImage1(galleryImages.get(0));
        }
        if (imageCount > 1 && galleryImages.get(1) != null) {
            e.setGalleryImage2(galleryImages.get(1));
        }
        if (imageCount > 2 && galleryImages.get(2) != null) {
            e.setGalleryImage3(galleryImages.get(2));
        }
        if (imageCount > 3 && galleryImages.get(3) != null) {
            e.setGalleryImage4(galleryImages.get(3));
        }
        if (imageCount > 4 && galleryImages.get(4) != null) {
            e.setGalleryImage5(galleryImages.get(4));
        }
    }
}
