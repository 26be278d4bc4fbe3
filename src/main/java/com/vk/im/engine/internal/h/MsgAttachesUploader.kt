/*
 * Uploads a message's attaches one at a time, stores each finished one, and reports progress,
 * completion and updates as events tagged with eventOwner and updateTag. uploadAttaches sets up
 * storage and an InstantUploader on each call and passes every eligible attach to uploadAttach,
 * which records the result. Once stopped is true, the loop ends and dispatchEvent drops events.
 */
package com.vk.im.engine.internal.h

import com.vk.core.extensions.toLogString
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.events.OnAttachUploadDoneEvent
import com.vk.im.engine.events.OnAttachUploadProgressEvent
import com.vk.im.engine.exceptions.AttachUploadException
import com.vk.im.engine.internal.ProgressListener
import com.vk.im.engine.internal.storage.delegates.messages.MsgStorageManager
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachSyncState

internal class MsgAttachesUploader(private val env: ImEnvironment, private val eventOwner: Any?, private val updateTag: Any?) {
    private lateinit var instantUploader: AttachUploader
    private lateinit var msgStorage: MsgStorageManager
    /**
     * Volatile, so a change made on another thread is seen by the loop and by dispatchEvent.
     */
    @Volatile private var stopped: Boolean = false

    private fun uploadAttach(attach: Attach): Attach {
        val uploader = instantUploader.upload(attach, object : ProgressListener {
            override fun onProgress(completed: Int, total: Int) {
                dispatchEvent(OnAttachUploadProgressEvent(attach.localId, completed, total))
            }
        })

        val result = uploader.getAttach()

        // If the future has not finished, the attach keeps its sync state and is not stored, but
        // the update event below is still sent.
        if (uploader.isDone) {
            result.syncState = AttachSyncState.DONE
            msgStorage.updateAttach(result)
            dispatchEvent(OnAttachUploadDoneEvent(result.localId))
        }

        dispatchEvent(OnAttachUpdateEvent(result, updateTag))

        return result
    }

    private fun dispatchEvent(event: Event) {
        if (stopped) {
            return
        }

        env.sendEvent(eventOwner, event)
    }

    @Throws(InterruptedException::class)
    fun uploadAttaches(attaches: List<Attach>): List<Attach> {
        // Both lateinit fields are assigned here on every call, so uploadAttach must only run
        // after this point.
        msgStorage = env.storageManager.messages()
        instantUploader = InstantUploader(env)

        val result = ArrayList<Attach>()

        for (attach in attaches) {
            // загружаем только аттачи, требующие загрузки
            if (attach.syncState == AttachSyncState.UPLOAD_REQUIRED) {
                // если аттач не поддерживается текущим аплоадером, то пропускаем
                if (!instantUploader.canUpload(attach))
                    continue

                if (stopped)
                    break

                try {
                    result.add(uploadAttach(attach))
                } catch (e: InterruptedException) {
                    env.sendEvent(eventOwner, OnAttachUploadDoneEvent(attach.localId))
                    env.sendEvent(eventOwner, OnAttachUpdateEvent(attach, updateTag))
                    throw e
                } catch (e: Exception) {
                    attach.syncState = AttachSyncState.ERROR
                    msgStorage.updateAttach(attach)
                    dispatchEvent(OnAttachUploadDoneEvent(attach.localId))
                    dispatchEvent(OnAttachUpdateEvent(attach, updateTag))

                    // A failure ends the whole call. With [A, B] both needing upload, if A fails
                    // then B is never tried and no list is returned.
                    throw AttachUploadException("Failed to upload attach (${attach.toLogString()}): ${e.toLogString()}", e)
                }
            }
        }
        // Holds only the attaches that were uploaded; attaches that were skipped or never reached
        // are left out.
        return result
    }
}
