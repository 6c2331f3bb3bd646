/*
 * Keeps the app's settings in one lazily created instance. They are stored as a single JSON string
 * under the "setting" key of the preferences from CallUtils.getPreferences. The constructor sets
 * defaults, then loadSettings overwrites each field from the stored JSON, using those same
 * defaults for missing keys. saveSettings writes every field back under the same key names. Setter
 * changes live only in memory until saveSettings is called.
 */
package com.midedor.fake.call.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.midedor.fake.call.util.CallUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    /**
     * Created on the first getInstance call with the Context passed then; later calls ignore their
     * Context argument.
     */
    private static AppSettings instance;

    private int dateFormatIndex;
    private int languageIndex;
    private String defaultPackageName;
    private boolean checkOs = false;
    private String lastCall;
    private String lastMsg;
    private boolean hideDate;
    private int currentItem;
    private boolean isReboot;
    private boolean insertCallLog;

    /**
     * Defaults are set before loading, so an empty stored value, or one that fails to parse,
     * leaves them in place. Fields not listed here start at Java's 0 or false.
     */
    private AppSettings(Context context) {
        this.defaultPackageName = "";
        this.lastCall = "";
        this.lastMsg = "";
        this.hideDate = true;
        this.currentItem = -1;
        this.isReboot = false;
        this.insertCallLog = true;

        loadSettings(context);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }

        return instance;
    }

    private void loadSettings(Context context) {
        String json = readPrefs(context);

        // With nothing stored, readPrefs returns "", so a first launch keeps the constructor
        // defaults.
        if (json == null || json.equals("")) return;

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Each optX fallback matches the constructor's default, for example current_item -1
            // and hide_date true, so a missing key and a fresh install agree.
            setDateFormatIndex(jsonObject.optInt("date_format_index", 0));
            setLanguageIndex(jsonObject.optInt("language_index", 0));
            setDefaultPackageName(jsonObject.optString("default_package_name", ""));
            setCheckOs(jsonObject.optBoolean("check_os", false));
            setLastCall(jsonObject.optString("last_call", ""));
            setLastMsg(jsonObject.optString("last_msg", ""));
            setHideDate(jsonObject.optBoolean("hide_date", true));
            setCurrentItem(jsonObject.optInt("current_item", -1));
            setReboot(jsonObject.optBoolean("is_reboot", false));
            setInsertCallLog(jsonObject.optBoolean("insert_call_log", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all ten fields. A field left out of this list would revert to its default on the next
     * load.
     */
    public void saveSettings(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date_format_index", getDateFormatIndex());
            jsonObject.put("language_index", getLanguageIndex());
            jsonObject.put("default_package_name", getDefaultPackageName());
            jsonObject.put("check_os", getCheckOs());
            jsonObject.put("last_call", getLastCall());
            jsonObject.put("last_msg", getLastMsg());
            jsonObject.put("hide_date", getHideDate());
            jsonObject.put("current_item", getCurrentItem());
            jsonObject.put("is_reboot", getReboot());
            jsonObject.put("insert_call_log", getInsertCallLog());

            writePrefs(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readPrefs(Context context) {
        SharedPreferences preferences = CallUtils.getPreferences(context);
        return preferences.getString("setting", "");
    }

    private void writePrefs(Context context, String json) {
        SharedPreferences preferences = CallUtils.getPreferences(context);
        // commit() writes synchronously and blocks until the value is stored, unlike apply().
        preferences.edit().putString("setting", json).commit();
    }

    public int getDateFormatIndex() {
        return dateFormatIndex;
    }

    public void setDateFormatIndex(int dateFormatIndex) {
        this.dateFormatIndex = dateFormatIndex;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public String getDefaultPackageName() {
        return defaultPackageName;
    }

    public void setDefaultPackageName(String defaultPackageName) {
        this.defaultPackageName = defaultPackageName;
    }

    public boolean getCheckOs() {
        return checkOs;
    }

    public void setCheckOs(boolean checkOs) {
        this.checkOs = checkOs;
    }

    /**
     * Prepending "" turns a null field into the text "null" instead of returning null.
     */
    public String getLastCall() {
        return "" + lastCall;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }

    public String getLastMsg() {
        return "" + lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public boolean getHideDate() {
        return hideDate;
    }

    public void setHideDate(boolean hideDate) {
        this.hideDate = hideDate;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public boolean getReboot() {
        return isReboot;
    }

    public void setReboot(boolean isReboot) {
        this.isReboot = isReboot;
    }

    public boolean getInsertCallLog() {
        return insertCallLog;
    }

    public void setInsertCallLog(boolean insertCallLog) {
        this.insertCallLog = insertCallLog;
    }
}
