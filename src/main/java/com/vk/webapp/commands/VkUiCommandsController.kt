/*
 * Registers each command under its enum ordinal in a sparse array, so lookup goes from enum to
 * command. The fragment passes activity results on, and each command checks its own request code.
 * The friends search opens the friends picker with multiple selection and reports back through the
 * bridge.
 */
package com.vk.webapp.commands

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import com.dalsaza.lite.fragments.friends.FriendsFragment
import com.vk.webapp.VkUiFragment
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONObject

/** The JS calls of a web app that open a screen of the app and answer with what the user chose there. */
class VkUiCommandsController(private val fragment: VkUiFragment, private val disposables: CompositeDisposable,
                             val bridge: VkUiFragment.UiFragmentAndroidBridge) {

    enum class Commands { FRIENDS_SEARCH }

    private val commands = SparseArray<VkUiBaseCommand>()

    init {
        // A new enum constant needs a matching put here, or getCommand returns null for it.
        commands.put(Commands.FRIENDS_SEARCH.ordinal, FriendsSearchCommand())
    }

    fun getCommands(): SparseArray<VkUiBaseCommand> = commands

    fun getCommand(command: Commands): VkUiBaseCommand? = commands[command.ordinal]

    /** VKWebAppFriendsSearch: the user picks friends; the app gets their ids (VKWebAppFriendsSearchResult), or a failure when none. */
    private inner class FriendsSearchCommand : VkUiBaseCommand() {
        override fun execute(data: String) {
            FriendsFragment.Builder().selectMultiple().openForResult(fragment, REQUEST_FRIENDS)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Results for other request codes are ignored here.
            if (requestCode != REQUEST_FRIENDS) return
            val uids = data?.getIntArrayExtra(FriendsFragment.KEY_UIDS)
            // A cancelled pick or one without ids fails; RESULT_OK with ids 1 and 2 sends users
            // [{"id":1},{"id":2}].
            if (resultCode != Activity.RESULT_OK || uids == null) {
                bridge.sendEvent("VKWebAppFriendsSearchFailed", JSONObject().put("error_type", "client_error"))
            } else {
                bridge.sendEvent("VKWebAppFriendsSearchResult", JSONObject().put("users", JSONArray(uids.map { JSONObject().put("id", it) })))
            }
        }
    }

    private companion object {
        /**
         * Must differ from the fragment's other request codes, such as 11 for file choice.
         */
        const val REQUEST_FRIENDS = 12
    }
}
