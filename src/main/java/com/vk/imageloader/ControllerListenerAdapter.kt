package com.vk.imageloader

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

/** A Fresco controller listener whose callbacks all do nothing; users override the ones they need. */
open class ControllerListenerAdapter : BaseControllerListener<ImageInfo>()
