package com.gardaria.android.api.json;

import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;

/**
 * Stored variant: images are parsed as StoredImage without preferred widths, and gallery images
 * keep a link to their exercise.
 */
public class StoredExerciseParser extends BaseExerciseParser<StoredExercise> {
    public StoredExerciseParser() {
        super(StoredExercise.class);
    }

    @Override
    public StoredExercise parseExercise(l_2 el) {
        StoredExercise e = super.parseExercise(el);
        o oel = el.e();

        if (oel.e("alternative_exercises")) {
            applyAlternativeExerciseIds(e, oel.b("alternative_exercises"));
        }

        if (oel.e("preview_image")) {
            StoredImage preview = StoredImageParser.parseStoredImage(oel.a("preview_image"));
            e.setPreviewImage(preview);
        }

        if (oel.e("detail_image")) {
            StoredImage detail = StoredImageParser.parseStoredImage(oel.a("detail_image"));
            e.setDetailImage(detail);
        }

        if (oel.e("gallery")) {
            applyGalleryImages(e, oel.b("gallery"));
        }

        if (oel.e("status")) {
            e.setStatus(oel.a("status").g());
        }

        if (oel.e("visibility")) {
            e.setVisibility(oel.a("visibility").a());
        }
        return e;
    }

    /**
     * Each entry is an object whose "id" is taken, e.g. [{"id":4},{"id":9}] gives "4,9". The
     * string is written even when empty.
     */
    private void applyAlternativeExerciseIds(StoredExercise se, i_2 valueArray) {
        StringBuilder alternativeIds = new StringBuilder();

        if (valueArray != null) {
            final int exCount = valueArray.size();
            for (int i = 0; i < exCount; i++) {
                if (i != 0) {
                    alternativeIds.append(",");
                }
                l_2 nextElement = valueArray.get(i).e().a("id");
                alternativeIds.append(nextElement.c());
            }
        }
        se.setAlternativeExerciseIds(alternativeIds.toString());
    }

    /**
     * Keeps the whole gallery with no five-image limit. A null array sets an empty list.
     */
    private void applyGalleryImages(StoredExercise se, i_2 valueArray) {
        ArrayList<StoredImage> gallery = new ArrayList<>();

        if (valueArray != null) {
            final int valueCount = valueArray.size();

            for (int i = 0; i < valueCount; i++) {
                l_2 nextElement = valueArray.get(i);
                StoredImage image = StoredImageParser.parseStoredImage(nextElement);
                // Each stored gallery image points back to its owning exercise.
                image.setStoredExercise(se);
                gallery.add(image);
            }
        }
        se.setGalleryImages(gallery);
    }
}
