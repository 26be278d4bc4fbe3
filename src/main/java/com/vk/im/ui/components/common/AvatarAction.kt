/*
 * Passed to the avatar handlers of ChatSettingsVcCallback and ChatSettingsComponent.
 */
package com.vk.im.ui.components.common

/** What can be done with a chat's avatar: a new one from the gallery or the camera, or none. */
enum class AvatarAction {
    CHANGE_BY_GALLERY,
    CHANGE_BY_CAMERA,
    REMOVE
}
