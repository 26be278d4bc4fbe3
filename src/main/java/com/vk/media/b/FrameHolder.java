/*
 * Owns one Frame, created on construction; swapWith exchanges the Frame references of two holders
 * without copying them.
 */
package com.vk.media.b;

public class FrameHolder {
    public Frame frame;

    public void swapWith(FrameHolder frameHolder) {
        Frame frame = this.frame;
        this.frame = frameHolder.frame;
        frameHolder.frame = frame;
    }
    public FrameHolder() {
        this.frame = new Frame();
    }

}
