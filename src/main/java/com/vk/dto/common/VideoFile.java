package com.vk.dto.common;

import org.json.JSONObject;

/** A video as the API gives it: length in seconds, the platform it comes from, and its live state. */
public class VideoFile {
    public int duration;
    public String platform;
    /** "started", "upcoming" or "finished" for a live video; null for a recorded one. */
    public String liveStatus;
    public int id;
    public int ownerId;
    public String title;
    /** The cover's URL. */
    public String image;
    public boolean isFavorite;
    /** Whether its owner allows it to be watched here, and the player it plays in (null: none). */
    public boolean restricted;
    public String player;

    public VideoFile(JSONObject json) {
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        title = json.optString("title");
        image = json.optString("image", null);
        isFavorite = json.optBoolean("is_favorite");
        restricted = json.optInt("content_restricted") == 1;
        player = json.optString("player", null);
        duration = json.optInt("duration");
        platform = json.optString("platform", null);
        liveStatus = json.optInt("live") == 1 ? json.optString("live_status", "started") : null;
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

    public boolean isRestricted() {
        return restricted;
    }

    public boolean canPlay() {
        return player != null;
    }
}
