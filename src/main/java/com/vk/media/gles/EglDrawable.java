package com.vk.media.gles;

/** A GL drawable of the media renderers; its callers here name only the flip applied when it draws. */
public class EglDrawable {
    public enum Flip {
        NO_FLIP,
        VERTICAL
    }
}
