/*
 * Sends messages with attaches through the engine, then checks both the local store and the API
 * server started by ApiServer. Uploads and sends run as background jobs, so each test submits a
 * command, waits on jobManager.awaitAll, and then reads the stored message by its local id and the
 * dialog's last message through messages.getHistory. Every attach file is a fresh temp file.
 */
package com.vk.im.engine

import android.net.Uri
import com.vk.api.base.ApiConfig
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.messages.MsgSendMultipleCmd
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.events.OnAttachUploadProgressEvent
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.camera.PhotoParams
import com.vk.im.engine.models.camera.VideoParams
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.ImAttachUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Attaches on the device go up to the stand-in's upload servers, then the message that carries them is sent. */
@RunWith(RobolectricTestRunner::class)
class AttachUploadTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * A getter, so each use reads the engine's current environment.
     */
    private val env get() = imEngine.environment

    /**
     * A valid 40x30 PNG; the first test expects the uploaded image to have exactly these
     * dimensions.
     */
    private fun png(): File = File.createTempFile("photo", ".png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }

    private fun photo(file: File) = ImAttachUtils.createPhotoAttach(PhotoParams(Uri.fromFile(file).toString()))

    /** The dialog's last message on the server: its text and its attachments as sent. */
    private fun lastOnServer(peer: Int): Pair<String, List<String>> = MsgHistoryTest.client(1).execute(
        MethodCall.Builder().method("messages.getHistory").param("peer_id", peer).build(), VKApiResponseParser { JSONObject(it) })
        .getJSONObject("response").getJSONArray("items").getJSONObject(0).let { m ->
            m.getString("text") to (0 until m.getJSONArray("attachments").length()).map { m.getJSONArray("attachments").getJSONObject(it).getString("ref") }
        }

    @Test
    fun photoDocAndStoryAreUploadedThenSent() {
        // Subscribed before the submit so that no progress event is missed.
        val progress = imEngine.observeEvents().ofType(OnAttachUploadProgressEvent::class.java).test()
        // not a text document: the stand-in's store is shared with the other tests, which count user 1's text documents
        val data = File.createTempFile("data", ".bin").apply { writeText("some bytes") }
        val doc = AttachDoc(syncState = AttachSyncState.UPLOAD_REQUIRED, title = "data.bin", localFileUri = Uri.fromFile(data).toString())
        val story = AttachStory(syncState = AttachSyncState.UPLOAD_REQUIRED, file = png()).apply { uploadParams.cameraType = "Front" }
        val clip = File.createTempFile("clip", ".mp4").apply { writeText("frames") }
        val video = AttachStory(syncState = AttachSyncState.UPLOAD_REQUIRED, file = clip, videoParams = VideoParams(clip, ""))
        val msg = imEngine.submitBlocking(null, MsgSendViaBgCmd(401, "files", attaches = listOf(photo(png()), doc, story, video)))
        // Blocks until the upload and send jobs finish, so the stored states read below are final.
        env.jobManager.awaitAll()

        val stored = env.storageManager.messages.getByLocalId(msg.localId) as MsgFromUser
        assertEquals(MsgSyncState.DONE, stored.syncState)
        val (image, sentDoc, sentStory) = Triple(stored.attachList[0] as AttachImage, stored.attachList[1] as AttachDoc, stored.attachList[2] as AttachStory)
        assertTrue(stored.attachList.all { it.syncState == AttachSyncState.DONE })
        assertEquals(40 to 30, image.imageList.images.single().let { it.width to it.height })
        // "some bytes" is 10 characters, hence size 10, and the extension is taken from the .bin
        // name.
        assertEquals("bin" to 10L, sentDoc.extension to sentDoc.size)
        assertEquals("https://vk.com/story1_${sentStory.id}", sentStory.url)
        // Server refs keep the attach order and carry owner 1, the same user that lastOnServer
        // reads as.
        assertEquals("files" to listOf("photo1_${image.id}", "doc1_${sentDoc.id}", "story1_${sentStory.id}", "story1_${(stored.attachList[3] as AttachStory).id}"), lastOnServer(401))
        // At least one progress event for the photo must report completion, with completed equal
        // to total.
        assertTrue(progress.values().any { it.localId == image.localId && it.completed == it.total })
    }

    @Test
    fun aFileTheServerRefusesLeavesTheAttachAndTheMessageInError() {
        // Text in a .png file: the server refuses it, and both the attach and the message are
        // expected to end in ERROR.
        val notAnImage = File.createTempFile("photo", ".png").apply { writeText("not a picture") }
        val msg = imEngine.submitBlocking(null, MsgSendViaBgCmd(402, "broken", attaches = listOf(photo(notAnImage))))
        env.jobManager.awaitAll()

        val stored = env.storageManager.messages.getByLocalId(msg.localId) as MsgFromUser
        assertEquals(MsgSyncState.ERROR, stored.syncState)
        assertEquals(AttachSyncState.ERROR, stored.attachList.single().syncState)
    }

    @Test
    fun sendMultipleSendsTheTextAndTheUploadedPhotoToEachDialog() {
        val photo = photo(png())
        imEngine.submitBlocking(null, MsgSendMultipleCmd(setOf(403, 404), "to all", listOf(photo), "test"))
        env.jobManager.awaitAll()

        // The attach object passed in receives its server id, which then builds the expected ref
        // for both dialogs.
        assertTrue(photo.id > 0)
        for (peer in listOf(403, 404)) {
            assertEquals("to all" to listOf("photo1_${photo.id}"), lastOnServer(peer))
        }
    }
}
