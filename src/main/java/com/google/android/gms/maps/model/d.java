package com.google.android.gms.maps.model;

/**
 * Shared marker tile, distinct from any real tile.
 */
public interface d {
    // Sentinel tile without dimensions or data.
    Tile a = new Tile(-1, -1, null);
}
