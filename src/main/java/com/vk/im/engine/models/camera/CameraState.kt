/*
 * Three modes with no attached values; their ordinals follow declaration order.
 */
package com.vk.im.engine.models.camera

/** The camera's mode that last made something sent in the messenger. */
enum class CameraState {
    PHOTO,
    VIDEO,
    STORY
}
