/*
 * Sets Fresco up once, lazily and under a lock, and hands out its controller builders and image
 * pipeline. Every getter calls ensureInitialized first, so no caller reaches Fresco before
 * initialize has run. Once Fresco reports itself initialized, later calls return at once.
 */
package com.vk.imageloader

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.vk.core.util.AppContextHolder

/** The app's access to Fresco, which the app's start sets up (and any first use, if it comes earlier). */
object FrescoWrapper {

    /**
     * Concurrent first callers wait on the lock, so only one of them runs Fresco.initialize and
     * the rest see it done.
     */
    @Synchronized
    fun ensureInitialized() {
        if (Fresco.hasBeenInitialized()) return
        val context = AppContextHolder.context
        // SoLoader reads the app's native library folder; a host without one (a JVM) gets an empty one.
        val info = context.applicationInfo
        // getDir creates the folder when it is missing, so SoLoader gets a path that exists.
        if (info.nativeLibraryDir == null) info.nativeLibraryDir = context.getDir("lib", 0).path
        // The pipeline in Java alone: byte buffers in Java memory, Java transcoding, decoding by the platform;
        // so it needs no native library of its own.
        val config = ImagePipelineConfig.newBuilder(context)
            .experiment().setNativeCodeDisabled(true)
            .build()
        Fresco.initialize(context, config)
    }

    fun createControllerBuilder(): PipelineDraweeControllerBuilder {
        ensureInitialized()
        return Fresco.newDraweeControllerBuilder()
    }

    /**
     * Gives the same builder as createControllerBuilder, under another name, as does
     * newDraweeControllerBuilder below.
     */
    fun controllerBuilder(): PipelineDraweeControllerBuilder = createControllerBuilder()

    fun newDraweeControllerBuilder(): PipelineDraweeControllerBuilder = createControllerBuilder()

    fun getImagePipeline(): ImagePipeline {
        ensureInitialized()
        return Fresco.getImagePipeline()
    }
}
