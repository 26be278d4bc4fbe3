/*
 * Handles a saved poll attachment in order: it refreshes the poll in PollController, notifies the
 * editor fragment, and then finishes it with RESULT_OK and the poll under the "poll" extra.
 */
package com.vk.poll.fragments

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import com.vk.polls.controller.PollController
import com.dalsaza.lite.attachments.PollAttachment

import io.reactivex.functions.Consumer

class SaveResultConsumer(private val fragment: PollEditorFragment) : Consumer<PollAttachment> {

    override fun accept(t: PollAttachment) {
        PollController.updatePoll(t.poll)
        fragment.onPollSaved()
        val intent = Intent()
        // The cast throws ClassCastException unless the poll object implements Parcelable.
        intent.putExtra("poll", t.poll as Parcelable)
        fragment.finish(Activity.RESULT_OK, intent)
    }

}
