/*
 * Single-method callback that receives a string key and the VKAnimationView it concerns.
 */
package com.vk.stickers;

import com.vk.stickers.views.animation.VKAnimationView;

public interface AnimationScrollController {
    void onAnimationReady(String key, VKAnimationView current);
}
