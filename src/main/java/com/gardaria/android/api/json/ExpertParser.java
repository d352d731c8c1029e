package com.gardaria.android.api.json;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao.EnumLookup;
import com.gardaria.android.core.model.dao.ExpertBusiness;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.util.DateUtil;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExpertParser {

    public static Expert parseExpert(l_2 el) {
        // extract the data element from the json
        o oel = el.e();
        if (oel.e("data")) {
            oel = oel.a("data").e();
        }

        final Expert expert = new Expert();

        // parse expert elements
        expert.setApiId(oel.a("id").c());

        if (oel.e("fname")) {
            expert.setFname(oel.a("fname").g());
        }

        if (oel.e("lname")) {
            expert.setLname(oel.a("lname").g());
        }

        if (oel.e("description")) {
            expert.setDescription(oel.a("description").g());
        } else {
            // A missing description becomes an empty string rather than staying unset.
            expert.setDescription("");
        }

        if (oel.e("gender")) {
            expert.setGender(oel.a("gender").g());
        }

        if (oel.e("expertism")) {
            expert.setExpertism(oel.a("expertism").g());
        }

        if (oel.e("education")) {
            expert.setEducation(oel.a("education").g());
        }

        if (oel.e("advanced_education")) {
            expert.setAdvancedEducation(oel.a("advanced_education").g());
        }

        if (oel.e("practice_experience")) {
            // The JSON holds the start year and the stored value is years of practice, e.g. a
            // start year eight years before the current one gives 8.
            int expertsExperienceInYears = DateUtil.calendarNow().get(Calendar.YEAR) - oel.a("practice_experience").c();
            expert.setPracticeExperience(expertsExperienceInYears);
        }

        if (oel.e("rewards")) {
            expert.setRewards(oel.a("rewards").g());
        }

        if (oel.e("plans_from_expert")) {
            o aJsonPlansFromExpert = oel.c("plans_from_expert");
            Set<Map.Entry<String, l_2>> entrySet =
                    aJsonPlansFromExpert.l();
            HashMap<String, Integer> plansFromExpert = expert.getPlansFromExpert();

            // Counts are merged into any existing map; a null map is replaced by a new one.
            if (plansFromExpert == null) {
                plansFromExpert = new HashMap<>();
            }

            // every key except "total" holds the number of plans of that type,
            // "total" holds the overall number of plans of the expert
            for (Map.Entry<String, l_2> tmp : entrySet) {
                String key = tmp.getKey();

                // "total" is kept out of the per-type map and stored separately below, which
                // requires "total" whenever "plans_from_expert" is present.
                if (key.equals("total")) {
                    continue;
                }

                int count = aJsonPlansFromExpert.a(key).c();
                plansFromExpert.put(key, count);
            }

            expert.setPlansFromExpert(plansFromExpert);
            expert.setTotalPlansFromExpert(aJsonPlansFromExpert.a("total").c());
        }

        if (oel.e("goals")) {
            i_2 goalsArray = oel.b("goals");
            int goalsCount = goalsArray.size();

            // parse the goals, i.e find the respective goal item via the title
            ArrayList goals = new ArrayList<>(goalsArray.size());
            EnumLookup goalBiz = new TrainingGoalBusiness();
            for (int i = 0; i < goalsCount; i++) {
                l_2 nextGoalTitle = goalsArray.get(i);
                String parsedGoalTitle = nextGoalTitle.g();
                goals.add(goalBiz.findByName(parsedGoalTitle));
            }
            expert.setGoals(goals);
        }

        if (oel.e("detail_image")) {
            Image detailImage = ImageParser.parseImage(oel.a("detail_image"));
            detailImage.setPreferredWidth(220);
            expert.setDetailImage(detailImage);
        }

        if (oel.e("preview_image")) {
            Image previewImage = ImageParser.parseImage(oel.a("preview_image"));
            previewImage.setPreferredWidth(71);
            expert.setPreviewImage(previewImage);
        }

        if (oel.e("gallery")) {
            ArrayList<Image> smallGalleryImages = new ArrayList<>();

            i_2 galleryImages = oel.b("gallery");
            for (l_2 imageElement : galleryImages) {
                Image galleryImage = ImageParser.parseImage(imageElement);
                galleryImage.setPreferredWidth(210);
                smallGalleryImages.add(galleryImage);
            }
            expert.setGalleryImages(smallGalleryImages);
            // The joined id string is built from the same list as the gallery, so both stay in
            // step.
            expert.setGalleryImagesAsString(new ExpertBusiness().joinImageIds(smallGalleryImages));
        }
        return expert;
    }

    /**
     * Returns null, not an empty list, when no data array can be extracted.
     */
    public static ArrayList<Expert> parseExperts(l_2 el) {
        i_2 expertsArray = JsonUtils.extractDataArray(el);
        ArrayList<Expert> experts = null;

        if (expertsArray != null) {
            experts = new ArrayList<>();
            for (int i = 0; i < expertsArray.size(); i++) {
                l_2 nextExpertJsonElement = expertsArray.get(i);
                experts.add(parseExpert(nextExpertJsonElement));
            }
        }
        return experts;
    }
}
