/*
 * Wraps DialogsListPresenter. The b override picks CONTACTS mode when the "choose" argument is
 * true and GROUP mode otherwise, and enables an options menu with a "new chat" item. The presenter
 * follows onStart and onStop, and ImEngineProvider hears of the screen starting and stopping. The
 * A_ override destroys the presenter's view and onDestroyed destroys the presenter. Callbacks
 * either open ChatFragment for the tapped dialog or, in choose mode, return it as the activity
 * result.
 */
package com.dalsaza.lite.fragments.messages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.vk.im.ui.R
import com.dalsaza.lite.fragments.messages.chat.ChatFragment
import com.dalsaza.lite.im.ImEngineProvider
import com.vk.core.fragments.BaseFragment
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.components.dialogs_list.DialogsListPresenter
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys

/**
 * The messenger's dialogs list. A tapped dialog opens its chat; with [KEY_CHOOSE] in its arguments the tapped
 * dialog is the result instead (with the arguments it was given, e.g. the messages to forward).
 */
class DialogsFragment : BaseFragment(), DialogsListPresenter.Callback {

    internal lateinit var presenter: DialogsListPresenter

    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        // A missing argument bundle or a missing key counts as false.
        val choose = arguments?.getBoolean(KEY_CHOOSE) == true
        presenter = DialogsListPresenter(ImEngineProvider.get(), if (choose) DialogsListPresenter.Mode.CONTACTS else DialogsListPresenter.Mode.GROUP, this)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        presenter.createView(inflater, container!!, null, savedInstanceState)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item is always shown in the action bar. Its listener returns true to mark the click
        // as handled.
        menu.add(R.string.vkim_new_chat).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener { Navigator(NewChatFragment::class.java).open(activity); true }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
        ImEngineProvider.onScreenStarted()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
        ImEngineProvider.onScreenStopped()
    }

    override fun A_() {
        presenter.destroyView()
    }

    override fun onDestroyed() {
        presenter.destroy()
    }

    override fun onDialogOpen(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        Navigator(ChatFragment::class.java, Bundle().apply { putInt(NavigatorKeys.DIALOG_ID, dialog.id) }).open(activity)
    }

    override fun onDialogChoose(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        // The same arguments go back under both the ARGUMENTS and EXTRA_ARGS keys; with no
        // arguments an empty bundle is sent. The DialogExt carries an empty ProfilesInfo.
        val args = arguments ?: Bundle()
        activity?.setResult(Activity.RESULT_OK, Intent()
            .putExtra(NavigatorKeys.DIALOG_ID, dialog.id)
            .putExtra(NavigatorKeys.DIALOG_EXT, DialogExt(dialog, ProfilesInfo()))
            .putExtra(NavigatorKeys.ARGUMENTS, args)
            .putExtra(NavigatorKeys.EXTRA_ARGS, args))
        finish()
    }

    companion object {
        const val KEY_CHOOSE = "choose"
    }
}
