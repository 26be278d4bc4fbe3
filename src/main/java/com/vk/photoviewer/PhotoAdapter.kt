/*
 * Builds each pager page from two ClippingImageViews in a FrameLayout and returns their
 * PhotoPageHolder as the page's key object, so ViewPager finds the page's view through the
 * high-quality view's parent. The low-quality image loads as soon as a page is made. The
 * high-quality one waits for setPrimaryItem and, once its image is set, passes its ImageInfo to
 * PhotoLoadRunnable on the view's message queue.
 */
package com.vk.photoviewer

import android.graphics.drawable.Animatable
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.imagepipeline.image.ImageInfo
import com.vk.imageloader.ControllerListenerAdapter

/**
 * The photo viewer's pages, one a [PhotoViewer.PhotoState]: its low-quality image (displayPath) under the
 * high-quality one (originalPath), which loads once its page is the one shown and then cross-fades in. Each page
 * reports to [callbacks].
 */
class PhotoAdapter(val callbacks: PhotoAdapterCallbacks, private val photos: List<PhotoViewer.PhotoState>) : PagerAdapter() {

    /** The page shown. */
    var current: PhotoPageHolder? = null
        private set

    override fun getCount() = photos.size

    override fun isViewFromObject(view: View, item: Any) = view === (item as PhotoPageHolder).hqImageView.parent

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = PhotoPageHolder(this, ClippingImageView(container.context), ClippingImageView(container.context))
        holder.lqImageView.load(photos[position].displayPath, ImageLoadListener(this, holder.lqImageView))
        // The high-quality view stays invisible until its image is in, so the low-quality image
        // underneath shows meanwhile.
        holder.hqImageView.alpha = 0f
        container.addView(FrameLayout(container.context).apply {
            addView(holder.lqImageView)
            // Added second, so it is drawn above the low-quality view.
            addView(holder.hqImageView)
            setOnClickListener(PhotoClickHandler(this@PhotoAdapter))
        })
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView((item as PhotoPageHolder).hqImageView.parent as View)

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val holder = item as PhotoPageHolder
        current = holder
        // ViewPager may call this many times for the same page; a non-null controller means
        // loading has already begun, so each page starts its high-quality load only once.
        if (holder.hqImageView.controller == null) holder.hqImageView.load(photos[position].originalPath, object : ControllerListenerAdapter() {
            override fun onFinalImageSet(id: String?, info: ImageInfo?, animatable: Animatable?) {
                holder.hqImageView.post(PhotoLoadRunnable(holder, info))
            }
        })
    }
}
