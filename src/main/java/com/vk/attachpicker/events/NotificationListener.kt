/*
 * A single callback interface, generic in the type of object a notification carries.
 */
package com.vk.attachpicker.events

/** Receives the app's notifications: a type code, an extra number and the object the notification concerns. */
interface NotificationListener<T> {
    fun onNotification(type: Int, extra: Int, info: T)
}
