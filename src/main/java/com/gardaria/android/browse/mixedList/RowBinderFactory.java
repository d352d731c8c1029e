/*
 * Returns a new expert binder for 0, a new plan binder for 1, and null otherwise.
 */
package com.gardaria.android.browse.mixedList;

public final class RowBinderFactory {

	public static RowBinder forViewType(int viewType) {

		switch (viewType) {

		case 0:
			return new ExpertRowBinder();
		case 1:
			return new PlanRowBinder();
		}

		return null;
	}

}
