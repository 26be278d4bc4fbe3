package com.vk.dto.common;

import org.json.JSONObject;

/** A video as the API gives it: length in seconds, the platform it comes from, and its live state. */
public class VideoFile {
    public int duration;
    public String platform;
    /** "started", "upcoming" or "finished" for a live video; null for a recorded one. */
    public String liveStatus;

    public VideoFile(JSONObject json) {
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
}
