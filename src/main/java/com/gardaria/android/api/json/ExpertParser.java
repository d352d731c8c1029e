/*
 * Builds Expert objects from API JSON: parseExperts takes the data array from
 * JsonUtils.extractDataArray and runs parseExpert on each element. parseExpert copies scalar
 * fields directly and derives the others: years of practice from a start year, plan counts from a
 * keyed object, goals through a TrainingGoalBusiness lookup by title, and images through
 * ImageParser with fixed preferred widths. TrainingPlanParser also calls parseExpert to read a
 * plan's author.
 */
package com.gardaria.android.api.json;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao.EnumLookup;
import com.gardaria.android.core.model.dao.ExpertBusiness;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.util.DateUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExpertParser {

    public static Expert parseExpert(JsonElement el) {
        // extract the data element from the json
        JsonObject oel = el.getAsJsonObject();
        // Unwraps a nested data object, so a single-expert response and a list element share the
        // same mapping.
        if (oel.has("data")) {
            oel = oel.get("data").getAsJsonObject();
        }

        // Unlike the optional fields below, id is read without a has check, so the element must
        // carry it.
        final Expert expert = new Expert();

        // parse expert elements
        expert.setApiId(oel.get("id").getAsInt());

        if (oel.has("fname")) {
            expert.setFname(oel.get("fname").getAsString());
        }

        if (oel.has("lname")) {
            expert.setLname(oel.get("lname").getAsString());
        }

        if (oel.has("description")) {
            expert.setDescription(oel.get("description").getAsString());
        } else {
            // A missing description becomes an empty string rather than staying unset.
            expert.setDescription("");
        }

        if (oel.has("gender")) {
            expert.setGender(oel.get("gender").getAsString());
        }

        if (oel.has("expertism")) {
            expert.setExpertism(oel.get("expertism").getAsString());
        }

        if (oel.has("education")) {
            expert.setEducation(oel.get("education").getAsString());
        }

        if (oel.has("advanced_education")) {
            expert.setAdvancedEducation(oel.get("advanced_education").getAsString());
        }

        if (oel.has("practice_experience")) {
            // The JSON holds the year practice started, and experience is the current year minus
            // that year, so a start year ten years back yields 10.
            int expertsExperienceInYears = DateUtil.calendarNow().get(Calendar.YEAR) - oel.get("practice_experience").getAsInt();
            expert.setPracticeExperience(expertsExperienceInYears);
        }

        if (oel.has("rewards")) {
            expert.setRewards(oel.get("rewards").getAsString());
        }

        if (oel.has("plans_from_expert")) {
            JsonObject aJsonPlansFromExpert = oel.getAsJsonObject("plans_from_expert");
            Set<Map.Entry<String, JsonElement>> entrySet =
                    aJsonPlansFromExpert.entrySet();
            // An existing map on the expert is reused and extended; otherwise a fresh one is
            // created.
            HashMap<String, Integer> plansFromExpert = expert.getPlansFromExpert();

            if (plansFromExpert == null) {
                plansFromExpert = new HashMap<>();
            }

            // every key except "total" holds the number of plans of that type,
            // "total" holds the overall number of plans of the expert
            for (Map.Entry<String, JsonElement> tmp : entrySet) {
                // For {"x": 2, "y": 3, "total": 5} the map gets x=2 and y=3, and the 5 goes to the
                // total count set after the loop.
                String key = tmp.getKey();

                if (key.equals("total")) {
                    continue;
                }

                int count = aJsonPlansFromExpert.get(key).getAsInt();
                plansFromExpert.put(key, count);
            }

            expert.setPlansFromExpert(plansFromExpert);
            // total is read without a has check, so any plans_from_expert object must contain it.
            expert.setTotalPlansFromExpert(aJsonPlansFromExpert.get("total").getAsInt());
        }

        if (oel.has("goals")) {
            JsonArray goalsArray = oel.getAsJsonArray("goals");
            int goalsCount = goalsArray.size();

            // parse the goals, i.e find the respective goal item via the title
            ArrayList goals = new ArrayList<>(goalsArray.size());
            // Each goal title is resolved through TrainingGoalBusiness.findByName and added in
            // array order; whatever the lookup returns for a title goes into the raw list as is.
            EnumLookup goalBiz = new TrainingGoalBusiness();
            for (int i = 0; i < goalsCount; i++) {
                JsonElement nextGoalTitle = goalsArray.get(i);
                String parsedGoalTitle = nextGoalTitle.getAsString();
                goals.add(goalBiz.findByName(parsedGoalTitle));
            }
            expert.setGoals(goals);
        }

        if (oel.has("detail_image")) {
            Image detailImage = ImageParser.parseImage(oel.get("detail_image"));
            // Detail images are sized to 220 and preview images to 71.
            detailImage.setPreferredWidth(220);
            expert.setDetailImage(detailImage);
        }

        if (oel.has("preview_image")) {
            Image previewImage = ImageParser.parseImage(oel.get("preview_image"));
            previewImage.setPreferredWidth(71);
            expert.setPreviewImage(previewImage);
        }

        if (oel.has("gallery")) {
            // Gallery images are sized to 210 and kept both as a list and as a string built by
            // ExpertBusiness.joinImageIds, so both forms come from the same images.
            ArrayList<Image> smallGalleryImages = new ArrayList<>();

            JsonArray galleryImages = oel.getAsJsonArray("gallery");
            for (JsonElement imageElement : galleryImages) {
                Image galleryImage = ImageParser.parseImage(imageElement);
                galleryImage.setPreferredWidth(210);
                smallGalleryImages.add(galleryImage);
            }
            expert.setGalleryImages(smallGalleryImages);
            expert.setGalleryImagesAsString(new ExpertBusiness().joinImageIds(smallGalleryImages));
        }
        return expert;
    }

    public static ArrayList<Expert> parseExperts(JsonElement el) {
        JsonArray expertsArray = JsonUtils.extractDataArray(el);
        // Returns null, not an empty list, when no data array can be extracted.
        ArrayList<Expert> experts = null;

        if (expertsArray != null) {
            experts = new ArrayList<>();
            for (int i = 0; i < expertsArray.size(); i++) {
                JsonElement nextExpertJsonElement = expertsArray.get(i);
                experts.add(parseExpert(nextExpertJsonElement));
            }
        }
        return experts;
    }
}
