/*
 * Orders Image items by area, largest first, casting both arguments to Image.
 */
package com.vk.im.ui.views

import com.vk.im.engine.models.Image

class ImageSizeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Image).area(), (o1 as Image).area())
    }
}
