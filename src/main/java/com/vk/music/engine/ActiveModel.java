/*
 * FragmentDelegateActiveModel calls release on each of its models in onDestroy.
 */
package com.vk.music.engine;

/** A model that a screen owns: released with the screen. */
public interface ActiveModel {
    void release();
}
