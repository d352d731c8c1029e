/*
 * Unit tests feed minimal JSON to the parsers of server answers and check how missing keys are
 * handled. Missing optional strings become null or empty, and a missing preview image falls back
 * to the detail image. Start-page modules are sorted by pos. A list without data parses to null,
 * while a missing maxResult throws MissingKeyException.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gardaria.android.api.json.ExpertParser;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.api.json.MissingKeyException;
import com.gardaria.android.api.json.TrainingPlanParser;
import com.gardaria.android.browse.data.remote.parser.StartPageParser;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.browse.model.Module;
import com.gardaria.android.browse.model.StartPage;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the parsers of the server's answers deal with keys that are missing. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * A minimal image object, used as the plan's detail image.
     */
    private static final String IMAGE = "{\"id\": 1, \"image_link\": \"https://static.example/a.jpg\", \"creation_date\": \"2024-01-10T09:00:00+0000\"}";

    @Test
    public void planAndExpertWithOnlyTheirRequiredKeys() {
        // Only id and detail_image are given; every other key is missing.
        TrainingPlan plan = TrainingPlanParser.parseTrainingPlan(JsonParser.parseString("{\"data\": {\"id\": 7, \"detail_image\": " + IMAGE + "}}"));
        assertEquals(7, plan.getApiId());
        assertNull(plan.getTitle());
        // The preview and detail images must be the same instance, not merely equal.
        assertSame("no preview image: the detail image stands in", plan.getDetailImage(), plan.getPreviewImage());
        assertTrue(plan.getTrainingDays().isEmpty());

        // The "total" key becomes the total count, and the remaining keys form the per-goal map.
        Expert expert = ExpertParser.parseExpert(JsonParser.parseString("{\"id\": 3, \"plans_from_expert\": {\"weight_loss\": 2, \"total\": 2}}"));
        // A missing description becomes an empty string, while a missing plan title stays null.
        assertEquals("", expert.getDescription());
        assertEquals(Map.of("weight_loss", 2), expert.getPlansFromExpert());
        assertEquals(2, expert.getTotalPlansFromExpert());
    }

    @Test
    public void startPageWithoutFeaturedKeepsItsModulesInPosOrder() {
        // The modules arrive as pos 2 then pos 1, with no features key.
        StartPage page = StartPageParser.parseStartPage(JsonParser.parseString("{\"data\": {\"modules\": ["
                + "{\"pos\": 2, \"type\": \"TYPE_CUSTOM1\", \"title\": \"<b>Tip</b>\", \"elements\": [{\"title\": \"News\", \"type\": \"DATA_TYPE_LINK\", \"link\": \"https://www.newsfeed.example/\"}]},"
                + "{\"pos\": 1, \"type\": \"TYPE_NEW_PLANS\", \"title\": \"New plans\", \"plans\": [{\"id\": 5, \"title\": \"P\"}]}]}}"));
        assertNull(page.getFeatures());
        List<Module> modules = page.getModules();
        // Sorting by pos puts the pos-1 module first.
        assertEquals("New plans", modules.get(0).getTitle());
        List<Feature> newPlans = modules.get(0).getContent();
        assertEquals(Feature.Type.DATA_TYPE_PLAN, newPlans.get(0).getType());
        // getContent is generic; the type argument chooses what its result is cast to.
        assertEquals(5, newPlans.get(0).<TrainingPlan>getContent().getApiId());
        // The markup is stripped from the title, so "<b>Tip</b>" becomes "Tip".
        assertEquals("Tip", modules.get(1).getTitle());
        // The custom module's content is a single Feature whose own content is the link.
        assertEquals("https://www.newsfeed.example/", modules.get(1).<Feature>getContent().getContent());
    }

    @Test
    public void listWithoutDataOrMaxResult() {
        // An empty data array gives an empty list, but a missing data key gives null.
        assertTrue(TrainingPlanParser.parseTrainingPlans(JsonParser.parseString("{\"data\": [], \"maxResult\": 0}")).isEmpty());
        assertNull(TrainingPlanParser.parseTrainingPlans(JsonParser.parseString("{\"maxResult\": 0}")));
        try {
            JsonUtils.getMaxResult(JsonParser.parseString("{\"data\": []}"));
            fail("maxResult is required");
        } catch (MissingKeyException expected) {
            // the list loaders report this as a failed load
        }
    }
}
