/*
 * Plain holder for the slider features and the modules; each list stays null until its setter is
 * called.
 */
package com.gardaria.android.browse.model;

import java.util.List;

/**
 * The start page as StartPageParser reads it: the features of the slider and the modules below.
 */
public class StartPage {

    private List<Feature> features;
    private List<Module> modules;

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }
}
