/*
 * Both callbacks default to doing nothing, so an implementer overrides only those it needs.
 */
package com.vk.utils.sensor

/** Hears the device's rotation (from its rotation sensor): as it changes, and once it settles. */
interface RotationSensorEventProvider1 {
    fun onRotationChanged(x: Float, y: Float) {}

    fun onRotationSettled(x: Float, y: Float) {}
}
