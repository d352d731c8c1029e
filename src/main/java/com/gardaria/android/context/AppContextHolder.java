package com.gardaria.android.context;

import android.content.Context;

import com.gardaria.android.core.view.IFragment;
import com.gardaria.android.core.view.MainActivity;

/**
 * These are static holders for the current activity, context and fragment.
 */
public class AppContextHolder {

    private static Context context;
    private static MainActivity activity;
    private static IFragment fragment;
    
    public static MainActivity getActivity() {
		return activity;
	}

	public static Context getContext() {
		return context;
	}

	public static IFragment getFragment() {
		return fragment;
	}

	/**
	 * Setting the activity also makes it the context.
	 */
	public static void setActivity(MainActivity mainActivity) {
		activity = mainActivity;
		context = activity;
	}

	/**
	 * A fragment must be held, since equals is called on it. The field is cleared only when
	 * closingFragment equals the held fragment.
	 */
	public static void clearFragment(IFragment closingFragment) {
		if (fragment.equals(closingFragment)) {
			fragment = null;
		}
	}

	public static void setContext(Context context2) {
		context = context2;
	}

	public static void setFragment(IFragment f) {
		fragment = f;
	}
}
