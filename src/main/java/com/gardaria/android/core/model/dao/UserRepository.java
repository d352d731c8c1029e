/*
 * Wraps the UserDao to expose the current user, a German gender label, login state, logout, and
 * recording terms acceptance.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao2.UserDao;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.payment.subscription.SubscriptionRepository;

public class UserRepository extends BaseDao<User> {

    public UserRepository() {
        super(UserDao.getInstance());
        // The instance is discarded; only its constructor's side effects matter here.
        new SubscriptionRepository();
    }

    public String getGenderLabel(TargetGender gender, boolean capitalize) {
        String result = "-";
        // A null gender throws when switched on; values other than MALE and FEMALE give "-".
        switch (gender) {
            case MALE:
                result = capitalize ? "Männlich" : "männlich";
                break;
            case FEMALE:
                result = capitalize ? "Weiblich" : "weiblich";
                break;
            default:
                break;
        }
        return result;
    }

    public User getCurrentUser() {
        return ((UserDao) dao).getCurrentUser();
    }

    public boolean isUserLoggedIn() {
        User user = this.getCurrentUser();
        return user != null && user.isLoggedIn();
    }

	/**
	 * Assumes a current user exists. Clears the token and persists the user, then resets the
	 * onboarding flag and drops the token timestamp preference.
	 */
	public void logout() {
		User user = getCurrentUser();
		user.setToken(null);
		update(user);
		SettingsPrefs.setBoolean("onboarding-6.1.0-shownOnce", false);
		SettingsPrefs.remove("authorization_token_timestamp");
	}

    /**
     * Only sets the field; the caller must save the user.
     */
    public void acceptAgb(User user) {
        user.setAgbAcceptedAppVersion("20181008");
    }
}
