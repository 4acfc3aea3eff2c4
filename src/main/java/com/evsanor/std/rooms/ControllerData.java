package com.evsanor.std.rooms;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Saved progress and settings live in the app's shared preferences. The level data is read from
 * res/raw/levels.json: per level, in id order from 1, its picture credits (from, name, url),
 * whether it starts ad-locked, and its differences in the picture's own pixels, each
 * [0, x, y, radius] for a circle or [1, x, y, width, height] for a rectangle.
 */
public class ControllerData {
    private static final String PREFS_NAME = "data";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_FEEDBACK = "feedback";

    private Context context;
    private SharedPreferences prefs;
    private JSONArray levelData;

    public ControllerData(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the level data on first use, so the callers that only touch the settings never parse it.
     */
    private JSONArray levelData() {
        if (levelData == null) {
            try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.levels), "UTF-8")) {
                levelData = new JSONArray(scanner.useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return levelData;
    }

    /**
     * Saves the starting state of every level that has none yet, so a first start opens level 1
     * alone and levels added to the data later join locked.
     */
    public void checkSavedData() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int id = 1; id <= levelData().length(); id++) {
            if (!prefs.contains(key(id, "locked"))) putStartState(editor, id);
        }
        editor.apply();
    }

    public void resetLevels() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int id = 1; id <= levelData().length(); id++) putStartState(editor, id);
        editor.apply();
    }

    private void putStartState(SharedPreferences.Editor editor, int id) {
        editor.putInt(key(id, "score"), 0)
                .putInt(key(id, "rating"), 0)
                .putBoolean(key(id, "locked"), id != 1)
                .putBoolean(key(id, "adlocked"), level(id).optBoolean("adlocked"));
    }

    public List<ObjectLevelList> loadLevels() {
        List<ObjectLevelList> levels = new ArrayList<>();
        for (int id = 1; id <= levelData().length(); id++) {
            int picture = context.getResources().getIdentifier("level_" + id + "a", "drawable", context.getPackageName());
            levels.add(new ObjectLevelList(id, getLevelScore(id), getLevelRating(id), getLevelLocked(id),
                    prefs.getBoolean(key(id, "adlocked"), false), picture));
        }
        return levels;
    }

    /**
     * The 1-based number of the furthest unlocked level.
     */
    public int getLevelAt() {
        int levelAt = 1;
        for (int id = 1; id <= levelData().length(); id++) {
            if (!getLevelLocked(id)) levelAt = id;
        }
        return levelAt;
    }

    public int getLevelScore(int id) {
        return prefs.getInt(key(id, "score"), 0);
    }

    public int getLevelRating(int id) {
        return prefs.getInt(key(id, "rating"), 0);
    }

    public boolean getLevelLocked(int id) {
        return prefs.getBoolean(key(id, "locked"), id != 1);
    }

    public void updateLevelData(int id, int score, int rating) {
        prefs.edit().putInt(key(id, "score"), score).putInt(key(id, "rating"), rating).apply();
    }

    public void updateLevelLocked(int id) {
        prefs.edit().putBoolean(key(id, "locked"), false).apply();
    }

    public void updateLevelAdLocked(int id) {
        prefs.edit().putBoolean(key(id, "adlocked"), false).apply();
    }

    public boolean getVibrateFlag() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateFlag(boolean flag) {
        prefs.edit().putBoolean(KEY_VIBRATE, flag).apply();
    }

    public boolean getFeedbackFlag() {
        return prefs.getBoolean(KEY_FEEDBACK, false);
    }

    public void setFeedbackFlag() {
        prefs.edit().putBoolean(KEY_FEEDBACK, true).apply();
    }

    public List<ObjectDifference> loadDifferences(int id) {
        List<ObjectDifference> differences = new ArrayList<>();
        JSONArray data = level(id).optJSONArray("differences");
        for (int i = 0; i < data.length(); i++) {
            JSONArray difference = data.optJSONArray(i);
            int type = difference.optInt(0);
            float x = (float) difference.optDouble(1);
            float y = (float) difference.optDouble(2);
            float size = (float) difference.optDouble(3);
            if (type == 0) differences.add(new ObjectDifference(type, x, y, size, 0f, 0f));
            else differences.add(new ObjectDifference(type, x, y, 0f, size, (float) difference.optDouble(4)));
        }
        return differences;
    }

    /**
     * The level's picture credits as [from, name, url], "" where unknown.
     */
    public ArrayList<String> loadPicData(int id) {
        JSONObject level = level(id);
        ArrayList<String> picData = new ArrayList<>();
        picData.add(level.optString("from"));
        picData.add(level.optString("name"));
        picData.add(level.optString("url"));
        return picData;
    }

    private JSONObject level(int id) {
        return levelData().optJSONObject(id - 1);
    }

    private static String key(int id, String field) {
        return "level_" + id + "_" + field;
    }
}
