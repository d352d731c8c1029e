/*
 * Sends favorite-plan events under the Piwik category "PlanFavorites". favoriteClick joins an
 * action tag and a source tag with a space, so ADD from BROWSE gives "@Add @Browse". The other
 * methods send fixed actions with an empty label or a count label.
 */
package com.gardaria.android.analytics;

public class PlanFavoritesEvents {

	/**
	 * Marks a click on the favorite button.
	 * 
	 * @param action
	 *            the specified action by the user
	 */
	public static void favoriteClick(FavoriteAction action,
			FavoriteSource source) {
		String label = "";

		// A null action or source throws at its switch. The space between the two tags is added
		// either way.
		switch (action) {
		case ADD:
			label += "@Add";
			break;
		case REMOVE:
			label += "@Remove";
			break;
		}

		label += " ";
		switch (source) {
		case BROWSE:
			label += "@Browse";
			break;
		case DOCUMENTATION:
			label += "@Documentation";
			break;
		}

		sendEvent("Click (Button: Favorite)", label);

	}

	public static void deleteFavorite() {
		sendEvent("Delete", "");
	}

	public static void clickStartPlan() {
		sendEvent("Click (Button: Plan beginnen)", "");
	}

	public static void favoriteCount(int count) {
		sendEvent("FavoriteCount", "@Count: " + count);
	}

	// -----------------------------------------------------------------------------------------
	// Private Things
	// -----------------------------------------------------------------------------------------

	private static void sendEvent(String label, String screen) {
        // The first argument becomes the action and the second becomes the event name.
        PiwikTracker.trackEvent("PlanFavorites", label, screen);
	}

	public enum FavoriteAction {
		ADD, REMOVE
	}

	public enum FavoriteSource {
		BROWSE, DOCUMENTATION

	}

}
