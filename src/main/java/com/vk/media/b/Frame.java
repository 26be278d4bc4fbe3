package com.vk.media.b;

/**
 * One video frame slot; FrameHolder swaps these between producer and consumer.
 */
public class Frame {
}
