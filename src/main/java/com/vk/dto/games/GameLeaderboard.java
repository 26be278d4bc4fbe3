/*
 * Reads one leaderboard row; level and score share the score field, and isLevel tells which it
 * holds.
 */
package com.vk.dto.games;

import org.json.JSONObject;

/** A user's best in one game: a level reached, or a score. */
public class GameLeaderboard {

    /** Who it is, as the row shows them. */
    public static class User {
        public final String name;
        public final String photo;

        public User(JSONObject json) {
            // Trimmed, so a missing last name leaves no trailing space.
            name = (json.optString("first_name") + " " + json.optString("last_name")).trim();
            photo = json.optString("photo_100", null);
        }
    }

    public final int userId;
    public final int score;
    public final boolean isLevel;
    /** Null when the answer did not name the user. */
    public final User user;

    public GameLeaderboard(JSONObject json, User user) {
        userId = json.optInt("user_id");
        // The presence of level alone decides: {"level":12,"score":500} gives isLevel true and
        // score 12.
        isLevel = json.has("level");
        score = isLevel ? json.optInt("level") : json.optInt("score");
        this.user = user;
    }
}
