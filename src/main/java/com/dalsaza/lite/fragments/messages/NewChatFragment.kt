/*
 * Wraps NewChatComponent. onCreate builds it with a callback that receives the new dialog's id,
 * opens ChatFragment for it and finishes this activity, so back does not lead to the creation
 * screen again. A text button on top calls component.create(), and the component's view fills the
 * rest. The component's view and the component are destroyed with the fragment's view and the
 * fragment.
 */
package com.dalsaza.lite.fragments.messages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.fragments.messages.chat.ChatFragment
import com.dalsaza.lite.im.ImEngineProvider
import com.vk.core.util.Screen
import com.vk.im.ui.R
import com.vk.im.ui.components.new_chat.NewChatComponent
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys

/** The new chat screen: its title and members, and a button that makes it; the new chat's own screen opens then. */
class NewChatFragment : Fragment() {

    private lateinit var component: NewChatComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component = NewChatComponent(requireContext(), ImEngineProvider.get()) { dialogId ->
            Navigator(ChatFragment::class.java, Bundle().apply { putInt(NavigatorKeys.DIALOG_ID, dialogId) }).open(activity)
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val create = TextView(context).apply {
            setText(R.string.vkim_new_chat_create)
            gravity = Gravity.CENTER
            // 16 dp on each side, converted to pixels by Screen.dp.
            setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
            setOnClickListener { component.create() }
        }
        val content = FrameLayout(context)
        content.addView(component.createView(inflater, content, null, savedInstanceState))
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(create)
            // A height of 0 with weight 1 lets the component take all the space under the button.
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        component.destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        component.destroy()
    }
}
