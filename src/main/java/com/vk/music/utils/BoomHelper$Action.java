package com.vk.music.utils;

/**
 * Boom actions.
 */
public enum BoomHelper$Action {
  PLAY,
  DOWNLOAD;
}
