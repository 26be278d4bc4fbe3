/*
 * Maps a point along a scroll track to a list position.
 */
package com.vk.emoji;

/**
 * Tells a fast scroller which adapter position a fraction (0..1) of its track stands for.
 */
public interface ScrollPositionProvider {
    int getPositionForFraction(float fraction);
}
