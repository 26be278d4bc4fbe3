/*
 * Field-less event type; create returns a fresh instance on every call.
 */
package com.vk.dto.live;

public class HideKeyboardEvent {
    public static HideKeyboardEvent create(){
        return new HideKeyboardEvent();
    }
}
