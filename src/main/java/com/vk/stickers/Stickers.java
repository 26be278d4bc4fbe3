package com.vk.stickers;

/**
 * The stickers' holder: one for the app, and how its stickers are drawn.
 */
public class Stickers {
    private static final Stickers instance = new Stickers();

    public static Stickers get() {
        return instance;
    }

    /** How stickers are drawn: their side on screen, in dp. */
    public static class Styler {
        public final int sizeDp = 128;
    }

    private final Styler styler = new Styler();

    public Styler styler() {
        return styler;
    }
}
