/*
 * Shows one pinned or nested message as a header component above a content component. `b` reads
 * the fragment arguments, builds both components, attaches the audio players and binds the
 * message. `onCreateView` then mounts each component's view into its container with fresh
 * callbacks. `A_` detaches callbacks and views and clears the containers. `onDestroyed` destroys
 * the components and releases the players. Because the components are lateinit, `onCreateView` and
 * `A_` need `b` to have run first. A successful forward-picker result opens the forward dialog.
 */
package com.dalsaza.lite.fragments.messages.b

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.bridges.ImageViewerHolder
import com.vk.core.fragments.BaseFragment
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.bridges.ImRequestCodes
import com.vk.im.ui.bridges.ImUiBridgeProvider
import com.vk.im.ui.components.msg_view.content.MsgViewContentComponent
import com.vk.im.ui.components.msg_view.header.MsgViewHeaderComponent
import com.vk.im.ui.views.span.ImBridgeOnSpanClickListener
import com.vk.im.ui.views.span.ImBridgeOnSpanLongPressListener
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.stickers.Stickers
import com.dalsaza.lite.R
import com.dalsaza.lite.im.ImEngineProvider

class MsgViewFragment : BaseFragment(), FragmentWithoutBottomMenuBar {
    /**
     * The two players are passed to the content component in `b`, attached there, and released in
     * `onDestroyed`.
     */
    private val imBridge = ImUiBridgeProvider.get()
    private val audioPlayer = imBridge.audioPlayer()
    private val audioMsgPlayer = imBridge.audioMsgPlayer()

    /**
     * Assigned in `b`. Any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var headerComponent: MsgViewHeaderComponent
    private lateinit var contentComponent: MsgViewContentComponent
    /**
     * Non-null only from `onCreateView` until `A_` clears it.
     */
    private var headerContainer: ViewGroup? = null
    private var contentContainer: ViewGroup? = null

    override fun A_() {
        super.A_()
        // Callbacks are cleared before the views are destroyed, so the components keep no
        // reference to this fragment's callback objects once the views are gone.
        headerComponent.setCallback(null)
        headerComponent.destroyView()
        contentComponent.setCallback(null)
        contentComponent.destroyView()

        // The `!!` relies on `onCreateView` having set the container.
        headerContainer!!.removeAllViews()
        headerContainer = null

        contentContainer!!.removeAllViews()
        contentContainer = null
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // Views were already torn down in `A_`. Here the components themselves are destroyed, and
        // the players attached in `b` are released.
        headerComponent.destroy()
        contentComponent.destroy()

        audioMsgPlayer.release()
        audioPlayer.release()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_im_view_msg, container, false)

        headerContainer = root.findViewById(R.id.msg_header_container)
        contentContainer = root.findViewById(R.id.msg_content_container)

        // Replaces the header callback set in `b` with a new instance each time the view is
        // created.
        headerComponent.setCallback(HeaderCallbackImpl(this))
        val headerView = headerComponent.createView(headerContainer!!, savedInstanceState)
        headerContainer!!.addView(headerView)

        val callback = ContentCallbackImpl(this, ImUiBridgeProvider.get(), ImageViewerHolder.get(), contentComponent)
        contentComponent.setCallback(callback)
        val contentView = contentComponent.createView(contentContainer!!, savedInstanceState)
        contentContainer!!.addView(contentView)

        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == ImRequestCodes.Companion.forwardRequestCode()) {
            // Missing data falls back to peer 0 and an empty id list. If DIALOG_EXT is absent, a
            // DialogExt is built from the peer id. For example, DIALOG_ID 5 with no DIALOG_EXT
            // gives DialogExt(5).
            val peerId = data?.getIntExtra(NavigatorKeys.DIALOG_ID, 0) ?: 0
            val localIds = data
                    ?.getBundleExtra(NavigatorKeys.EXTRA_ARGS)
                    ?.getIntegerArrayList(NavigatorKeys.LOCAL_IDS) ?: ArrayList()
            val dialog = data?.getParcelableExtra<DialogExt>(NavigatorKeys.DIALOG_EXT) ?: DialogExt(peerId)
            ImUiBridgeProvider.get().getFwdDialog().create().dialog(dialog).msgIds(localIds).open(activity)
        }
    }

    fun finishIfNotAttached() {
        // Finishes only when `o_()` returns false.
        if (!o_()) finish()
    }

    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        val engine = ImEngineProvider.get()

        // Type 1 expects a PinnedMsg and type 2 a NestedMsg under "msg". A parcel of the wrong
        // class fails the cast, and any other type throws. Both kinds are wrapped into a
        // MsgFromUser.
        val type = arguments!!.getInt("type")
        val msg: MsgFromUser = when (type) {
            1 -> MsgFromUser(arguments!!.getParcelable<Parcelable>("msg") as PinnedMsg)
            2 -> MsgFromUser(arguments!!.getParcelable<Parcelable>("msg") as NestedMsg)
            else -> throw IllegalArgumentException("Unknown msg type: $type")
        }

        // DIALOG_EXT is required, and the cast throws if it is missing.
        val dialog = arguments!!.getParcelable<Parcelable>(NavigatorKeys.DIALOG_EXT) as DialogExt
        audioPlayer.attach()
        audioMsgPlayer.attach(requireActivity())

        // prepare header component
        headerComponent = MsgViewHeaderComponent(requireActivity(), engine, msg, dialog)
        headerComponent.setCallback(HeaderCallbackImpl(this))

        // prepare content view
        contentComponent = MsgViewContentComponent(
                requireActivity(),
                engine,
                ImUiBridgeProvider.get(),
                ActivityLauncherFactory.create(this),
                audioPlayer,
                audioMsgPlayer,
                ImBridgeOnSpanClickListener,
                ImBridgeOnSpanLongPressListener,
                Stickers.get().styler()
        )

        // Only type 1 gets the PINNED header. Type 2 falls to DEFAULT, since other types already
        // threw above.
        val componentType = when (type) {
            1 -> MsgViewHeaderComponent.Type.PINNED
            else -> MsgViewHeaderComponent.Type.DEFAULT
        }
        headerComponent.setType(componentType)
        // Binding comes last, after both components exist and the header type is set.
        contentComponent.bind(msg, dialog)
    }
}
