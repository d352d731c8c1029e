/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * globalSettings, which is fetched through the application context on every call. Missing keys
 * read as 0, an empty string or false, so hasKey is the only way to tell an absent key from a
 * stored default. Writes go through apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package com.gardaria.android.settings2;

import android.content.SharedPreferences;

import com.gardaria.android.LooxApplication;

public class SettingsPrefs {

	public static void setBoolean(String key, boolean value) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Returns a boxed Long even though the stored value and the default 0 are primitive.
	 */
	public static Long getLong(String key) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		return settings.getLong(key, 0);
	}

	/**
	 * If the key holds a value of another type, this getter throws ClassCastException, and so does
	 * every other getter here.
	 */
	public static String getString(String key) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		return settings.getString(key, "");
	}

	public static boolean getBoolean(String key) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		return settings.getBoolean(key, false);
	}

	public static boolean hasKey(String key) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		return settings.contains(key);
	}

	/**
	 * After removal the getters return their defaults and hasKey returns false.
	 */
	public static void remove(String key) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		settings.edit().remove(key).apply();
	}

	public static void setInt(String key, int value) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt(String key) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		return settings.getInt(key, 0);
	}

	/**
	 * The Long is unboxed for putLong, so passing null throws NullPointerException.
	 */
	public static void setLong(String key, Long value) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	public static void setString(String key, String value) {
		SharedPreferences settings = LooxApplication.getAppContext().getSharedPreferences(
				"globalSettings", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.apply();
	}

}
