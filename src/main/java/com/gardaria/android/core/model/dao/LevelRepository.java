package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.filter.BodyFocus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LevelRepository extends EnumLookup<BodyFocus> {

	/**
	 * The TreeMap orders entries by sort order. Entries with -1 are left out, and a later entry
	 * with an equal sort order replaces the earlier one.
	 */
	public List<BodyFocus> getSortedFocuses() {
		BodyFocus values[] = BodyFocus.values();

		// make sure we are returning the correct order
		Map<Integer, BodyFocus> sorting = new TreeMap<>();
		
		for (BodyFocus level : values) {
			// leave out entries without a sort order
			if(level.getSortOrder() != -1) {
				sorting.put(level.getSortOrder(), level);
			}
		}
		
		Collection<BodyFocus> collection = sorting.values();
		
		return new ArrayList<>(collection);
	}
	
	/**
	 * The first entry with an equal key wins, and null means none matched.
	 */
	public BodyFocus findFocusByKey(String key) {
		BodyFocus values[] = BodyFocus.values();
		
		for (int i = 0; i < values.length; i++) {
			if (values[i].getTitle().equals(key))
				return values[i];
		}
		
		return null;
	}	
	
	
}
