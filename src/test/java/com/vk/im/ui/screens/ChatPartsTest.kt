/*
 * Drives the messenger screens end to end under Robolectric, against a local API server whose
 * address goes into the API host setting once, before any test runs. The helpers follow the path a
 * user takes, from the launcher's sections to the dialogs list to a chat, finding views by the
 * text they show and answering menus and questions through the latest dialog shown. Each test acts
 * on the screen, then polls with waitFor until the server or the engine's storage reflects the
 * action; the server is read through API calls made as any user id. closeScreens runs after every
 * test so no screen carries over.
 */
package com.vk.im.ui.screens

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.R
import com.dalsaza.lite.fragments.messages.chat.ChatFragment
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.MsgHistoryTest.Companion.client
import com.vk.im.engine.imEngine
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.screens.MessengerScreensTest.Companion.closeScreens
import com.vk.im.ui.screens.MessengerScreensTest.Companion.named
import com.vk.im.ui.screens.MessengerScreensTest.Companion.screen
import com.vk.im.ui.screens.MessengerScreensTest.Companion.send
import com.vk.im.ui.screens.MessengerScreensTest.Companion.png
import com.vk.im.ui.screens.MessengerScreensTest.Companion.serverHistory
import com.vk.im.ui.screens.MessengerScreensTest.Companion.waitFor
import com.vk.im.ui.screens.MessengerScreensTest.Companion.write
import com.vk.navigation.NavigatorActivity
import com.vk.navigation.NavigatorKeys
import com.vk.stickers.StickersView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The chat's header, banner, settings and attachments, and the new chat, as the launcher's "Messages" opens them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatPartsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Runs once per class and before any client call, so every API request from the engine
            // and from call reaches the address this server start returns.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    @After
    fun close() = closeScreens()

    /**
     * Takes the next intent the given Activity started, as recorded by its Robolectric shadow, and
     * starts it as a NavigatorActivity; the shadow hands each recorded intent out once, so this is
     * called once per screen opened.
     */
    private fun controller(from: Activity): ActivityController<NavigatorActivity> = screen(shadowOf(from).nextStartedActivity)

    private fun started(from: Activity): Activity = controller(from).get()

    /**
     * Gathers shown text depth-first in child order: a hidden view contributes nothing, and
     * neither does anything inside it, so text on a screen that is not shown never matches.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True only when some shown TextView's whole text equals text; a substring does not count.
     */
    private fun shows(activity: Activity, text: String) = text in texts(activity.window.decorView)

    /** The users and the signed-in one, Ann, named on the server and in the cache. */
    private fun users(vararg names: Pair<Int, String>) {
        (names.toList() + (1 to "Ann")).forEach {
            // Every user gets the last name X on the server and in the cache, so users(1121 to
            // "Eve") makes the dialogs row read Eve X, which is what the tests open chats by.
            named(it.first, it.second)
            imEngine.environment.storageManager.users.put(User(it.first, it.second, "X"))
        }
    }

    /**
     * Runs any API method as the given user id; the result is an Int or a JSONObject depending on
     * the method, and callers cast it.
     */
    private fun call(user: Int, method: String, vararg params: Pair<String, Any>): Any = client(user).execute(ImApiMethodCmd(method, mapOf(*params)))

    /** A chat that user 1 makes with [members], "hi all" written in it (so that the dialogs list shows it). */
    private fun chat(title: String, vararg members: Int): Int {
        // createChat answers with the chat's id, and the peer id is that id plus 2000000000 (chat
        // 3 becomes 2000000003); the tests later subtract 2000000000 again where a method wants
        // the chat id. Members are joined with commas, so members 1101 and 1102 become 1101,1102.
        val id = 2000000000 + call(1, "messages.createChat", "user_ids" to members.joinToString(","), "title" to title) as Int
        send(1, "hi all", id)
        return id
    }

    /**
     * Reads the conversation as the signed-in user 1, taking the first entry of items, the only
     * one asked for.
     */
    private fun conversation(peer: Int): JSONObject =
        (call(1, "messages.getConversationsById", "peer_ids" to peer) as JSONObject).getJSONArray("items").getJSONObject(0)

    private fun chatSettings(peer: Int): JSONObject = conversation(peer).getJSONObject("chat_settings")

    /**
     * Looks only at children the list has laid out, so a row scrolled out of view is not found;
     * that is why several tests scroll before calling it.
     */
    private fun rowOf(list: RecyclerView, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }

    /** The launcher's "Messages" tapped: the dialogs list. */
    private fun openMessages(): Activity {
        val launcher = AppStartTest.launch()
        // Picks the section whose text is exactly Messages; first throws if no such section
        // exists, and every child of sections is taken to be a TextView.
        val sections = launcher.findViewById<ViewGroup>(R.id.sections)
        (0 until sections.childCount).map { sections.getChildAt(it) as TextView }.first { it.text == "Messages" }.performClick()
        // The click starts the dialogs screen as a new intent, which started turns into a running
        // Activity.
        return started(launcher)
    }

    /** The dialogs list, then the chat of the row that shows [rowText]. */
    private fun openChat(rowText: String): ActivityController<NavigatorActivity> {
        val dialogs = openMessages()
        val list = dialogs.findViewById<RecyclerView>(R.id.dialogs_list)
        // The list fills in after the dialogs load, so it is polled; the row is then looked up
        // again and clicked.
        waitFor("row $rowText") { rowOf(list, rowText) != null }
        rowOf(list, rowText)!!.performClick()
        return controller(dialogs)
    }

    /** [label] picked in the popup list that shows. */
    private fun pick(label: String) {
        // The popup must be a support AlertDialog, and label must be one of its items, since the
        // click goes to the item at the position where that label sits.
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        val labels = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }
        menu.listView.performItemClick(null, labels.indexOf(label), 0)
        // Runs the main-thread work the click posted, so the chosen action has started by the time
        // pick returns.
        ShadowLooper.idleMainLooper()
    }

    /** The header's menu, [action] picked in it (once the header offers it). */
    private fun menu(chat: Activity, action: String) {
        // Each poll taps the menu button again and checks that the newest dialog is showing and
        // lists action, so a menu opened before the chat's state had loaded is replaced by a new
        // one until the action appears.
        waitFor("menu with $action") {
            chat.findViewById<View>(R.id.vkim_menu).performClick()
            ShadowLooper.idleMainLooper()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { d -> d.isShowing && (0 until d.listView.adapter.count).any { d.listView.adapter.getItem(it) == action } } == true
        }
        pick(action)
    }

    /** The question that shows, answered yes. */
    private fun yes() {
        // Both the support and the framework AlertDialog are answered with their positive button;
        // any other kind of dialog is left as it is.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs the work the positive button posted before the test goes on.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theHeaderShowsTheChatsTitleMembersAndWhoIsTyping() {
        users(1101 to "Bob", 1102 to "Cid")
        val id = chat("Team A", 1101, 1102)
        val chat = openChat("Team A").get()
        // The members count includes user 1, who created the chat, plus the two invited users.
        waitFor("title") { shows(chat, "Team A") && shows(chat, "3 members") }
        // The typing event is sent as user 1101, so the header names that user.
        call(1101, "messages.setActivity", "peer_id" to id, "type" to "typing")
        waitFor("typing") { shows(chat, "Bob is typing…") }
    }

    @Test
    fun theHeaderMenuMutesClearsLeavesAndReturns() {
        users(1111 to "Dan")
        val id = chat("Team B", 1111)
        val chat = openChat("Team B").get()
        waitFor("header") { shows(chat, "Team B") }
        menu(chat, "Turn notifications off")
        // Muting is checked in the engine's stored dialog, where notificationsDisabledUntil
        // becomes -1.
        waitFor("muted") { imEngine.environment.storageManager.dialogs.get(id)?.notificationsDisabledUntil == -1L }
        menu(chat, "Clear history")
        yes()
        // Clearing is checked on the server, where user 1's history of the chat becomes empty.
        waitFor("cleared") { serverHistory(1, id).isEmpty() }
        menu(chat, "Leave chat")
        yes()
        waitFor("left") { chatSettings(id).getString("state") == "left" }
        // This action is only offered after leaving, so the steps must keep this order; menu waits
        // until it shows.
        menu(chat, "Return to chat")
        waitFor("back") { chatSettings(id).getString("state") == "in" }
    }

    @Test
    fun aCommunitysMessagesAreDeniedFromTheHeaderMenu() {
        // A negative peer id is used here, and the chat is found by this message's text in the
        // dialogs list.
        send(1, "to the community", -1120)
        val chat = openChat("to the community").get()
        waitFor("header") { imEngine.environment.storageManager.dialogs.get(-1120) != null }
        menu(chat, "Deny messages")
        // Deny and Allow switch the stored dialog's isMsgReceiveEnabled off and on again.
        waitFor("denied") { imEngine.environment.storageManager.dialogs.get(-1120)?.isMsgReceiveEnabled == false }
        menu(chat, "Allow messages")
        waitFor("allowed") { imEngine.environment.storageManager.dialogs.get(-1120)?.isMsgReceiveEnabled == true }
    }

    @Test
    fun pickedMessagesAreDeletedFromTheHeadersEditBar() {
        users(1121 to "Eve")
        send(1121, "keep this")
        send(1121, "drop this")
        val chat = openChat("Eve X").get()
        // The message list is the RecyclerView two levels down inside chat_msg_list.
        val list = (chat.findViewById<ViewGroup>(R.id.chat_msg_list).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        val adapter = list.adapter as MsgListAdapter
        // Finds an adapter position by message text instead of by laid-out views, so it answers
        // whether or not the row is on screen.
        fun row(text: String) = (0 until adapter.itemCount).firstOrNull { (adapter.getEntryOrNull(it)?.msg as? WithUserContent)?.text == text }
        waitFor("history") { row("drop this") != null }
        // The long press opens the message menu that pick then answers.
        list.findViewHolderForAdapterPosition(row("drop this")!!)!!.itemView.performLongClick()
        pick("Select")
        waitFor("edit bar") { shows(chat, "Delete") }
        // The first view in the header's actions is the one tapped to delete the selected message.
        chat.findViewById<ViewGroup>(R.id.vkim_header_actions).getChildAt(0).performClick()
        // The deletion must show on the server and in the adapter before the test goes on.
        waitFor("deleted") { serverHistory(1, 1121).none { it.getString("text") == "drop this" } && row("drop this") == null }
        waitFor("edit over") { !shows(chat, "Delete") }
    }

    @Test
    fun thePinnedBannerShowsAForwardHidesAndUnpins() {
        users(1131 to "Fox")
        val id = chat("Team P", 1131)
        val one = send(1, "one", id)
        // A message with empty text whose forward_messages is the id of one; that message is the
        // one pinned.
        val fwd = send(1, "", id, mapOf("forward_messages" to one))
        call(1, "messages.pin", "peer_id" to id, "message_id" to fwd)
        val chat = openChat("Team P").get()
        // the pinned message forwards one: its body tells of the forward (not of a poll)
        waitFor("banner") { shows(chat, "Ann X") && shows(chat, "1 forwarded message") }
        // Saves a picture of the chat screen with the banner showing.
        png(chat, "chat_header.png")
        chat.findViewById<View>(R.id.content_hide).performClick()
        waitFor("hidden") { shows(chat, "Pinned message hidden") }
        chat.findViewById<View>(R.id.hidden_detach).performClick()
        yes()
        // Unpinning is checked both ways: the server's chat settings lose pinned_message and the
        // hidden banner's text goes away.
        waitFor("unpinned") { !chatSettings(id).has("pinned_message") && !shows(chat, "Pinned message hidden") }
    }

    @Test
    fun theDialogBarShowsInTheBannerAgainWhenTheChatComesBack() {
        users(1141 to "Gus")
        send(1141, "add me")
        // The bar is put straight into the engine's stored dialog; it is not set on the server.
        imEngine.environment.storageManager.dialogs.put(com.vk.im.engine.models.dialogs.Dialog(1141).apply { bar = ConversationBar("Add Gus to contacts?", emptyList()) })
        val chat = openChat("Gus X")
        waitFor("bar") { shows(chat.get(), "Add Gus to contacts?") }
        // Takes the chat through a full pause, stop, start and resume, so the second wait checks
        // that the bar shows again after the screen comes back.
        chat.pause().stop().start().resume()
        waitFor("bar again") { shows(chat.get(), "Add Gus to contacts?") }
    }

    @Test
    fun theChatsSettingsShowItsMembersLinkAndTitleAndLetTheUserLeave() {
        users(1151 to "Gil", 1152 to "Hue")
        val id = chat("Team S", 1151, 1152)
        val chat = openChat("Team S").get()
        waitFor("header") { shows(chat, "Team S") }
        chat.findViewById<View>(R.id.vkim_info).performClick()
        val settings = started(chat)
        val rows = settings.findViewById<RecyclerView>(R.id.vkim_recycler_view)
        // The last row is scrolled into view on each poll, because member rows may lie below the
        // first screen and rowOf only sees laid-out rows.
        waitFor("members") { rows.scrollToPosition(rows.adapter!!.itemCount - 1); rowOf(rows, "Hue X") != null }
        rowOf(rows, "Hue X")!!.findViewById<View>(R.id.vkim_remove).performClick()
        // After removing one of the two invited users the server counts 2 members: user 1 and the
        // one left.
        waitFor("removed") { (call(1, "messages.getConversationMembers", "peer_id" to id) as JSONObject).getInt("count") == 2 }
        settings.findViewById<View>(R.id.vkim_action).performClick()
        // vkim_action switches the title into editing; the list is scrolled to the top so the
        // title row is laid out.
        waitFor("editing") { rows.scrollToPosition(0); settings.findViewById<EditText>(R.id.vkim_title)?.isEnabled == true }
        settings.findViewById<EditText>(R.id.vkim_title).setText("Team S2")
        // The same action button, tapped a second time, saves the new title.
        settings.findViewById<View>(R.id.vkim_action).performClick()
        waitFor("renamed") { chatSettings(id).getString("title") == "Team S2" }
        rowOf(rows, "Invite link")!!.performClick()
        // The invite link is expected to start with the local server's address followed by /join/.
        waitFor("link") { texts((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView).any { it.startsWith(ApiServer.start() + "/join/") } }
        ShadowDialog.getLatestDialog().dismiss()
        // Scrolled to the top again, where the leave row is looked for.
        waitFor("leave row") { rows.scrollToPosition(0); rowOf(rows, "Leave chat") != null }
        rowOf(rows, "Leave chat")!!.performClick()
        yes()
        waitFor("left") { chatSettings(id).getString("state") == "left" }
    }

    @Test
    fun theAttachmentsOfADialogOpenFromItsHeaderATabAKind() {
        users(1161 to "Ivy")
        // The three messages are sent as user 1161 to user 1, one with a link in its text and two
        // with an attachment each, so every tab has something to show.
        client(1161).execute(MessagesSendApiCmd(1, "see https://example.com/page", 0, ""))
        client(1161).execute(MessagesSendApiCmd(1, "a song", 0, "audio5_7"))
        client(1161).execute(MessagesSendApiCmd(1, "a film", 0, "video5_9"))
        val chat = openChat("Ivy X").get()
        chat.findViewById<View>(R.id.vkim_info).performClick()
        val history = started(chat)
        waitFor("links") { shows(history, "example.com") && shows(history, "https://example.com/page") }
        // The tabs are taken in order: index 1 for audio and index 2 for video, with the links
        // shown first.
        val tabs = find<android.support.design.widget.TabLayout>(history.window.decorView)!!
        tabs.getTabAt(1)!!.select()
        waitFor("audio") { shows(history, "audio5_7") }
        rowOf(find<RecyclerView>(history.window.decorView)!!, "audio5_7")!!.performClick()
        // A tap on the audio row marks it as playing, shown as its title with a play sign in
        // front.
        waitFor("playing") { shows(history, "▶ audio5_7") }
        tabs.getTabAt(2)!!.select()
        waitFor("video") { shows(history, "video5_9") }
    }

    /** The first shown view of type [T] in [view]. */
    private inline fun <reified T : View> find(view: View): T? = findOf(view, T::class.java)

    /**
     * Searches depth-first and skips hidden views along with everything inside them; a matching
     * ViewGroup is returned before its own children are looked at.
     */
    private fun <T : View> findOf(view: View, type: Class<T>): T? = when {
        !view.isShown -> null
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findOf(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    @Test
    fun theDialogsListOpensTheNewChatWhichMakesAChatOfThePickedUsers() {
        // named on the server alone: the dialogs list and the new chat's list take the names from it
        named(1171, "Jan")
        // These users are named only on the server, not put into the cache, unlike users().
        named(1172, "Kim")
        send(1171, "from jan")
        send(1172, "from kim")
        val dialogs = openMessages()
        val list = dialogs.findViewById<RecyclerView>(R.id.dialogs_list)
        waitFor("dialogs") { rowOf(list, "Jan X") != null && rowOf(list, "Kim X") != null }
        // The New chat action is polled for because the bar fills in after the dialogs screen
        // opens.
        waitFor("new chat in the bar") { findText(dialogs.window.decorView, "New chat") != null }
        findText(dialogs.window.decorView, "New chat")!!.performClick()
        val newChat = started(dialogs)
        val rows = newChat.findViewById<RecyclerView>(R.id.vkim_recycler_view)
        waitFor("users") { rowOf(rows, "Jan X") != null }
        // Choosing one user makes a chat of two members together with user 1, as asserted below.
        rowOf(rows, "Jan X")!!.performClick()
        (rows.getChildAt(0) as EditText).setText("Our chat")
        findText(newChat.findViewById(android.R.id.content), "Create")!!.performClick()
        // The poll returns false until the chat is started; the assertions inside it fail the test
        // at once if the started screen is not a chat with the given title and two members.
        waitFor("chat opened") { shadowOf(newChat).nextStartedActivity?.let { started ->
            val args = started.getBundleExtra(NavigatorKeys.ARGUMENTS)!!
            assertEquals(ChatFragment::class.java.name, started.getStringExtra(NavigatorActivity.KEY_FRAGMENT))
            val settings = chatSettings(args.getInt(NavigatorKeys.DIALOG_ID))
            assertEquals("Our chat", settings.getString("title"))
            assertEquals(2, settings.getInt("members_count"))
            true
        } ?: false }
    }

    @Test
    fun aChatMadeWithTheUserIsInTheDialogsListBeforeAnyoneWritesInIt() {
        // The chat is made by user 1291 with user 1 as a member, and no message is sent in it.
        call(1291, "messages.createChat", "user_ids" to "1,1292", "title" to "Quiet room")
        val list = openMessages().findViewById<RecyclerView>(R.id.dialogs_list)
        // Each poll scrolls to the last row and runs the main looper, because the chat may sit at
        // the end of the list; maxOf keeps the position at 0 while the list is still empty.
        waitFor("the chat") { list.scrollToPosition(maxOf(0, list.adapter!!.itemCount - 1)); ShadowLooper.idleMainLooper(); rowOf(list, "Quiet room") != null }
    }

    @Test
    fun aMemberWhoLeftWritesInVainAndOneRemovedFindsTheComposerClosed() {
        users(1181 to "Lea")
        val id = chat("Team L", 1181)
        val chat = openChat("Team L").get()
        menu(chat, "Leave chat")
        yes()
        waitFor("left") { chatSettings(id).getString("state") == "left" }
        // A message written after leaving must end up failed in the engine's storage and never
        // reach the server.
        write(chat, "still here?")
        waitFor("refused") { imEngine.environment.storageManager.messages.getMsgs(id, Weight.max, Direction.BEFORE, 5).any { (it as? WithUserContent)?.text == "still here?" && it.isFailed } }
        assertTrue(serverHistory(1181, id).none { it.getString("text") == "still here?" })
        menu(chat, "Return to chat")
        waitFor("back") { chatSettings(id).getString("state") == "in" }
        // The chat id is the peer id minus 2000000000; user 1181 removes user 1.
        call(1181, "messages.removeChatUser", "chat_id" to id - 2000000000, "member_id" to 1)
        waitFor("closed") { shows(chat, "You were removed from this chat") }
    }

    /** The chat with [user], the signed-in user's [text] to them picked for editing; gives the chat and the message's id. */
    private fun editing(user: Int, text: String): Pair<Activity, Int> {
        // The user is named Uuser, for example U1191, so the dialogs row reads U1191 X.
        users(user to "U$user")
        val msgId = send(1, text, user)
        val chat = openChat("U$user X").get()
        val list = (chat.findViewById<ViewGroup>(R.id.chat_msg_list).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        val adapter = list.adapter as MsgListAdapter
        val row = { (0 until adapter.itemCount).firstOrNull { (adapter.getEntryOrNull(it)?.msg as? WithUserContent)?.text == text } }
        waitFor("history") { row() != null }
        // A long press on the row and Edit from its menu put the text into the composer, which the
        // wait below confirms.
        list.findViewHolderForAdapterPosition(row()!!)!!.itemView.performLongClick()
        pick("Edit")
        waitFor("in edit") { chat.findViewById<EditText>(R.id.write_messages_edit).text.toString() == text }
        return chat to msgId
    }

    @Test
    fun anEditThatFailsIsToldOnTheMainThread() {
        val (chat, msgId) = editing(1191, "helo")
        // deleted meanwhile on another device of the user
        call(1, "messages.delete", "message_ids" to msgId)
        write(chat, "hello")
        // The failure is told with a toast, which Robolectric's ShadowToast records.
        waitFor("told") { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
    }

    @Test
    fun anEditEmptiedDeletesTheMessageAndTheBarWritesANewOneAgain() {
        val (chat, _) = editing(1201, "drop me")
        // Sending an empty edit deletes the message on the server.
        write(chat, "")
        waitFor("deleted") { serverHistory(1, 1201).isEmpty() }
        // After the deletion the composer sends a new message, which shows in user 1201's history
        // with user 1.
        write(chat, "a new one")
        waitFor("sent anew") { serverHistory(1201, 1).any { it.getString("text") == "a new one" } }
    }

    @Test
    fun aChannelsClosedComposerJoinsItAndTurnsItsNotificationsOff() {
        // Made with group_id, and user 1 is then removed, so the chat opens with its composer
        // closed and offering to join.
        val id = 2000000000 + call(1, "messages.createChat", "user_ids" to 1211, "title" to "News C", "group_id" to 1210) as Int
        send(1, "hi all", id)
        call(1, "messages.removeChatUser", "chat_id" to id - 2000000000, "member_id" to 1)
        val chat = openChat("News C").get()
        val bar = chat.findViewById<View>(R.id.write_bar_disabled)
        waitFor("join") { shows(chat, "News C") && shows(chat, "Join channel") }
        // The same closed bar first joins and then, tapped again, turns notifications off.
        bar.performClick()
        waitFor("joined") { chatSettings(id).getString("state") == "in" && shows(chat, "Turn off notifications") }
        bar.performClick()
        waitFor("muted") { imEngine.environment.storageManager.dialogs.get(id)?.notificationsDisabledUntil == -1L && shows(chat, "Turn on notifications") }
    }

    @Test
    fun aNewUserFindsEachStickerPackToBuyAndMutesOneChatNotTheAccount() {
        users(1221 to "Ivo")
        send(1221, "hi")
        val chat = openChat("Ivo X").get()
        chat.findViewById<View>(R.id.stickers_emoji).performClick()
        val wm = WindowManagerGlobal.getInstance()
        // The sticker keyboard opens in its own window, so every root view is searched for a shown
        // StickersView; its first child is the grid.
        val grid = wm.viewRootNames.firstNotNullOf { find<StickersView>(wm.getRootView(it)) }.getChildAt(0) as RecyclerView
        // nothing bought: the first pack too is under its buy row, and a tap on its sticker sends nothing
        waitFor("packs") { (grid.findViewHolderForAdapterPosition(0)?.itemView as? TextView)?.text.toString() == "Cats · get the pack" }
        // Tapping the sticker at position 1 must not send anything, which the last assertion
        // checks through the server history.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // the header's menu turns this chat's notifications off; the account's do not disturb stays off
        menu(chat, "Turn notifications off")
        // This chat's push_settings on the server must have disabled_forever set.
        waitFor("muted") { conversation(1221).optJSONObject("push_settings")?.optBoolean("disabled_forever") == true }
        // The account-wide push setting's first item must still read off.
        assertEquals("off", (call(1, "account.getPushSettings") as JSONObject).getJSONArray("items").getJSONObject(0).getString("value"))
        assertEquals(listOf("hi"), serverHistory(1221, 1).map { it.getString("text") })
    }

    /**
     * Matches the whole text exactly and, unlike texts and findOf, also looks into hidden views;
     * the first match in depth-first order wins.
     */
    private fun findText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
