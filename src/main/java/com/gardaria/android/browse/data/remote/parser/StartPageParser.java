/*
 * Turns start page JSON into a StartPage. An optional "data" wrapper is unwrapped, then "featured"
 * becomes the feature list and "modules" the module list. Modules and features are each ordered by
 * their integer "pos" through a TreeMap, so entries that share a pos keep only the last one
 * parsed. A module's content depends on its type: a single Feature for TYPE_CUSTOM1 with exactly
 * one element, a feature list for TYPE_CUSTOM2, or a plan or expert feature list built from an
 * "experts" or "plans" array. All methods are static and keep no state.
 */
package com.gardaria.android.browse.data.remote.parser;

import android.text.Html;

import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.browse.model.Module;
import com.gardaria.android.browse.model.StartPage;
import com.gardaria.android.api.json.ExpertParser;
import com.gardaria.android.api.json.ImageParser;
import com.gardaria.android.api.json.TrainingPlanParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses {@link StartPage} JSON objects into their respective model object representation.
 */
public class StartPageParser {

    public static StartPage parseStartPage(final JsonElement dataElement) {
        // The root must be a JSON object; getAsJsonObject throws for an array or a primitive.
        JsonObject jsonObject = dataElement.getAsJsonObject();

        if (jsonObject.has("data")) {
            jsonObject = jsonObject.get("data").getAsJsonObject();
        }

        final StartPage startPage = new StartPage();

        // Absent keys leave the setters uncalled, so those StartPage fields keep the model's
        // defaults.
        if (jsonObject.has("featured")) {
            final List<Feature> features = parseFeatures(jsonObject.getAsJsonObject("featured"));
            startPage.setFeatures(features);
        }

        if (jsonObject.has("modules")) {
            final List<Module> modules = parseModules(jsonObject.getAsJsonArray("modules"));
            startPage.setModules(modules);
        }

        return startPage;
    }

    private static List<Feature> parseFeatures(final JsonObject elements) {
        /* This TreeMap simply is used for automatic sorting by the "pos" attribute */
        final Map<Integer, Feature> featureMap = new TreeMap<>();

        // Any array passes this check, so an empty "elements" array yields an empty list.
        if (hasNonEmptyKey(elements, "elements")) {
            final JsonArray featuresArray = firstNonEmptyArray(elements, "elements");
            for (int i = 0; i < featuresArray.size(); i++) {
                final JsonObject featureJson = featuresArray.get(i).getAsJsonObject();
                final Feature feature = parseFeature(featureJson);
                // Every element needs an integer "pos". With pos values 2, 0, 2, the result has
                // two features: the pos 0 one first, then the second pos 2 one, which replaced the
                // first.
                featureMap.put(featureJson.get("pos").getAsInt(), feature);
            }
        }

        // TreeMap values come in ascending key order, so the list follows pos, not the array
        // order.
        return new ArrayList<>(featureMap.values());
    }

    /**
     * Returns true for the first key that is present and passes isJsonArray(). With several keys, their
     * order sets the priority.
     */
    private static boolean hasNonEmptyKey(final JsonObject elements, final String... key) {
        for (int i = 0; i < key.length; i++) {
            if (elements.has(key[i]) && elements.get(key[i]).isJsonArray()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same test as hasNonEmptyKey, so the earlier key wins; for example, "experts" beats
     * "plans" when both pass. Otherwise a new JsonArray is returned.
     */
    private static JsonArray firstNonEmptyArray(final JsonObject elements, final String... key) {
        for (int i = 0; i < key.length; i++) {
            if (elements.has(key[i]) && elements.get(key[i]).isJsonArray()) {
                return elements.getAsJsonArray(key[i]);
            }
        }
        return new JsonArray();
    }

    private static Module parseModule(final JsonObject moduleJson) {
        final Module module = new Module();
        if (moduleJson.has("title")) {
            String titleHtml = moduleJson.get("title").getAsString();
            // Html.fromHtml strips markup and decodes entities, so for example "<b>Plans</b>"
            // becomes "Plans".
            String realTitle = Html.fromHtml(titleHtml).toString();
            module.setTitle(realTitle);

        }
        if (moduleJson.has("image")) {
            module.setImage(ImageParser.parseImage(moduleJson.get("image")));
        }
        if (moduleJson.has("type")) {
            // valueOf throws IllegalArgumentException for a name that is not a Module.Type
            // constant; without a "type" key, the type stays unset.
            module.setType(Module.Type.valueOf(moduleJson.get("type").getAsString()));
        }

        if (moduleJson.has("elements")) {
            final JsonArray elementsArray = moduleJson.getAsJsonArray("elements");
            // The type must be parsed before this step, because the content choice reads it.
            // TYPE_CUSTOM1 with zero or several elements gets no content, and TYPE_CUSTOM2 reuses
            // parseFeatures on the module object, which reads the same "elements" array and needs
            // "pos" on each entry.
            if (module.getType() == Module.Type.TYPE_CUSTOM1 && elementsArray.size() == 1) {
                final JsonObject featureJson = elementsArray.get(0).getAsJsonObject();
                final Feature feature = parseFeature(featureJson);
                module.setContent(feature);
            } else if (module.getType() == Module.Type.TYPE_CUSTOM2 && elementsArray.size() != 0) {
                module.setContent(parseFeatures(moduleJson));
            }
        }

        // Runs after the elements step, so an "experts" or "plans" key replaces any content set
        // above.
        if (moduleJson.has("experts") || moduleJson.has("plans")) {
            module.setContent(parseModuleFeatures(moduleJson, module.getType()));
        }

        return module;
    }

    /**
     * Content keys are applied in the order link, plan, expert, so when several are present the
     * later one wins. The feature type comes only from the JSON "type", and ModuleAdapter and
     * FeatureClickListener cast the content by that type.
     */
    private static Feature parseFeature(final JsonObject featureJson) {
        final Feature feature = new Feature();
        if (featureJson.has("title")) {
            feature.setTitle(featureJson.get("title").getAsString());
        }
        if (featureJson.has("image")) {
            feature.setImage(ImageParser.parseImage(featureJson.get("image")));
        }
        if (featureJson.has("type")) {
            feature.setType(Feature.Type.valueOf(featureJson.get("type").getAsString()));
        }
        if (featureJson.has("link")) {
            feature.setContent(featureJson.get("link").getAsString());
        }
        if (featureJson.has("plan")) {
            feature.setContent(TrainingPlanParser.parseTrainingPlan(featureJson.get("plan")));
        }
        if (featureJson.has("expert")) {
            feature.setContent(ExpertParser.parseExpert(featureJson.get("expert")));
        }
        return feature;
    }

    private static List<Module> parseModules(final JsonArray modulesArray) {
        /* This TreeMap simply is used for automatic sorting by the "pos" attribute */
        final Map<Integer, Module> moduleMap = new TreeMap<>();

        for (int i = 0; i < modulesArray.size(); i++) {
            final JsonObject moduleJson = modulesArray.get(i).getAsJsonObject();
            final Module module = parseModule(moduleJson);
            // The same pos rule as in parseFeatures applies: a missing "pos" fails, and a
            // duplicate pos keeps the later module.
            moduleMap.put(moduleJson.get("pos").getAsInt(), module);
        }

        return new ArrayList<>(moduleMap.values());
    }

    private static List<Feature> parseModuleFeatures(final JsonObject json, final Module.Type type) {
        final List<Feature> features = new ArrayList<>();

        // "experts" is preferred over "plans" when both are arrays, and one Feature is added per
        // array entry whatever the module type.
        if (hasNonEmptyKey(json, "experts", "plans")) {
            final JsonArray featuresArray = firstNonEmptyArray(json, "experts", "plans");
            for (int i = 0; i < featuresArray.size(); i++) {
                final JsonElement json1 = featuresArray.get(i);
                final Feature feature = new Feature();
                // The module type, not the key that was found, decides how each entry is parsed;
                // for any type other than the two new-content types, each added Feature keeps null
                // content and type.
                if (type == Module.Type.TYPE_NEW_PLANS) {
                    feature.setContent(TrainingPlanParser.parseTrainingPlan(json1));
                    feature.setType(Feature.Type.DATA_TYPE_PLAN);
                }
                if (type == Module.Type.TYPE_NEW_EXPERTS) {
                    feature.setContent(ExpertParser.parseExpert(json1));
                    feature.setType(Feature.Type.DATA_TYPE_EXPERT);
                }
                features.add(feature);
            }
        }

        return features;
    }


}
