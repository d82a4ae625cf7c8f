/*
 * Keeps the widgets' tokens and the data the interactors fetched, in SharedPreferences apart from
 * the app's config. Lists are stored as JSON and read back with Gson; a list never stored reads
 * as null.
 */
package com.alremex.appWidgets.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alremex.appWidgets.data.model.AppointmentViewModel;
import com.alremex.appWidgets.data.model.CalendarViewModel;
import com.alremex.appWidgets.data.model.CaloriesOutViewModel;
import com.alremex.appWidgets.data.model.NutritionViewModel;
import com.alremex.appWidgets.data.model.StepsViewModel;
import com.google.gson.Gson;

public class Prefs {

    private static final String PREFS_NAME = "com.alremex.appWidgets.data";
    /**
     * Each key below belongs to one getter and setter pair; renaming a key makes values stored
     * under the old name unreachable.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_ID = "client_id";
    private static final String CLIENT_SECRET = "client_secret";
    private static final String USER_ID = "user_id";
    private static final String CALENDAR = "calendar";
    private static final String CALORIES_OUT = "calories_out";
    private static final String NUTRITION = "nutrition";
    private static final String STEPS = "steps";
    private static final String APPOINTMENTS = "appointments";

    private final SharedPreferences preferences;
    /**
     * A single Gson instance serves every read; setters take JSON the caller has already built, so
     * what the interactors serialize and the array types read here must match.
     */
    private final Gson gson = new Gson();

    public Prefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public String getRefreshToken() {
        return preferences.getString(REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }

    public String getClientId() {
        return preferences.getString(CLIENT_ID, null);
    }

    public void setClientId(String clientId) {
        preferences.edit().putString(CLIENT_ID, clientId).apply();
    }

    public String getClientSecret() {
        return preferences.getString(CLIENT_SECRET, null);
    }

    public void setClientSecret(String clientSecret) {
        preferences.edit().putString(CLIENT_SECRET, clientSecret).apply();
    }

    /**
     * Returns 0 when no user id was ever stored, which is also the value after clear().
     */
    public int getUserId() {
        return preferences.getInt(USER_ID, 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(USER_ID, userId).apply();
    }

    /**
     * Removes tokens, client credentials, user id and every cached list in one edit; afterwards
     * the list readers return null and getUserId returns 0.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * The JSON is stored as given without being parsed, so a malformed string only fails later,
     * when calendarItems() reads it.
     */
    public void setCalendar(String json) {
        preferences.edit().putString(CALENDAR, json).apply();
    }

    public CalendarViewModel[] calendarItems() {
        return read(CALENDAR, CalendarViewModel[].class);
    }

    public void setCaloriesOut(String json) {
        preferences.edit().putString(CALORIES_OUT, json).apply();
    }

    public CaloriesOutViewModel[] caloriesOut() {
        return read(CALORIES_OUT, CaloriesOutViewModel[].class);
    }

    public void setNutrition(String json) {
        preferences.edit().putString(NUTRITION, json).apply();
    }

    public NutritionViewModel[] nutrition() {
        return read(NUTRITION, NutritionViewModel[].class);
    }

    public void setSteps(String json) {
        preferences.edit().putString(STEPS, json).apply();
    }

    public StepsViewModel[] steps() {
        return read(STEPS, StepsViewModel[].class);
    }

    /**
     * A null argument removes the key, as SharedPreferences treats putString with null as remove,
     * so appointments() then returns null.
     */
    public void setAppointments(String json) {
        preferences.edit().putString(APPOINTMENTS, json).apply();
    }

    public AppointmentViewModel[] appointments() {
        return read(APPOINTMENTS, AppointmentViewModel[].class);
    }

    /**
     * Example: with the NUTRITION key holding "[]" this returns an empty array; with the key
     * absent it returns null, which the widget providers replace with emptyArray().
     */
    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}
