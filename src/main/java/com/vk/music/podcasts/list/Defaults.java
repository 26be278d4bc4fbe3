/*
 * Holds one shared instance with no state, and the private constructor blocks any other instance.
 */
package com.vk.music.podcasts.list;

public final class Defaults {
    static final Defaults INSTANCE = new Defaults();

    private Defaults() {
    }
}
