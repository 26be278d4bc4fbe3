/*
 * Lists the device's photos in a three-column grid. onCreateView puts the list inside a white root
 * and starts load, which queries the media store on a shared background thread and posts the
 * entries back to fill the adapter. A tap shows EditorScreen over root, with this fragment as its
 * AttachResulter. onResult then sets the activity's result and finishes the activity. Back presses
 * go to the editor once one exists.
 */
package com.vk.attachpicker

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.attachpicker.f.EditorScreen
import com.vk.attachpicker.widget.LocalImageView
import com.vk.core.simplescreen.BaseScreen
import com.vk.core.util.Screen
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.mediastore.system.MediaStoreEntry
import com.vk.navigation.Navigator
import java.util.concurrent.Executors

/**
 * The attach picker's page of the device's photos (its media store, newest first), in a grid. A tap opens the photo
 * in the editor (EditorScreen, over this page); the edited photo is the picker's result (SelectionContext), handed
 * back to the screen that opened the picker.
 */
class GalleryFragment : BaseAttachPickerFragment(), AttachResulter {
    private lateinit var root: FrameLayout
    private lateinit var list: RecyclerPaginatedView
    private val adapter = Adapter()
    /**
     * Set when the first photo is opened and kept afterwards. While it is null, back presses are
     * not consumed.
     */
    private var editor: BaseScreen? = null

    override fun getPaginatedView(): RecyclerPaginatedView? = list

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        list = RecyclerPaginatedView(ctx)
        list.createLayoutConfig(AbstractPaginatedView.LayoutType.GRID).setSpanCount(SPANS).apply()
        list.setAdapter(adapter)
        // The list shows loading until load posts the entries back.
        list.showLoading()
        root = FrameLayout(ctx)
        root.setBackgroundColor(0xffffffff.toInt())
        root.addView(list)
        load()
        return root
    }

    private fun load() {
        // The resolver is taken on the main thread before the background task starts, so the task
        // does not need the fragment's context.
        val resolver = requireContext().contentResolver
        loader.execute {
            val entries = ArrayList<MediaStoreEntry>()
            // Only id, width and height are read, newest first by DATE_ADDED. A null cursor skips
            // the loop and leaves the list empty.
            resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { c ->
                while (c.moveToNext()) {
                    // Each entry's URI is the images collection URI with the row id appended, so
                    // id 42 appends /42. Columns 1 and 2 are width and height, in projection
                    // order.
                    entries.add(MediaStoreEntry(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)), false, c.getInt(1), c.getInt(2)))
                }
            }
            // The entries go back through root.post because the adapter and the views must be
            // changed on the main thread.
            root.post {
                adapter.items = entries
                updateRecyclerView()
                // With no photos, the empty view is shown instead of the grid.
                if (entries.isEmpty()) list.showEmpty() else list.showList()
            }
        }
    }

    private fun edit(entry: MediaStoreEntry) {
        // A new editor replaces any earlier one in the field. It shows itself over root and
        // reports back through onResult.
        editor = EditorScreen(entry, null, false, this).also { it.show(requireActivity(), root) }
    }

    /** The edited photo: the picker's result. */
    override fun onResult(intent: Intent) {
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * True only when an editor exists and consumed the press.
     */
    override fun onBackPressed(): Boolean = editor?.dispatchBackPressed() == true

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<MediaStoreEntry> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LocalImageView(parent.context).apply {
                // Each cell's height is the screen width divided by the three spans, so 1080 px
                // gives 360 px.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.width() / SPANS)
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = items[position]
            (holder.itemView as LocalImageView).load(entry, false)
            // The listener is set again on every bind, so a recycled cell opens its current entry.
            holder.itemView.setOnClickListener { edit(entry) }
        }
    }

    companion object {
        private const val SPANS = 3
        /**
         * One thread shared by all instances, so successive loads run one after another.
         */
        private val loader = Executors.newSingleThreadExecutor()

        /** Opens the picker for [requestCode]; the picked photo comes back as SelectionContext's result. */
        @JvmStatic
        fun open(fragment: Fragment, requestCode: Int) = Navigator(GalleryFragment::class.java).startForResult(fragment, requestCode)
    }
}
