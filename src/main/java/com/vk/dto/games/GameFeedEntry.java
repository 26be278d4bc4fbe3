/*
 * Builds one games-feed event from its API object plus the user and game the caller passes in;
 * numbers and text missing from the object read as 0 or "". The row text is not built here: a
 * caller stores it with setCachedText, and getCachedText returns it, null until then.
 */
package com.vk.dto.games;

import com.dalsaza.lite.data.ApiApplication;
import com.vk.dto.common.Image;

import org.json.JSONObject;

/**
 * One event of the games feed: a user reached a level or a score, earned an achievement or a stickers achievement,
 * or started playing a game. The feed row's text, once built, is kept on the entry.
 */
public class GameFeedEntry {

    /**
     * The constant names are lowercase, so any valueOf lookup must match them exactly.
     */
    public enum Type {
        install,
        level,
        score,
        achievement,
        stickers_achievement
    }

    /** The user of the event. */
    public static class User {
        public final int id;
        public final String fullName;
        public final String photo;
        public final boolean female;

        public User(JSONObject json) {
            id = json.optInt("id");
            // The names are joined and trimmed, so a missing last_name gives "Ann" rather than
            // "Ann ", and both missing give "".
            fullName = (json.optString("first_name") + " " + json.optString("last_name")).trim();
            photo = json.optString("photo_100", null);
            // Only sex == 1 counts as female; any other value, or none, gives false.
            female = json.optInt("sex") == 1;
        }
    }

    /** The text of a stickers achievement: its title, what was done, and the set it earned. */
    public static class StickersAchievement {
        public final String title;
        public final String text;
        public final String subtitle;

        public StickersAchievement(JSONObject json) {
            title = json.optString("title");
            text = json.optString("text");
            subtitle = json.optString("subtitle");
        }
    }

    public final Type type;
    public final User user;
    /** The game; null for a stickers achievement of no game. */
    public final ApiApplication app;
    public final Image image;
    public final int level;
    public final int score;
    public final String achievementName;
    public final StickersAchievement stickersAchievement;
    public final int time;
    /**
     * Null until setCachedText is called.
     */
    private CharSequence cachedText;

    public GameFeedEntry(JSONObject json, User user, ApiApplication app) throws org.json.JSONException {
        // valueOf needs an exact constant name: a missing type reads as "" and, like any unlisted
        // name, makes it throw IllegalArgumentException.
        this.type = Type.valueOf(json.optString("type"));
        this.user = user;
        this.app = app;
        this.image = new Image(json.optJSONArray("image"));
        this.level = json.optInt("level");
        this.score = json.optInt("score");
        this.achievementName = json.optString("achievement");
        JSONObject stickers = json.optJSONObject("stickers_achievement");
        // Null unless the event carries a stickers_achievement object.
        this.stickersAchievement = stickers != null ? new StickersAchievement(stickers) : null;
        this.time = json.optInt("date");
    }

    public CharSequence getCachedText() {
        return cachedText;
    }

    public void setCachedText(CharSequence text) {
        cachedText = text;
    }
}
