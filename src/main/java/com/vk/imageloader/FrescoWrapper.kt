package com.vk.imageloader

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.vk.core.util.AppContextHolder

/** The app's access to Fresco, which it starts on first use. */
object FrescoWrapper {

    @Synchronized
    fun ensureInitialized() {
        if (Fresco.hasBeenInitialized()) return
        val context = AppContextHolder.context
        // SoLoader reads the app's native library folder; a host without one (a JVM) gets an empty one.
        val info = context.applicationInfo
        if (info.nativeLibraryDir == null) info.nativeLibraryDir = context.getDir("lib", 0).path
        Fresco.initialize(context)
    }

    fun createControllerBuilder(): PipelineDraweeControllerBuilder {
        ensureInitialized()
        return Fresco.newDraweeControllerBuilder()
    }
}
