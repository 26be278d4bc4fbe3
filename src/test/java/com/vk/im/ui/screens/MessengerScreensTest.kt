/*
 * Drives the messenger's screens end to end under Robolectric with native graphics. Each test
 * seeds users and messages on a local API server through per-user clients, then opens the
 * launcher's Messages section and the chats reached from it. It checks what the views show and
 * what the server then holds. Every screen opened goes into the companion's shared list, and the
 * list is closed last-first after each test. App work that finishes on background threads is
 * awaited with waitFor, which polls a condition while idling the main looper until a 10 s
 * deadline.
 */
package com.vk.im.ui.screens

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManagerGlobal
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.R
import com.dalsaza.lite.fragments.messages.DialogsFragment
import com.dalsaza.lite.fragments.messages.chat.ChatFragment
import com.dalsaza.lite.ui.WriteBar
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.api.server.StoreMethods
import com.vk.im.engine.MsgHistoryTest
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.dalsaza.lite.fragments.messages.b.MsgViewFragment
import com.vk.im.ui.components.common.DialogsFilterChangeSource
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.navigation.NavigatorActivity
import com.vk.attachpicker.PhotoEditorTest
import com.vk.stickers.StickersKeyboardAdapter
import com.vk.stickers.StickersView
import com.vk.stickers.b.StickerHeaderRecyclerItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import javax.imageio.ImageIO

/** The messenger's screens as the launcher's "Messages" opens them: the dialogs list, a chat, a message on its own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessengerScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // This runs once for the class, before any test, so the API host property is in place
            // before the first screen or client is built.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /**
         * Every controller built by screen(), in opening order. It is shared by all tests of the
         * class and emptied by closeScreens().
         */
        private val opened = ArrayList<ActivityController<NavigatorActivity>>()

        /** The screen that [intent] starts, set up; [closeScreens] closes it when the test ends. */
        fun screen(intent: Intent): ActivityController<NavigatorActivity> = Robolectric.buildActivity(NavigatorActivity::class.java, intent).setup().also { opened += it }

        /**
         * The screens that the test opened, closed as the system closes those that the user leaves, the last first: the long
         * poll stops with the last messenger screen, and nothing of this test runs in the next one.
         */
        fun closeScreens() {
            // asReversed walks the list backwards without copying it, so the newest screen goes
            // first. Each screen passes through pause, stop and destroy in that lifecycle order.
            opened.asReversed().forEach { it.pause().stop().destroy() }
            // Cleared so the next test starts with no controllers and does not close already
            // destroyed screens again.
            opened.clear()
        }

        /** Another user writes to [peer] (the signed-in user 1, or a chat); gives the message's vk id. */
        fun send(from: Int, text: String, peer: Int = 1, params: Map<String, Any?> = emptyMap()): Int =
            MsgHistoryTest.client(from).execute(MessagesSendApiCmd(peer, text, 0, "", params))

        /** [user] names themselves on the server. */
        fun named(user: Int, first: String, last: String = "X") {
            // The name goes through the ordinary API method as that user, so every screen that
            // loads the user from the server shows it.
            MsgHistoryTest.client(user).execute(ImApiMethodCmd("account.saveProfileInfo", mapOf("first_name" to first, "last_name" to last)))
        }

        /**
         * Reads up to 200 messages of the conversation with [peer] as [user] sees it, straight
         * from the server rather than from the app's views. Items come back as raw JSONObjects in
         * the server's order.
         */
        fun serverHistory(user: Int, peer: Int): List<JSONObject> {
            val items = (MsgHistoryTest.client(user).execute(ImApiMethodCmd("messages.getHistory", mapOf("peer_id" to peer, "count" to 200))) as JSONObject).getJSONArray("items")
            return (0 until items.length()).map { items.getJSONObject(it) }
        }

        /** The grid of the sticker keyboard that the chat's sticker button opened, in its popup's window. */
        fun stickerGrid(): RecyclerView {
            // Popups live in windows of their own, so the search starts from every root view that
            // WindowManagerGlobal holds, not only the chat's window.
            val roots = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
            // A depth-first search: a StickersView is returned as it is, a ViewGroup yields the
            // first match among its children, and any other view yields null.
            fun keyboard(v: View): StickersView? = v as? StickersView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { keyboard(g.getChildAt(it)) } }
            // firstNotNullOf throws when no window holds a StickersView, so this may only be
            // called after the sticker button has opened its popup. The grid is read as the
            // keyboard's first child.
            return roots.firstNotNullOf { keyboard(it) }.getChildAt(0) as RecyclerView
        }

        /**
         * Polls [condition] until it holds, and fails the test with "timed out: [what]" once about
         * 10 s have passed.
         */
        fun waitFor(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10000
            while (!condition()) {
                // The deadline is checked only after the condition failed, so a condition that
                // already holds passes at once without sleeping.
                assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
                Thread.sleep(10)
                // Robolectric's main looper is paused, so results posted to the main thread by
                // background work run only when it is idled. Each round lets them through before
                // the next check.
                ShadowLooper.idleMainLooper()
            }
        }

        /** [text] written in the chat's write bar and sent. */
        fun write(chat: Activity, text: String) {
            // The text is set directly rather than typed, then the send button is clicked. Callers
            // wait for the outcome themselves.
            chat.findViewById<EditText>(R.id.write_messages_edit).setText(text)
            chat.findViewById<View>(R.id.writebar_send).performClick()
        }

        fun png(activity: Activity, name: String) = png(activity.window, name)

        /** A PNG of the window [of] in target/[name]; gives its picture. */
        fun png(of: Window, name: String): Bitmap {
            val window = of.decorView
            // The bitmap takes the decor view's laid-out size. A screen that was never laid out
            // has size zero, and createBitmap throws on a zero width or height.
            val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(shot))
            // PNG is lossless, so the quality 100 has no effect. The target directory must already
            // exist, or FileOutputStream throws.
            FileOutputStream(File("target", name)).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return shot
        }
    }

    /**
     * Runs after every test, also a failed one, so no screen or long poll outlives its test.
     */
    @After
    fun close() = closeScreens()

    /**
     * Robolectric records started intents instead of launching them. This takes the intent that
     * [from] started last and sets that screen up through screen(), so it is closed later with the
     * rest.
     */
    private fun started(from: Activity): Activity = screen(shadowOf(from).nextStartedActivity).get()

    /** The launcher, its "Messages" section tapped: the dialogs list, loaded. */
    private fun openMessages(): Activity {
        val launcher = AppStartTest.launch()
        val sections = launcher.findViewById<ViewGroup>(R.id.sections)
        (0 until sections.childCount).map { sections.getChildAt(it) as Button }.first { it.text == "Messages" }.performClick()
        // The tap only records a start intent; started() turns it into the running dialogs screen.
        return started(launcher)
    }

    private fun dialogsList(activity: Activity) = activity.findViewById<RecyclerView>(R.id.dialogs_list)

    /**
     * Only attached children are read, so rows scrolled out of view are missing. The index of a
     * title equals its child index, which callers rely on when they click a row.
     */
    private fun rowTitles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.dialog_title).text.toString() }

    /** The dialogs list, then the chat of the dialog with [title] tapped in it. */
    private fun openChat(title: String): Activity {
        val dialogs = openMessages()
        val list = dialogsList(dialogs)
        // The list fills in asynchronously; waiting until the title is there keeps getChildAt from
        // taking a row that has not been bound yet.
        waitFor("dialog $title") { rowTitles(list).contains(title) }
        list.getChildAt(rowTitles(list).indexOf(title)).performClick()
        return started(dialogs)
    }

    /**
     * The chat's message RecyclerView sits two ViewGroups below chat_msg_list, each time as the
     * first child.
     */
    private fun msgList(chat: Activity): RecyclerView = (chat.findViewById<ViewGroup>(R.id.chat_msg_list).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView

    /** The texts of the list's rows (each part of a message), all of them, oldest first. */
    private fun rows(list: RecyclerView): List<String> {
        val adapter = list.adapter as MsgListAdapter
        // Entries without a message are dropped. A nested message gives its own text, so a
        // forwarded message adds one row for itself and one for the message it carries. A message
        // without user content gives "".
        return (0 until adapter.itemCount).mapNotNull { adapter.getEntryOrNull(it) }.filter { it.hasMsg() }
            .map { ((it.nestedMsg ?: it.msg) as? WithUserContent)?.text ?: "" }
    }

    /** The row of [text] (of a nested message's when [nested]), scrolled to. */
    private fun rowView(list: RecyclerView, text: String, nested: Boolean = false): View {
        val adapter = list.adapter as MsgListAdapter
        // Picks the first entry whose nesting matches [nested] and whose text is [text]. With
        // nested=false, a forwarded copy with the same text is skipped, and the reverse holds with
        // nested=true. first throws when there is no match, so callers wait for the row
        // beforehand.
        val position = (0 until adapter.itemCount).first { adapter.getEntryOrNull(it)?.let { e -> (e.nestedMsg != null) == nested && ((e.nestedMsg ?: e.msg) as? WithUserContent)?.text == text } == true }
        list.scrollToPosition(position)
        // Scrolling takes effect only after a layout pass, which idling the looper runs. Without
        // it, findViewHolderForAdapterPosition can give null and the !! throws.
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Only TextViews that are shown count, so text hidden in the tree does not satisfy a wait. The
     * text must match exactly, anywhere in the subtree.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.isShown && view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    /** A long tap on a message's row, then [action] picked from its menu. */
    private fun pickAction(list: RecyclerView, text: String, action: String) {
        rowView(list, text).performLongClick()
        // The long tap's menu is taken to be the latest dialog that Robolectric recorded, cast to
        // AlertDialog.
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        val labels = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }
        // The click goes by position in the menu's list. An action missing from the labels gives
        // index -1.
        menu.listView.performItemClick(null, labels.indexOf(action), 0)
        // Idling lets the picked action's posted work run before the caller checks its result.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun dialogsListShowsTheNewestDialogFirstLoadsMoreAndHasAnEmptyStatePerFilter() {
        (0 until 24).forEach { send(700 + it, "hi $it") }
        // Only the last sender is named. Their message is the newest, so their dialog must be the
        // first row.
        named(723, "Ann", "Newest")
        val dialogs = openMessages()
        val list = dialogsList(dialogs)
        waitFor("first page") { list.adapter!!.itemCount > 0 }
        assertEquals("Ann Newest", rowTitles(list)[0])
        // "hi 23" is the 24th and last send, made by user 723 (700 + 23).
        assertEquals("hi 23", list.getChildAt(0).findViewById<TextView>(R.id.dialog_text).text.toString())
        // 20 a page; the end of the first one is near on screen, so the next one comes
        waitFor("second page") { list.adapter!!.itemCount >= 24 }

        // The presenter is reached through the NavigatorActivity's fragment so that the filter can
        // be switched directly, as the empty view would switch it.
        val presenter = (dialogs as NavigatorActivity).fragment.let { it as DialogsFragment }.presenter
        presenter.changeFilter(DialogsFilter.ONLY_REQUESTS, DialogsFilterChangeSource.EMPTY_VIEW)
        // None of the seeded dialogs is a request, so the requests filter must end in its
        // empty-state text.
        waitFor("empty requests") { hasText(dialogs.window.decorView, dialogs.getString(R.string.vkim_dialogs_list_empty_requests)) }
        assertEquals(0, list.adapter!!.itemCount)
        // Once the empty state shows, the progress view must be gone.
        assertEquals(View.GONE, dialogs.findViewById<View>(R.id.progress_view).visibility)
        presenter.changeFilter(DialogsFilter.ALL, DialogsFilterChangeSource.EMPTY_VIEW)
        // Back on ALL, the dialogs load again, all 24 or more of them.
        waitFor("the list again") { list.adapter!!.itemCount >= 24 }
        png(dialogs, "dialogs.png")
    }

    @Test
    fun aTappedDialogOpensItsChatWithItsHistoryFromTheServer() {
        named(801, "Bea", "Two")
        send(801, "first")
        send(801, "second")
        val chat = openChat("Bea Two")
        val list = msgList(chat)
        // The history arrives from the server asynchronously, so the test waits until both texts
        // are rows.
        waitFor("history") { rows(list).containsAll(listOf("first", "second")) }
        // rows() keeps adapter order, so an earlier index means an older message.
        assertTrue(rows(list).indexOf("first") < rows(list).indexOf("second"))
        png(chat, "chat.png")
    }

    /**
     * The last name defaults to "X", hence the title "$name X". The wait for the newest text means
     * the callers see the chat with the first page loaded.
     */
    private fun chatWith(userId: Int, name: String, vararg texts: String): Pair<Activity, RecyclerView> {
        named(userId, name)
        texts.forEach { send(userId, it) }
        val chat = openChat("$name X")
        val list = msgList(chat)
        waitFor("history of $name") { rows(list).contains(texts.last()) }
        return chat to list
    }

    @Test
    fun scrollingToTheTopOfAChatLoadsItsOlderPage() {
        // Sixty messages, "p1" to "p60", all from user 802.
        val (_, list) = chatWith(802, "Cid", *(1..60).map { "p$it" }.toTypedArray())
        // a page is 50 messages: the ten oldest come with a later page, as the top of the list comes near
        waitFor("older page") { list.scrollToPosition(0); rows(list).contains("p1") }
        // Both pages together must give all sixty messages, oldest first, with none repeated.
        assertEquals((1..60).map { "p$it" }, rows(list))
    }

    @Test
    fun aWrittenTextIsSentToTheChatAndTheServer() {
        val (chat, list) = chatWith(803, "Dan", "hello you")
        write(chat, "hi Dan")
        waitFor("sent") { rows(list).contains("hi Dan") }
        // The write bar must be cleared after sending.
        assertEquals("", chat.findViewById<EditText>(R.id.write_messages_edit).text.toString())
        // The message is read from user 803's side, where peer 1 is the signed-in user who sent
        // it.
        waitFor("on the server") { serverHistory(803, 1).any { it.getString("text") == "hi Dan" } }
    }

    @Test
    fun aReplyCarriesTheMessageRepliedTo() {
        val (chat, list) = chatWith(804, "Fay", "a question")
        pickAction(list, "a question", "Reply")
        // The composer shows a preview of the message being replied to before anything is sent.
        waitFor("reply shown") { hasText(chat.window.decorView, "Reply to: a question") }
        write(chat, "an answer")
        // The server's copy must carry the replied-to text in its reply_message object.
        waitFor("on the server") { serverHistory(804, 1).any { it.getString("text") == "an answer" && it.optJSONObject("reply_message")?.getString("text") == "a question" } }
    }

    @Test
    fun aForwardedMessageGoesToTheDialogPickedForIt() {
        // Gus has a dialog of his own with user 1, so the dialog picker can list him.
        named(806, "Gus")
        send(806, "hello from gus")
        val (chat, list) = chatWith(805, "Hal", "pass it on")
        pickAction(list, "pass it on", "Forward")
        // Forward starts the picker for a result. The recorded request keeps the intent that
        // receiveResult needs.
        val request = shadowOf(chat).nextStartedActivityForResult
        val picker = screen(request.intent).get()
        val dialogs = dialogsList(picker)
        waitFor("dialog to pick") { rowTitles(dialogs).contains("Gus X") }
        dialogs.getChildAt(rowTitles(dialogs).indexOf("Gus X")).performClick()
        // Tapping a dialog in the picker must set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Robolectric does not deliver results between screens by itself, so the picker's result
        // intent is handed to the chat here.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // On that result, the chat starts the picked dialog's chat with the forward waiting in its
        // composer.
        val target = started(chat)
        waitFor("forward in the composer") { hasText(target.window.decorView, "1 forwarded message") }
        target.findViewById<View>(R.id.writebar_send).performClick()
        // On Gus's side, the forwarded text must be the first item of fwd_messages.
        waitFor("on the server") { serverHistory(806, 1).any { it.optJSONArray("fwd_messages")?.getJSONObject(0)?.getString("text") == "pass it on" } }
    }

    @Test
    fun anEditedMessageIsChangedOnTheServer() {
        val (chat, list) = chatWith(807, "Ida", "typo ahead")
        write(chat, "helo")
        // The edit starts only after the message is on the server and the chat's own entry for it
        // is a sent MsgFromUser with that text.
        waitFor("sent") { serverHistory(807, 1).any { it.getString("text") == "helo" } }
        waitFor("synced") { (list.adapter as MsgListAdapter).let { a -> (0 until a.itemCount).any { (a.getEntryOrNull(it)?.msg as? MsgFromUser)?.let { m -> m.text == "helo" && m.isSent } == true } } }
        pickAction(list, "helo", "Edit")
        val input = chat.findViewById<EditText>(R.id.write_messages_edit)
        waitFor("in edit") { input.text.toString() == "helo" }
        // While being edited, the message's row has a ColorDrawable of exactly this colour as its
        // background.
        assertEquals("the message in edit is highlighted", 0x335181B8, (rowView(list, "helo").background as ColorDrawable).color)
        // During an edit, the send button reads "Save".
        assertEquals("Save", chat.findViewById<TextView>(R.id.writebar_send).text.toString())
        // Writing while in edit mode replaces the message's text instead of sending a new message.
        write(chat, "hello")
        waitFor("edited on the server") { serverHistory(807, 1).any { it.getString("text") == "hello" } }
        // The old text must be gone from the chat, so the edit changed the row rather than adding
        // one.
        waitFor("edited in the chat") { rows(list).contains("hello") && !rows(list).contains("helo") }
    }

    @Test
    fun aDeletedMessageLeavesTheChatAndTheUsersHistory() {
        val (_, list) = chatWith(808, "Jo", "keep", "spam here", "drop me")
        pickAction(list, "drop me", "Delete")
        // one delete at a time: the next waits for this one's progress to close
        waitFor("gone from the chat") { !rows(list).contains("drop me") && ShadowDialog.getLatestDialog()?.isShowing == false }
        // spam is taken away for the user only; its sender keeps it
        pickAction(list, "spam here", "Spam")
        waitFor("spam gone") { !rows(list).contains("spam here") }
        assertTrue(rows(list).contains("keep"))
        // From user 1's side only "keep" remains: both the deleted message and the spam are gone.
        assertEquals(listOf("keep"), serverHistory(1, 808).map { it.getString("text") })
        // The sender's own history still holds the spam.
        assertTrue(serverHistory(808, 1).any { it.getString("text") == "spam here" })
    }

    @Test
    fun messagesShownInAChatAreMarkedReadOnTheServer() {
        chatWith(809, "Kim", "unread one", "unread two")
        // Reads unread_count of the dialog with 809 as user 1 sees it. Being a lambda, it queries
        // the server again on every poll.
        val unread = { (MsgHistoryTest.client(1).execute(ImApiMethodCmd("messages.getConversationsById", mapOf("peer_ids" to 809))) as JSONObject)
            .getJSONArray("items").getJSONObject(0).getInt("unread_count") }
        waitFor("read") { unread() == 0 }
    }

    @Test
    fun selectedMessagesAreCountedAndATapTogglesThem() {
        val (chat, list) = chatWith(810, "Lou", "one", "two")
        pickAction(list, "one", "Select")
        waitFor("one selected") { hasText(chat.window.decorView, "1 message selected") }
        // In selection mode a plain tap adds a row and a second tap on a selected row removes it,
        // so the counts go 1, 2, 1.
        rowView(list, "two").performClick()
        waitFor("two selected") { hasText(chat.window.decorView, "2 messages selected") }
        rowView(list, "one").performClick()
        waitFor("one left") { hasText(chat.window.decorView, "1 message selected") }
    }

    @Test
    fun aMessageOfAnotherUserReachesTheOpenListAndChatByLongPoll() {
        named(811, "Max")
        send(811, "before")
        val dialogs = openMessages()
        val list = dialogsList(dialogs)
        waitFor("dialog") { rowTitles(list).contains("Max X") }
        // Reads the texts of the rows on screen at the moment of each call, so every poll sees
        // fresh rows.
        val texts = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.dialog_text).text.toString() } }
        send(811, "live one")
        // The open list takes the new text without a reload.
        waitFor("in the list") { texts().contains("live one") }
        // a chat event that names a user whom the app never loaded: the open list names them
        named(814, "Leo")
        // messages.createChat returns the new chat's id, which addChatUser then needs.
        val chatId = MsgHistoryTest.client(811).execute(ImApiMethodCmd("messages.createChat", mapOf("user_ids" to 1, "title" to "Max's"))) as Int
        MsgHistoryTest.client(811).execute(ImApiMethodCmd("messages.addChatUser", mapOf("chat_id" to chatId, "user_id" to 814)))
        // The service message must show Leo's name, though the app never loaded user 814 before.
        waitFor("the member named") { texts().contains("Max X invited Leo X") }
        list.getChildAt(rowTitles(list).indexOf("Max X")).performClick()
        val chat = msgList(started(dialogs))
        waitFor("history") { rows(chat).contains("live one") }
        // send gives the new message's id, which the delete below needs.
        val two = send(811, "live two")
        waitFor("in the chat") { rows(chat).contains("live two") }
        // its sender deletes it for everyone: it leaves the open chat too
        MsgHistoryTest.client(811).execute(ImApiMethodCmd("messages.delete", mapOf("message_ids" to two, "delete_for_all" to 1)))
        waitFor("deleted from the chat") { !rows(chat).contains("live two") }
    }

    @Test
    fun theComposerRefusesEmptyTextAndIsClosedToAKickedMember() {
        val (chat, list) = chatWith(812, "Ned", "hi")
        // The text is whitespace only.
        write(chat, "   ")
        ShadowLooper.idleMainLooper()
        // The server still holds only "hi", so the blank text was never sent.
        assertEquals(listOf("hi"), serverHistory(812, 1).map { it.getString("text") })
        // In a dialog the user may write to, the write bar allows audio messages.
        assertTrue((chat.findViewById<WriteBar>(R.id.write_bar)).isAllowed(WriteBar.Feature.AUDIO_MSG))

        val chatPeer = 2000000812
        send(812, "chat opened", chatPeer)
        send(1, "me too", chatPeer)
        // User 812 removes user 1 from chat 812.
        MsgHistoryTest.client(812).execute(ImApiMethodCmd("messages.removeChatUser", mapOf("chat_id" to 812, "member_id" to 1)))
        // "bye" is sent after the removal, so it becomes the chat row's last text, and the row is
        // found by that text.
        send(812, "bye", chatPeer)
        val dialogs = openMessages()
        val rows = dialogsList(dialogs)
        waitFor("chat in the list") { (0 until rows.childCount).any { rows.getChildAt(it).findViewById<TextView>(R.id.dialog_text).text == "bye" } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.dialog_text).text == "bye" }.performClick()
        val kicked = started(dialogs)
        waitFor("closed composer") { kicked.findViewById<View>(R.id.write_bar_disabled).isShown }
        assertEquals(kicked.getString(R.string.write_denied_sender_kicked), kicked.findViewById<TextView>(R.id.write_bar_disabled).text.toString())
        // A member who was removed gets the disabled bar with its text, and the normal write bar
        // is gone.
        assertEquals(View.GONE, kicked.findViewById<View>(R.id.write_bar).visibility)
    }

    @Test
    fun aTappedNestedOrPinnedMessageOpensOnItsOwn() {
        named(813, "Ola")
        val original = send(813, "the original")
        // The forward_messages parameter nests the first message inside the second one.
        send(813, "look at this", params = mapOf("forward_messages" to original))
        val chat = openChat("Ola X")
        val list = msgList(chat)
        waitFor("nested row") { rows(list).containsAll(listOf("look at this", "the original")) }
        // nested=true picks the forwarded copy's row, not the top-level message with the same
        // text.
        rowView(list, "the original", nested = true).performClick()
        val nested = started(chat)
        waitFor("message view") { hasText(nested.window.decorView, "the original") }
        // The standalone screen is titled "Message".
        assertTrue(hasText(nested.window.decorView, "Message"))

        val adapter = list.adapter as MsgListAdapter
        // The oldest entry that has a message is wrapped as a pinned message, and onPinnedMsgClick
        // is called with it directly.
        val pinned = PinnedMsg((0 until adapter.itemCount).mapNotNull { adapter.getEntryOrNull(it)?.msg }.first())
        ((chat as NavigatorActivity).fragment as ChatFragment).onPinnedMsgClick(pinned)
        val view = started(chat)
        waitFor("pinned view") { hasText(view.window.decorView, "Pinned message") }
        // The pinned message opens in the same MsgViewFragment that a nested message opens in.
        assertTrue(view is NavigatorActivity && view.fragment is MsgViewFragment)
    }

    /** The attaches that the chat's rows show. */
    private fun attaches(list: RecyclerView) = (list.adapter as MsgListAdapter).let { a -> (0 until a.itemCount).mapNotNull { a.getEntryOrNull(it)?.attach } }

    @Test
    fun theStickerButtonShowsTheStorePacksAndAPickedStickerIsSent() {
        StoreMethods.setPurchasedForTest(1, 1) // the user has bought the first pack
        val (chat, list) = chatWith(830, "Sid", "a sticker please")
        // Opens the sticker keyboard's popup in its own window, where stickerGrid() finds it.
        chat.findViewById<View>(R.id.stickers_emoji).performClick()
        val grid = stickerGrid()
        val adapter = grid.adapter as StickersKeyboardAdapter
        // the owned pack under its header, the pack to get under its buy row, each with its stickers
        waitFor("packs") { (0 until adapter.itemCount).map { adapter.getItemViewType(it) } == listOf(0, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1) }
        // Position 7 is the buy row of the pack to get, which is view type 2.
        assertEquals("Dogs · get the pack", (grid.findViewHolderForAdapterPosition(7)!!.itemView as TextView).text.toString())
        // a sticker of the pack to get is not sent: it offers the pack, as its buy row does
        grid.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        // Position 1 is the first sticker of the owned pack, right under its header, and tapping
        // it sends it.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("sticker sent") { serverHistory(830, 1).any { it.getJSONArray("attachments").toString().contains("sticker101") } }
        // Only "sticker101" was sent, so the earlier tap on position 8 sent nothing.
        assertEquals(listOf("sticker101"), serverHistory(830, 1).flatMap { m -> m.getJSONArray("attachments").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("ref") } } })
        // After a sticker is sent, the grid starts with a "Recently used" section.
        assertEquals("Recently used", (adapter.getItem(0) as StickerHeaderRecyclerItem).title)
        // the server's copy of the sticker's message comes by the long poll before the next message: it keeps the sticker
        send(830, "got it")
        waitFor("next message") { rows(list).contains("got it") }
        // The chat holds one attach, sticker 101; the long poll's copy of that message did not
        // drop it.
        assertEquals(listOf(101), attaches(list).map { (it as AttachSticker).id })
        // Undone at the end, so the purchase made for this test does not stay for later tests.
        StoreMethods.setPurchasedForTest(1)
    }

    @Test
    fun theAttachButtonOpensThePickerAndThePickedPhotoIsSent() {
        PhotoEditorTest.onePhoto()
        val (chat, list) = chatWith(831, "Pia", "a photo please")
        chat.findViewById<View>(R.id.writebar_attach).performClick()
        PhotoEditorTest.pickThePhoto(chat)
        chat.findViewById<View>(R.id.writebar_send).performClick()
        // Any attachment on a message from user 1 counts as the sent photo.
        waitFor("photo sent") { serverHistory(831, 1).any { it.getJSONArray("attachments").length() > 0 } }
        // the server holds the picked picture (320 x 240, red), uploaded; the chat shows that photo
        val photo = serverHistory(831, 1).first().getJSONArray("attachments").getJSONObject(0).getJSONObject("photo")
        val size = photo.getJSONArray("sizes").getJSONObject(0)
        // The first size's URL is fetched from the server itself, so the uploaded file is checked,
        // not the app's copy.
        val picture = ImageIO.read(URL(size.getString("url")))
        assertEquals(320 to 240, picture.width to picture.height)
        // The middle pixel, (160, 120) of 320 x 240, must be red: red above 240, and green plus
        // blue below 16.
        assertTrue("red", java.awt.Color(picture.getRGB(160, 120)).let { it.red > 240 && it.green + it.blue < 16 })
        // The chat must show an image attach whose id is the server's photo id.
        waitFor("photo in the chat") { attaches(list).any { it is AttachImage && it.id == photo.getInt("id") } }
    }
}
