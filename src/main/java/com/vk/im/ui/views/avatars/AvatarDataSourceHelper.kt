package com.vk.im.ui.views.avatars

import android.graphics.Rect
import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.core.util.getValue
import com.vk.im.engine.models.Image
import com.vk.imageloader.FrescoWrapper

class AvatarDataSourceHelper internal constructor() {

    internal val srcRect: Rect by AvatarDataSource.srcRect

    internal val dstRect: Rect by AvatarDataSource.dstRect

    private val stringBuilder: StringBuilder by AvatarDataSource.stringBuilder

    /**
     * Each image URL is parsed and fetched at full-fetch level into the small-image cache; the
     * array keeps the input order, and an empty list gives an empty array.
     */
    internal fun createDataSources(images: List<Image>): Array<DataSource<CloseableReference<CloseableImage>>> {
        return images
            .map {
                val request =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(it.url))
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .build()
                FrescoWrapper.getImagePipeline().fetchDecodedImage(request, null, ImageRequest.RequestLevel.FULL_FETCH)
            }
            .toTypedArray()
    }

    fun createDataSource(
        images: List<Image>,
        size: Int,
        divider: Int
    ): DataSource<CloseableReference<CloseableImage>> {
        return AvatarDataSource(
            images,
            buildUrl(images, size, divider),
            size,
            divider
        )
    }

    private fun buildUrl(images: List<Image>, size: Int, divider: Int): String {
        val sb = stringBuilder
        // Drops text left over from the previous call before appending the new key.
        sb.setLength(0)

        sb.append("avatars://").append("chat").append("?")
        images.forEachIndexed { index, image ->
            sb.append("user_avatar_hash_" + index).append("=").append(image.url.hashCode())
                .append("&")
        }
        sb.append("size").append("=").append(size).append("&")
        sb.append("divider").append("=").append(divider)

        return sb.toString()
    }

}
