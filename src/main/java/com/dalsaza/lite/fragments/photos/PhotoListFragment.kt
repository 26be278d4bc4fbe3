/*
 * Opens and shows a photo album screen: the launcher packs the album's owner, id, title, cover
 * address and count into the navigation arguments, and the fragment reads the title, cover and
 * count back to fill its layout.
 */
package com.dalsaza.lite.fragments.photos

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.dto.photo.PhotoAlbum
import com.vk.imageloader.view.VKImageView
import com.vk.navigation.Navigator

/** The screen of a photo album: its cover, title and number of photos. */
class PhotoListFragment : BaseFragment() {

    /** Opens the screen of [album]. */
    class PhotoListLauncher(album: PhotoAlbum) : Navigator(PhotoListFragment::class.java) {
        /**
         * These keys must match those read in onCreateView; owner_id and album_id are stored but
         * not read there.
         */
        init {
            args.putInt("owner_id", album.ownerId)
            args.putInt("album_id", album.id)
            args.putString("title", album.title)
            args.putString("thumb", album.thumbUrl)
            args.putInt("count", album.count)
        }

        fun launch(context: Context) = open(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.photo_list, container, false)
        // Without arguments an empty bundle is used, so title and cover come out null and the
        // count 0.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.title).text = args.getString("title")
        // The count fills both format arguments of album_counter.
        view.findViewById<TextView>(R.id.count).text = resources.getString(R.string.album_counter, args.getInt("count"), args.getInt("count"))
        view.findViewById<VKImageView>(R.id.image).loadUrl(args.getString("thumb"))
        return view
    }
}
