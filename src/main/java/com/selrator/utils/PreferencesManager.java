/*
 * Static wrapper over one private SharedPreferences file named after the application class. The
 * file is opened in a static initializer, so first use needs TgamApplication.getAppContext to
 * return a context. Favourites and the User are stored as Gson JSON strings and read back with
 * TypeTokens; every write commits through one shared editor. Favourites are read-modify-write:
 * each add or remove loads the whole set, changes it and saves it again.
 */
package com.selrator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrator.api.models.User;
import com.selrator.application.TgamApplication;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

public class PreferencesManager {

	/**
	 * Shared preferences of the application.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * Editor for the application's shared preferences.
	 */
	private static SharedPreferences.Editor sharedPreferencesEditor;

	/**
	 * Name of the shared preferences file.
	 */
	private static final String PREFERENCES_FILE_NAME = TgamApplication.class.getSimpleName();

	/**
	 * Key under which the favourite article IDs are stored.
	 */
	private static final String PREFERENCE_FAVORITE_ARTICLES = "FAVORITE_ARTICLES";

	/**
	 * Key under which the user information is stored.
	 */
	private static final String PREFERENCE_USER = "USER";

	private static final String PREFERENCE_ONBOARDING_DONE = "ONBOARDING_DONE";

	private static final String PREFERENCE_TEXT_SIZE = "TEXT_SIZE";

	/**
	 * setTextSize accepts only 0 to 100; 50 is returned when nothing is stored.
	 */
	public static final int DEFAULT_TEXT_SIZE = 50;

	static {
		Context context = TgamApplication.getAppContext();
		sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// This single editor is reused by every writer; each writer commits right after its
		// change.
		sharedPreferencesEditor = sharedPreferences.edit();
	}

	public static void addArticleToFavorites(String articleId) {

		LinkedHashSet<String> favouriteArticleIds = getFavoriteArticleIds();
		// A LinkedHashSet keeps insertion order and ignores duplicates, but a duplicate add still
		// rewrites the stored JSON.
		favouriteArticleIds.add(articleId);
		updateFavorites(favouriteArticleIds);
	}

	public static void removeArticleFromFavorites(String articleId) {

		LinkedHashSet<String> favouriteArticleIds = getFavoriteArticleIds();
		favouriteArticleIds.remove(articleId);
		updateFavorites(favouriteArticleIds);
	}

	public static boolean isArticleInFavorites(String articleId) {

		return getFavoriteArticleIds().contains(articleId);
	}

	@SuppressWarnings("unchecked")
	public static LinkedHashSet<String> getFavoriteArticleIds() {

		Type type = new TypeToken<LinkedHashSet<String>>() {
		}.getType();

		// A missing key yields null, which is replaced by an empty set, so callers never receive
		// null.
		LinkedHashSet<String> favouriteArticleIds = (LinkedHashSet<String>) getObject(PREFERENCE_FAVORITE_ARTICLES, type);

		if (favouriteArticleIds == null) {

			favouriteArticleIds = new LinkedHashSet<String>();
		}

		return favouriteArticleIds;
	}

	private static void updateFavorites(Set<String> favouriteArticleIds) {

		saveObject(PREFERENCE_FAVORITE_ARTICLES, favouriteArticleIds);
	}

	public static void deleteUserInfo() {
		sharedPreferencesEditor.remove(PREFERENCE_USER);
		sharedPreferencesEditor.commit();
	}

	public static User getUser() {
		return (User) getObject(PREFERENCE_USER, new TypeToken<User>() {
		}.getType());
	}

	public static void setUser(User user) {
		saveObject(PREFERENCE_USER, user);
	}

	public static boolean isOnboardingDone() {
		return sharedPreferences.getBoolean(PREFERENCE_ONBOARDING_DONE, false);
	}

	public static boolean isUserVerified() {

		User user = getUser();
		// A missing user counts as not verified and not registered, whereas isUserUnregistered
		// treats a missing user as unregistered.
		return user != null && user.status == User.Status.VERIFIED;
	}

	public static boolean isUserRegistered() {

		User user = getUser();
		return user != null && user.status == User.Status.REGISTERED;
	}

	public static boolean isUserUnregistered() {

		User user = getUser();
		return user == null || user.status == User.Status.UNREGISTERED;
	}

	public static void setOnboardingDone() {
		saveBoolean(PREFERENCE_ONBOARDING_DONE, true);
	}

	public static int getTextSize() {
		return sharedPreferences.getInt(PREFERENCE_TEXT_SIZE, DEFAULT_TEXT_SIZE);
	}

	public static void setTextSize(int value) {

		// E.g. -1 or 101 throws, and nothing is stored.
		if (value < 0 || value > 100) {
			throw new IllegalArgumentException("Illegal value - " + value);
		}

		sharedPreferencesEditor.putInt(PREFERENCE_TEXT_SIZE, value);
		sharedPreferencesEditor.commit();
	}

	private static void saveBoolean(String key, boolean value) {

		sharedPreferencesEditor.putBoolean(key, value);
		sharedPreferencesEditor.commit();
	}

	private static void saveObject(String key, Object object) {

		Gson gson = new Gson();
		String json = gson.toJson(object);
		sharedPreferencesEditor.putString(key, json);
		sharedPreferencesEditor.commit();
	}

	private static Object getObject(String key, Type type) {

		// Returns null when the key was never written; otherwise the stored JSON is parsed into
		// the requested type.
		String json = sharedPreferences.getString(key, null);

		if (json != null) {
			Gson gson = new Gson();

			return gson.fromJson(json, type);
		}

		return null;
	}
}
