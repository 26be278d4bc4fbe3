/*
 * Hosts a ChatSettingsComponent for one dialog and serves as its callback. onCreate builds the
 * component from the dialog id argument and the IM engine, and onCreateView asks it for the view.
 * Teardown has two steps: the component's view goes with the fragment's view, and the component
 * goes with the fragment. Member taps open profiles, the attachments tap opens
 * HistoryAttachesFragment, and closing finishes the activity.
 */
package com.dalsaza.lite.fragments.messages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.im.ImEngineProvider
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.bridges.ImUiBridgeProvider
import com.vk.im.ui.components.chat_settings.ChatSettingsComponent
import com.vk.im.ui.components.chat_settings.ChatSettingsComponentCallback
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys

/** A chat's settings screen (its argument: the dialog id); the chat's attachments open from it. */
class ChatSettingsFragment : Fragment(), ChatSettingsComponentCallback {

    private lateinit var component: ChatSettingsComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments holding NavigatorKeys.DIALOG_ID; without arguments the !! throws
        // here.
        component = ChatSettingsComponent(requireContext(), ImEngineProvider.get(), DialogExt(arguments!!.getInt(NavigatorKeys.DIALOG_ID)))
        component.callback = this
    }

    /**
     * Requires a non-null container. The component's view is the fragment's whole view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        component.createView(inflater, container!!, null, savedInstanceState)

    override fun onDestroyView() {
        super.onDestroyView()
        component.destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        component.destroy()
    }

    override fun onMemberClick(member: Member) = ImUiBridgeProvider.get().users().openProfile(requireContext(), member.id)

    override fun onAttachesClick(dialog: DialogExt) {
        HistoryAttachesFragment.open(activity, dialog.id)
    }

    override fun onClose() {
        activity?.finish()
    }

    companion object {
        /**
         * Writes the same argument key that onCreate reads.
         */
        fun open(context: android.content.Context?, dialogId: Int) =
            Navigator(ChatSettingsFragment::class.java, Bundle().apply { putInt(NavigatorKeys.DIALOG_ID, dialogId) }).open(context)
    }
}
