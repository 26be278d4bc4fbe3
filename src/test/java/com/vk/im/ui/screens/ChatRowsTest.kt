/*
 * Checks how a chat draws each kind of message row; the messages are made on the local API server
 * as other users before the chat is opened from the launcher. openChat goes from the Messages
 * section through the dialogs list row to the chat and returns its message list, and row then
 * finds an entry by its adapter data, scrolls to it and returns the bound view. Pictures are
 * checked by drawing views into bitmaps with native graphics and comparing single pixels. The
 * upload test holds the msg-send job queue with a latch, which controls when a document goes up.
 */
package com.vk.im.ui.screens

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.MsgHistoryTest.Companion.client
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.imEngine
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.screens.MessengerScreensTest.Companion.closeScreens
import com.vk.im.ui.screens.MessengerScreensTest.Companion.named
import com.vk.im.ui.screens.MessengerScreensTest.Companion.screen
import com.vk.im.ui.screens.MessengerScreensTest.Companion.png
import com.vk.im.ui.screens.MessengerScreensTest.Companion.send
import com.vk.im.ui.screens.MessengerScreensTest.Companion.serverHistory
import com.vk.im.ui.screens.MessengerScreensTest.Companion.stickerGrid
import com.vk.im.ui.screens.MessengerScreensTest.Companion.waitFor
import com.vk.im.ui.views.FrescoImageView
import com.vk.navigation.NavigatorActivity
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.FeedPostsTest
import com.vk.newsfeed.FeedScreenTest
import com.vk.stickers.StickersKeyboardAdapter
import com.vk.stickers.b.StickerRecyclerItem
import com.vk.wall.thread.CommentThreadFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO

/** The rows of a chat as the launcher's "Messages" opens it: each attach through its part, each service message through its row. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatRowsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Set once, before any test, so every client and the engine reach this server.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    @After
    fun close() = closeScreens()

    /**
     * Runs an API method as the given user id; callers cast the result to Int or JSONObject
     * depending on the method.
     */
    private fun call(user: Int, method: String, vararg params: Pair<String, Any>): Any = client(user).execute(ImApiMethodCmd(method, mapOf(*params)))

    /** [from] sends the signed-in user a message of [attachments] alone. */
    private fun attach(from: Int, attachments: String) = client(from).execute(MessagesSendApiCmd(1, "", 0, attachments))

    /** The chat of the dialogs list's row [title], opened from the launcher: it, its message list and that row. */
    private fun openChat(title: String): Triple<Activity, RecyclerView, View> {
        // Opens the screen for the launcher's Messages section and returns its running Activity.
        val dialogs = screen(FeedScreenTest.section("Messages")).get()
        val rows = dialogs.findViewById<RecyclerView>(R.id.dialogs_list)
        // A row matches when its dialog_title equals title exactly; the lookup is a function, so
        // it reads the list again on each call as rows load or rebind.
        val row = { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView?>(R.id.dialog_title)?.text == title } }
        waitFor("the dialog $title") { row() != null }
        row()!!.performClick()
        val chat = screen(shadowOf(dialogs).nextStartedActivity).get()
        // The message list is the RecyclerView two levels down in chat_msg_list; the dialogs row
        // is looked up again after the chat has started.
        return Triple(chat, (chat.findViewById<ViewGroup>(R.id.chat_msg_list).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView, row()!!)
    }

    /** The colour that [view] draws at [x] halfway down, or in the middle of the picture at [url]. */
    private fun middle(view: View, x: Int = view.width / 2) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }.getPixel(x, view.height / 2)

    /**
     * Reads the picture the server serves at url and returns its centre pixel as an ARGB int, to
     * compare with what a view draws.
     */
    private fun middle(url: String) = ImageIO.read(URL(url)).let { it.getRGB(it.width / 2, it.height / 2) }

    /** The view of the [n]th row whose entry [match] takes, scrolled to once the chat shows it. */
    private fun row(list: RecyclerView, n: Int = 0, match: (AdapterEntry) -> Boolean): View {
        val adapter = list.adapter as MsgListAdapter
        val at = { (0 until adapter.itemCount).filter { adapter.getEntryOrNull(it)?.let(match) == true }.getOrNull(n) }
        waitFor("the row") { at() != null }
        list.scrollToPosition(at()!!)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(at()!!)!!.itemView
    }

    @Test
    fun anAudioThatAnotherUserSendsShowsItsRowAndPlaysAndTheNextTrackTakesTheMark() {
        named(1501, "Ray")
        attach(1501, "audio5_7")
        attach(1501, "audio5_8")
        val (_, list) = openChat("Ray X")
        // Each call finds the nth audio row again, so the button read is the one bound now, not
        // one a rebind has replaced.
        fun button(n: Int) = row(list, n) { it.attach is AttachAudio }.findViewById<View>(R.id.play_pause)
        assertEquals("audio5_7", row(list) { it.attach is AttachAudio }.findViewById<TextView>(R.id.title).text.toString())
        button(0).performClick()
        // Only one play button is activated at a time: starting the first leaves the second off.
        waitFor("the first plays") { button(0).isActivated && !button(1).isActivated }
        button(0).performClick()
        waitFor("paused") { !button(0).isActivated }
        button(1).performClick()
        // Tapping the second track moves the activated mark from the first button to the second.
        waitFor("the second plays") { button(1).isActivated && !button(0).isActivated }
    }

    @Test
    fun aPhotoAStickerAndAGiftOfStickersShowTheirPictures() {
        named(1511, "Uma")
        // The attachment string comes from a photo uploaded in plain blue, so any pixel inside the
        // drawn photo should be blue.
        attach(1511, FeedPostsTest.uploadPhoto(Color.BLUE))
        attach(1511, "sticker101")
        attach(1511, "sticker_pack2")
        val (chat, list) = openChat("Uma X")
        assertTrue(row(list) { it.attach is AttachGiftStickersProduct }.findViewById<FrescoImageView>(R.id.image).hasImages())
        val photo = row(list) { it.attach is AttachImage }
        val at = IntArray(2).also { photo.getLocationInWindow(it) }
        // the other side's pictures stand at the row's start
        waitFor("the photo drawn") { png(chat, "chat_photo.png").getPixel(at[0] + photo.height / 2, at[1] + photo.height / 2) == Color.BLUE }
        // the sticker keyboard's cell of sticker 101 and the chat's row of it draw its picture
        chat.findViewById<View>(R.id.stickers_emoji).performClick()
        val grid = stickerGrid()
        val keyboard = grid.adapter as StickersKeyboardAdapter
        val cell = { (0 until keyboard.itemCount).firstOrNull { (keyboard.getItem(it) as? StickerRecyclerItem)?.sticker?.id == 101 } }
        waitFor("the keyboard's sticker") { cell() != null }
        // The colour expected is the centre pixel of the sticker's picture on the server.
        val picture = middle((keyboard.getItem(cell()!!) as StickerRecyclerItem).sticker.url!!)
        grid.scrollToPosition(cell()!!)
        // The cell is polled because its picture is drawn only after it loads.
        waitFor("the cell drawn") { grid.findViewHolderForAdapterPosition(cell()!!)?.itemView?.let(::middle) == picture }
        waitFor("the row drawn") { row(list) { it.attach is AttachSticker }.let { middle(it, it.height / 2) } == picture }
    }

    @Test
    fun aCommentSentInAMessageShowsItsTextOverTheCommentsTitle() {
        named(1531, "Dee")
        val post = (call(1531, "wall.post", "message" to "a post") as JSONObject).getInt("post_id")
        // The comment's text has a mention written as [id1|Ann]; the row shows it as the name
        // alone, Ann, see this.
        val comment = (call(1531, "wall.createComment", "owner_id" to 1531, "post_id" to post, "message" to "[id1|Ann], see this") as JSONObject).getInt("comment_id")
        // The attachment names the comment as wall_reply, then the owner id, an underscore and the
        // comment id.
        attach(1531, "wall_reply1531_$comment")
        val (chat, list) = openChat("Dee X")
        val view = row(list) { it.attach is AttachWallReply }
        assertEquals(listOf("Ann, see this", "Comment"), listOf(R.id.title, R.id.subtitle).map { view.findViewById<TextView>(it).text.toString() })
        // a tap opens the post's comment thread
        view.performClick()
        val thread = shadowOf(chat).nextStartedActivity
        assertEquals(CommentThreadFragment::class.java.name, thread.getStringExtra(NavigatorActivity.KEY_FRAGMENT))
        // The thread opens on the post that holds the comment, not on the comment itself.
        assertEquals(1531 to post, thread.getBundleExtra(NavigatorKeys.ARGUMENTS)!!.let { it.getInt("owner_id") to it.getInt("post_id") })
    }

    @Test
    fun aRenameAPinAnInviteAndARemovalShowTheirRowsAndTheRemovedMemberOpens() {
        named(1521, "Bob")
        named(1522, "Cid")
        // messages.editChat and removeChatUser take this chat id, while send and pin take the peer
        // id, which is 2000000000 more.
        val chatId = call(1521, "messages.createChat", "user_ids" to 1, "title" to "Team R") as Int
        val peer = 2000000000 + chatId
        // Each of the four actions after this message adds one service message, which is why four
        // service rows are read below.
        val hi = send(1521, "hi", peer)
        call(1521, "messages.editChat", "chat_id" to chatId, "title" to "Team R2")
        call(1521, "messages.pin", "peer_id" to peer, "message_id" to hi)
        call(1521, "messages.addChatUser", "chat_id" to chatId, "user_id" to 1522)
        call(1521, "messages.removeChatUser", "chat_id" to chatId, "member_id" to 1522)
        val (chat, list, dialog) = openChat("Team R2")
        // the dialogs list's row tells the chat's last event as its row in the chat does
        waitFor("the dialog's last event") { dialog.findViewById<TextView>(R.id.dialog_text).text.toString() == "Bob X removed Cid X" }
        // Reads the first four service rows in adapter order and takes each row view to be a
        // TextView.
        val rows = { (0 until 4).map { (row(list, it) { e -> e.isServiceEntry } as TextView).text.toString() } }
        waitFor("the service rows named") {
            rows() == listOf("Bob X renamed the chat to «Team R2»", "Bob X pinned a message", "Bob X invited Cid X", "Bob X removed Cid X")
        }
        val removal = row(list) { it.msg is MsgChatMemberKick } as TextView
        val text = removal.text as Spanned
        // The removal text must carry exactly one clickable span; single throws on none or more.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Cid X", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(removal)
        // Clicking the span opens the dialog of the removed user, 1522.
        assertEquals(1522, shadowOf(chat).nextStartedActivity.getBundleExtra(NavigatorKeys.ARGUMENTS)!!.getInt(NavigatorKeys.DIALOG_ID))
    }

    @Test
    fun aDocumentWaitingToGoUpShowsItsRingWhoseTapCancelsItAndOneSentEndsItsRing() {
        named(1541, "Eli")
        send(1541, "send me the file")
        val (_, list) = openChat("Eli X")
        // 1536 bytes, which the row shows as 1.5 KB since 1536 divided by 1024 is 1.5.
        val file = File.createTempFile("report", ".pdf").apply { writeBytes(ByteArray(1536)) }
        fun doc() = AttachDoc(syncState = AttachSyncState.UPLOAD_REQUIRED, title = "report.pdf", extension = "pdf", size = 1536, localFileUri = Uri.fromFile(file).toString())
        // the sending queue busy before it: the document waits to go up
        val gate = CountDownLatch(1)
        // This job waits on the latch and keeps the msg-send queue busy, so the document's send
        // queued after it cannot start until countDown.
        imEngine.environment.jobManager.submit(object : ImJob() {
            override fun getQueueName() = "msg-send"
            override fun execute(env: ImEnvironment) = gate.await()
        })
        imEngine.submitBlocking(null, MsgSendViaBgCmd(1541, attaches = listOf(doc())))
        val waiting = row(list) { it.attach is AttachDoc }
        // The label shows the extension in capitals, a middle dot and the size.
        assertEquals("PDF \u00B7 1.5 KB", waiting.findViewById<TextView>(R.id.label_default).text.toString())
        assertEquals(View.VISIBLE, waiting.findViewById<View>(R.id.upload).visibility)
        waiting.findViewById<View>(R.id.upload).performClick()
        // Tapping the ring while the document waits cancels the send, leaving the last message
        // failed.
        waitFor("cancelled") { imEngine.environment.storageManager.messages.getLastMsg(1541)?.isFailed == true }
        // Frees the queue; the second send then goes up behind it, and awaitAll waits for every
        // job to finish.
        gate.countDown()
        imEngine.submitBlocking(null, MsgSendViaBgCmd(1541, attaches = listOf(doc())))
        imEngine.environment.jobManager.awaitAll()
        // one document reached the server: the second; its ring ends once it is up
        assertEquals(1, serverHistory(1541, 1).count { it.getJSONArray("attachments").length() > 0 })
        // The second document row (n = 1) is the one sent; once it is up its ring is no longer
        // visible.
        waitFor("the ring ended") { row(list, 1) { it.attach is AttachDoc }.findViewById<View>(R.id.upload).visibility != View.VISIBLE }
    }
}
