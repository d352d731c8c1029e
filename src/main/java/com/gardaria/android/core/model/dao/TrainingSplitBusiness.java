/*
 * Lists split plan choices in two groups. The full-body group holds only FULL_BODY, and the split
 * group holds SPLIT_1 to SPLIT_7 in that order. Each call builds a new list, so changing one does
 * not affect later calls.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.filter.SplitPlan;

import java.util.ArrayList;
import java.util.List;

public class TrainingSplitBusiness extends EnumLookup<SplitPlan> {
    public List<SplitPlan> getFullBodyTypes() {
        List<SplitPlan> list = new ArrayList<SplitPlan>();
        list.add(SplitPlan.FULL_BODY);
        return list;
    }

    public List<SplitPlan> getSplitTypes() {
        List<SplitPlan> list = new ArrayList<SplitPlan>();
        list.add(SplitPlan.SPLIT_1);
        list.add(SplitPlan.SPLIT_2);
        list.add(SplitPlan.SPLIT_3);
        list.add(SplitPlan.SPLIT_4);
        list.add(SplitPlan.SPLIT_5);
        list.add(SplitPlan.SPLIT_6);
        list.add(SplitPlan.SPLIT_7);
        return list;
    }
}
