package com.vk.dto.games;

/**
 * The constant names are lowercase, so any valueOf lookup must match them exactly.
 */
public enum GameFeedEntry$Type {
    install,
    level,
    score,
    achievement,
    stickers_achievement
}
