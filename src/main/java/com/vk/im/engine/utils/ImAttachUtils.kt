/*
 * Converts engine image lists to common Image DTOs, maps document extensions to MIME types, merges
 * two attachment lists, and builds new photo, story and video attachments from camera parameters.
 * mergeAttaches relies on collectAttaches to key each attach by positive local id, by class for
 * some kinds, or by id for others. The insertion order of a LinkedHashMap then decides the output
 * order. Every created attach is marked UPLOAD_REQUIRED.
 */
package com.vk.im.engine.utils

import android.net.Uri
import android.webkit.MimeTypeMap
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.camera.PhotoParams
import com.vk.im.engine.models.camera.StoryParams
import com.vk.im.engine.models.camera.VideoParams

object ImAttachUtils {


    /**
     * Each image becomes one ImageSize in the same order, with its type derived from width and
     * height by ImageSize.typeFor.
     */
    @JvmStatic
    fun toImage(imModel: ImageList): Image {
        val sizes: MutableList<ImageSize> = ArrayList<ImageSize>()
        for (image in imModel) {
            sizes.add(ImageSize(image.url, image.width, image.height, ImageSize.typeFor(image.width, image.height)))
        }
        return Image(sizes)
    }

    @JvmStatic
    fun getMimeType(doc: AttachDoc): String {
        val url: String = doc.extension
        // The extension goes through the platform MIME map; an unknown extension gives an empty
        // string instead of null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(url) ?: ""
    }

    /**
     * Делает объединение вложений:<br></br>
     * 1. Из newAttaches берет все вложения<br></br>
     * 2. Из oldAttaches берет только те вложения, которые есть в newAttaches, и ставит их на их место
     */
    @JvmStatic
    fun mergeAttaches(
            newAttaches: List<Attach>,
            oldAttaches: List<Attach>
    ): List<Attach> {
        // The new list fixes the order, and a matching old attach replaces its new counterpart in
        // place, because re-putting an existing key keeps its LinkedHashMap position. E.g. new [A
        // key 1, B key 2] and old [B' key 2, C key 3] give [A, B'], with C dropped.
        val map: MutableMap<Any, Attach> = LinkedHashMap<Any, Attach>()
        collectAttaches(newAttaches, map)
        collectAttaches(oldAttaches, map, true)
        return ArrayList<Attach>(map.values)
    }

    /**
     * With onlyContains set, only keys already in the map are overwritten; otherwise every attach
     * is put, and a later one with an equal key replaces the earlier in place.
     */
    private fun collectAttaches(attaches: List<Attach>, result: MutableMap<Any, Attach>, onlyContains: Boolean = false) {
        for (attach in attaches) {
            val key: Any
            key = when {
                // Checked first, so a positive local id is the key for an attach of any kind.
                attach.localId > 0 -> attach.localId
                // Keyed by class, so at most one attach of each of these kinds stays in the map.
                attach is AttachMap -> attach.javaClass
                attach is AttachArticle -> attach.javaClass
                attach is AttachMarket -> attach.javaClass
                attach is AttachSticker -> attach.javaClass
                attach is AttachGiftSimple -> attach.javaClass
                attach is AttachGraffiti -> attach.javaClass
                attach is AttachGiftStickersProduct -> attach.javaClass
                attach is AttachAudioMsg -> attach.javaClass
                attach is AttachLink -> attach.javaClass
                attach is AttachWall -> attach.javaClass
                attach is AttachWallReply -> attach.javaClass
                // These kinds are keyed by id; an attach of a kind not listed throws
                // IllegalStateException unless it has a positive local id.
                attach is AttachVideo -> attach.id
                attach is AttachAudio -> attach.id
                attach is AttachImage -> attach.id
                attach is AttachDoc -> attach.id
                else -> throw IllegalStateException("Unknown attach")
            }
            if (onlyContains && !result.containsKey(key)) {
                continue
            }
            result[key] = attach
        }
    }

    fun createPhotoAttach(params: PhotoParams): AttachImage {
        val attach = AttachImage()
        // The image list is built from the photo URI via ImageList.from; nothing else is set
        // besides the sync state.
        attach.imageList = ImageList.from(params.photoUri)
        attach.syncState = AttachSyncState.UPLOAD_REQUIRED
        return attach
    }

    fun createStoryAttach(params: StoryParams): AttachStory {
        return AttachStory(
                headerIconVisible = params.headerIconVisible,
                dimensions = params.dimensions,
                backgroundUri = params.backgroundUri)
                .apply {
                    syncState = AttachSyncState.UPLOAD_REQUIRED
                }
    }

    fun createVideoAttach(params: VideoParams): AttachVideo {
        val attach = AttachVideo()
        // The local file is stored as a file URI string, and the params object is kept on the
        // attach alongside the preview image list.
        attach.localFileUri = Uri.fromFile(params.localFile).toString()
        attach.imageList = ImageList.from(params.previewUri)
        attach.videoParams = params
        attach.syncState = AttachSyncState.UPLOAD_REQUIRED
        return attach
    }


}
