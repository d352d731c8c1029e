/*
 * Extends the shared exercise mapping for StoredExercise. After BaseExerciseParser.parseExercise
 * fills the common fields, it adds alternative exercise ids, status, visibility and StoredImage
 * objects parsed by StoredImageParser. Unlike ExerciseParser, it sets no preferred widths on
 * images. The extra keys are read from the element as passed in, not from a nested data object.
 */
package com.gardaria.android.api.json;

import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class StoredExerciseParser extends BaseExerciseParser<StoredExercise> {
    public StoredExerciseParser() {
        super(StoredExercise.class);
    }

    @Override
    public StoredExercise parseExercise(JsonElement el) {
        StoredExercise e = super.parseExercise(el);
        JsonObject oel = el.getAsJsonObject();

        if (oel.has("alternative_exercises")) {
            applyAlternativeExerciseIds(e, oel.getAsJsonArray("alternative_exercises"));
        }

        if (oel.has("preview_image")) {
            StoredImage preview = StoredImageParser.parseStoredImage(oel.get("preview_image"));
            e.setPreviewImage(preview);
        }

        if (oel.has("detail_image")) {
            StoredImage detail = StoredImageParser.parseStoredImage(oel.get("detail_image"));
            e.setDetailImage(detail);
        }

        if (oel.has("gallery")) {
            applyGalleryImages(e, oel.getAsJsonArray("gallery"));
        }

        if (oel.has("status")) {
            e.setStatus(oel.get("status").getAsString());
        }

        if (oel.has("visibility")) {
            e.setVisibility(oel.get("visibility").getAsBoolean());
        }
        return e;
    }

    /**
     * Alternatives arrive as objects and only each id is kept, joined with commas. So [{"id": 3},
     * {"id": 8}] becomes "3,8", and an empty array becomes an empty string that is still stored.
     */
    private void applyAlternativeExerciseIds(StoredExercise se, JsonArray valueArray) {
        StringBuilder alternativeIds = new StringBuilder();

        if (valueArray != null) {
            final int exCount = valueArray.size();
            for (int i = 0; i < exCount; i++) {
                if (i != 0) {
                    alternativeIds.append(",");
                }
                JsonElement nextElement = valueArray.get(i).getAsJsonObject().get("id");
                alternativeIds.append(nextElement.getAsInt());
            }
        }
        se.setAlternativeExerciseIds(alternativeIds.toString());
    }

    /**
     * Every gallery image points back to its exercise through setStoredExercise. All parsed images
     * are kept with no cap, and the list is stored even when it is empty.
     */
    private void applyGalleryImages(StoredExercise se, JsonArray valueArray) {
        ArrayList<StoredImage> gallery = new ArrayList<>();

        if (valueArray != null) {
            final int valueCount = valueArray.size();

            for (int i = 0; i < valueCount; i++) {
                JsonElement nextElement = valueArray.get(i);
                StoredImage image = StoredImageParser.parseStoredImage(nextElement);
                image.setStoredExercise(se);
                gallery.add(image);
            }
        }
        se.setGalleryImages(gallery);
    }
}
