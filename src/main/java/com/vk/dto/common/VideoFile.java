package com.vk.dto.common;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A video as the API gives it: length in seconds, the platform it comes from, and its live state; its owner, title,
 * link and counters, and what the user did with it. It travels whole to the screen that plays it.
 */
public class VideoFile implements Serializable {
    public int id;
    public int ownerId;
    public String title;
    /** The page that plays it, e.g. a YouTube "watch?v=" link. */
    public String url;
    public int viewsCount;
    public int likesCount;
    public int commentsCount;
    public int repostsCount;
    public int spectators;
    /** When it was added, or a live one started (seconds). */
    public int date;
    public boolean isFavorite;
    public boolean isReposted;
    /** Whether the owner is the user's friend, and the owner's name over the player; set from the answer's profiles. */
    public boolean isFriend;
    public String headerTitle;
    public int duration;
    public String platform;
    /** "started", "upcoming" or "finished" for a live video; null for a recorded one. */
    public String liveStatus;

    public VideoFile(JSONObject json) {
        duration = json.optInt("duration");
        platform = json.optString("platform", null);
        liveStatus = json.optInt("live") == 1 ? json.optString("live_status", "started") : null;
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        title = json.optString("title");
        url = json.optString("player", null);
        viewsCount = json.optInt("views");
        commentsCount = json.optInt("comments");
        spectators = json.optInt("spectators");
        date = json.optInt("date");
        isFavorite = json.optBoolean("is_favorite");
        JSONObject likes = json.optJSONObject("likes");
        likesCount = likes != null ? likes.optInt("count") : 0;
        JSONObject reposts = json.optJSONObject("reposts");
        repostsCount = reposts != null ? reposts.optInt("count") : 0;
        isReposted = reposts != null && reposts.optInt("user_reposted") == 1;
    }

    /** A video of no known owner shows no name over the player. */
    public boolean isHeaderHidden() {
        return headerTitle == null || headerTitle.isEmpty();
    }

    public boolean isLive() {
        return "started".equals(liveStatus);
    }

    public boolean isLiveUpcoming() {
        return "upcoming".equals(liveStatus);
    }

    public boolean isLiveFinished() {
        return "finished".equals(liveStatus);
    }
}
