package com.vk.imageloader

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.vk.core.util.AppContextHolder

/** The app's access to Fresco, which it starts on first use. */
object FrescoWrapper {

    @Synchronized
    fun ensureInitialized() {
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(AppContextHolder.context)
    }

    fun createControllerBuilder(): PipelineDraweeControllerBuilder {
        ensureInitialized()
        return Fresco.newDraweeControllerBuilder()
    }
}
