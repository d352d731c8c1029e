package com.gardaria.android.browse.data.remote.parser;

import android.text.Html;

import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.browse.model.Module;
import com.gardaria.android.browse.model.StartPage;
import com.gardaria.android.api.json.ExpertParser;
import com.gardaria.android.api.json.ImageParser;
import com.gardaria.android.api.json.TrainingPlanParser;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses {@link StartPage} JSON objects into their respective model object representation.
 */
public class StartPageParser {

    /**
     * Accepts the page at the top level or wrapped in a "data" object. "featured" and "modules"
     * are both optional; when one is missing, that field of the StartPage stays unset.
     */
    public static StartPage parseStartPage(final l_2 dataElement) {
        o jsonObject = dataElement.e();

        if (jsonObject.e("data")) {
            jsonObject = jsonObject.a("data").e();
        }

        final StartPage startPage = new StartPage();

        if (jsonObject.e("featured")) {
            final List<Feature> features = parseFeatures(jsonObject.c("featured"));
            startPage.setFeatures(features);
        }

        if (jsonObject.e("modules")) {
            final List<Module> modules = parseModules(jsonObject.b("modules"));
            startPage.setModules(modules);
        }

        return startPage;
    }

    /**
     * Features are ordered by their integer "pos". If two elements share a pos, only the last one
     * parsed is kept. The list is empty when hasNonEmptyKey rejects "elements".
     */
    private static List<Feature> parseFeatures(final o elements) {
        /* This TreeMap simply is used for automatic sorting by the "pos" attribute */
        final Map<Integer, Feature> featureMap = new TreeMap<>();

        if (hasNonEmptyKey(elements, "elements")) {
            final i_2 featuresArray = firstNonEmptyArray(elements, "elements");
            for (int i = 0; i < featuresArray.size(); i++) {
                final o featureJson = featuresArray.get(i).e();
                final Feature feature = parseFeature(featureJson);
                featureMap.put(featureJson.a("pos").c(), feature);
            }
        }

        return new ArrayList<>(featureMap.values());
    }

    /**
     * Returns true for the first key that is present and passes h(). With several keys, their
     * order sets the priority.
     */
    private static boolean hasNonEmptyKey(final o elements, final String... key) {
        for (int i = 0; i < key.length; i++) {
            if (elements.e(key[i]) && elements.a(key[i]).h()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same test as hasNonEmptyKey, so the earlier key wins; for example, "experts" beats
     * "plans" when both pass. Otherwise a new i_2 is returned.
     */
    private static i_2 firstNonEmptyArray(final o elements, final String... key) {
        for (int i = 0; i < key.length; i++) {
            if (elements.e(key[i]) && elements.a(key[i]).h()) {
                return elements.b(key[i]);
            }
        }
        return new i_2();
    }

    private static Module parseModule(final o moduleJson) {
        final Module module = new Module();
        if (moduleJson.e("title")) {
            String titleHtml = moduleJson.a("title").g();
            // The title arrives as HTML, and only its text is kept.
            String realTitle = Html.fromHtml(titleHtml).toString();
            module.setTitle(realTitle);

        }
        if (moduleJson.e("image")) {
            module.setImage(ImageParser.parseImage(moduleJson.a("image")));
        }
        if (moduleJson.e("type")) {
            // valueOf throws IllegalArgumentException for a name that is not in Module.Type.
            module.setType(Module.Type.valueOf(moduleJson.a("type").g()));
        }

        // "type" is read before this step because the branch depends on it. CUSTOM1 needs exactly
        // one element to become its Feature, and CUSTOM2 turns a non-empty array into a pos-sorted
        // list. Any other case leaves content unset.
        if (moduleJson.e("elements")) {
            final i_2 elementsArray = moduleJson.b("elements");
            if (module.getType() == Module.Type.TYPE_CUSTOM1 && elementsArray.size() == 1) {
                final o featureJson = elementsArray.get(0).e();
                final Feature feature = parseFeature(featureJson);
                module.setContent(feature);
            } else if (module.getType() == Module.Type.TYPE_CUSTOM2 && elementsArray.size() != 0) {
                // The module object itself is passed in, because parseFeatures looks up "elements"
                // on whatever object it receives.
                module.setContent(parseFeatures(moduleJson));
            }
        }

        // This runs after the elements step, so content from "experts" or "plans" replaces
        // anything set there.
        if (moduleJson.e("experts") || moduleJson.e("plans")) {
            module.setContent(parseModuleFeatures(moduleJson, module.getType()));
        }

        return module;
    }

    private static Feature parseFeature(final o featureJson) {
        final Feature feature = new Feature();
        if (featureJson.e("title")) {
            feature.setTitle(featureJson.a("title").g());
        }
        if (featureJson.e("image")) {
            feature.setImage(ImageParser.parseImage(featureJson.a("image")));
        }
        if (featureJson.e("type")) {
            // valueOf throws IllegalArgumentException for a name that is not in Feature.Type.
            feature.setType(Feature.Type.valueOf(featureJson.a("type").g()));
        }
        // link, plan and expert all write content. If several are present, the last one checked
        // (expert) wins.
        if (featureJson.e("link")) {
            feature.setContent(featureJson.a("link").g());
        }
        if (featureJson.e("plan")) {
            feature.setContent(TrainingPlanParser.parseTrainingPlan(featureJson.a("plan")));
        }
        if (featureJson.e("expert")) {
            feature.setContent(ExpertParser.parseExpert(featureJson.a("expert")));
        }
        return feature;
    }

    private static List<Module> parseModules(final i_2 modulesArray) {
        /* This TreeMap simply is used for automatic sorting by the "pos" attribute */
        final Map<Integer, Module> moduleMap = new TreeMap<>();

        for (int i = 0; i < modulesArray.size(); i++) {
            final o moduleJson = modulesArray.get(i).e();
            final Module module = parseModule(moduleJson);
            // Modules follow the same pos ordering and last-one-wins rule as parseFeatures.
            moduleMap.put(moduleJson.a("pos").c(), module);
        }

        return new ArrayList<>(moduleMap.values());
    }

    /**
     * Only TYPE_NEW_PLANS and TYPE_NEW_EXPERTS fill in a feature. For any other type, each entry
     * still adds a Feature with no content and no type.
     */
    private static List<Feature> parseModuleFeatures(final o json, final Module.Type type) {
        final List<Feature> features = new ArrayList<>();

        if (hasNonEmptyKey(json, "experts", "plans")) {
            final i_2 featuresArray = firstNonEmptyArray(json, "experts", "plans");
            for (int i = 0; i < featuresArray.size(); i++) {
                final l_2 json1 = featuresArray.get(i);
                final Feature feature = new Feature();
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
