/*
 * Merges a freshly fetched server attachment with its cached counterpart so that device-side state
 * survives a sync. Most merges start from a copy of the remote attach and carry over the cached
 * local id and local file uri, plus the other local file or preview fields that attach type has.
 * The story merge runs the other way: it starts from the cached story and takes display data from
 * a link attach.
 */
package com.vk.im.engine.internal.match

import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo

object AttachMatcher {
    fun mergeAudioMsg(cachedAttach: AttachAudioMsg, remoteAttach: AttachAudioMsg): AttachAudioMsg {
        val finalAttach = remoteAttach.copy()
        finalAttach.localId = cachedAttach.localId
        finalAttach.localFileUri = cachedAttach.localFileUri
        return finalAttach
    }

    /**
     * Besides the local id and file uri, documents also keep the cached local file object and
     * local preview uri, so a downloaded file and its preview are not lost when the server data
     * replaces the rest.
     */
    fun mergeDoc(cachedAttach: AttachDoc, remoteAttach: AttachDoc): AttachDoc {
        val finalAttach = remoteAttach.copy()
        finalAttach.localId = cachedAttach.localId
        finalAttach.localFileUri = cachedAttach.localFileUri
        finalAttach.localFile = cachedAttach.localFile
        finalAttach.localPreviewUri = cachedAttach.localPreviewUri
        return finalAttach
    }

    fun mergeGraffiti(cachedAttach: AttachGraffiti, remoteAttach: AttachGraffiti): AttachGraffiti {
        val finalAttach = remoteAttach.copy()
        finalAttach.localId = cachedAttach.localId
        finalAttach.localFileUri = cachedAttach.localFileUri
        return finalAttach
    }

    fun mergeImage(cachedAttach: AttachImage, remoteAttach: AttachImage): AttachImage {
        val finalAttach = remoteAttach.copy()
        finalAttach.localId = cachedAttach.localId
        finalAttach.localFileUri = cachedAttach.localFileUri
        return finalAttach
    }

    /**
     * Here the cached story is the base. Only the image list, link title and url come from the
     * link attach, and the access key comes from the caller, so every other story field keeps its
     * cached value.
     */
    fun mergeStory(cachedAttach: AttachStory, remoteAttach: AttachLink, accessKey: String): AttachStory {
        val finalAttach = cachedAttach.copy()
        finalAttach.imageList = ImageList(remoteAttach.imageList)
        finalAttach.accessKey = accessKey
        finalAttach.linkTitle = remoteAttach.title
        finalAttach.linkUrl = remoteAttach.url
        return finalAttach
    }

    /**
     * Video keeps the cached local preview uri in addition to the local id and file uri.
     */
    fun mergeVideo(cachedAttach: AttachVideo, remoteAttach: AttachVideo): AttachVideo {
        val finalAttach = remoteAttach.copy()
        finalAttach.localId = cachedAttach.localId
        finalAttach.localFileUri = cachedAttach.localFileUri
        finalAttach.localPreviewUri = cachedAttach.localPreviewUri
        return finalAttach
    }
}
