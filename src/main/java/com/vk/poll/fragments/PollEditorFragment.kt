/*
 * Keeps references to the form's views between onCreateView and A_, and reads them only on save.
 * Save checks the form, works out the owner and the end time, and sends polls.create. While the
 * request runs, a saving flag makes further taps do nothing; an error clears the flag and shows a
 * toast, and onPollSaved is the other way to clear it. finish hands the result to the activity
 * before closing.
 */
package com.vk.poll.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import com.vk.api.base.ThrowableExt
import com.vk.api.polls.PollsCreate
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.VKRxExt
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A new poll: its question, the answers (blank ones left out; at least two), anonymity and an optional time
 * limit in hours. Saving creates it (polls.create) for the owner of argument "owner_id" (the user by default) and
 * finishes with the poll as the result "poll".
 */
class PollEditorFragment : BaseFragment() {

    private var question: EditText? = null
    private var answers: LinearLayout? = null
    private var anonymous: CheckBox? = null
    private var hours: EditText? = null
    private var saving = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.poll_editor, container, false).apply {
            question = findViewById(R.id.poll_editor_question)
            answers = findViewById(R.id.poll_editor_answers)
            anonymous = findViewById(R.id.poll_editor_anonymous)
            hours = findViewById(R.id.poll_editor_hours)
            val toggle = TimeLimitToggleHandler(this@PollEditorFragment)
            findViewById<CompoundButton>(R.id.poll_editor_time_limit).setOnCheckedChangeListener { _, on -> toggle(on) }
            findViewById<View>(R.id.poll_editor_add_answer).setOnClickListener { addAnswer() }
            findViewById<View>(R.id.poll_editor_save).setOnClickListener { save() }
            // Starts with two empty answer fields, the fewest a poll accepts.
            addAnswer()
            addAnswer()
        }

    /**
     * Drops the view references before calling the base class, so later calls find null and do
     * nothing.
     */
    override fun A_() {
        question = null
        answers = null
        anonymous = null
        hours = null
        super.A_()
    }

    private fun addAnswer() {
        val list = answers ?: return
        val field = EditText(list.context)
        // A generated id lets the view system save and restore each field's text.
        field.id = View.generateViewId()
        field.setHint(R.string.poll_editor_answer_hint)
        list.addView(field)
    }

    fun onTimeLimitToggled(toggleOn: Boolean) {
        hours?.visibility = if (toggleOn) View.VISIBLE else View.GONE
    }

    private fun save() {
        if (saving) return
        val text = question?.text?.toString()?.trim().orEmpty()
        val list = answers ?: return
        // Every child must be an EditText, as addAnswer makes them, or the cast throws. Blank
        // answers drop out: "Yes", " ", "No" gives two options.
        val options = (0 until list.childCount).map { (list.getChildAt(it) as EditText).text.toString().trim() }.filter { it.isNotEmpty() }
        if (text.isEmpty() || options.size < 2) {
            com.vk.core.util.ToastUtils.show(R.string.poll_editor_incomplete)
            return
        }
        // The hours count only while their field is shown; empty or non-numeric text gives 0,
        // which means no limit.
        val limitHours = if (hours?.visibility == View.VISIBLE) hours?.text?.toString()?.toIntOrNull() ?: 0 else 0
        // Seconds since the epoch: 24 hours gives now plus 86400, and zero or negative hours give
        // 0.
        val endDate = if (limitHours > 0) System.currentTimeMillis() / 1000 + limitHours * 3600L else 0L
        // A missing or zero owner_id falls back to the signed-in user's uid.
        val ownerId = arguments?.getInt("owner_id", 0)?.takeIf { it != 0 } ?: VKAccountManager.getCurrent().uid
        // Set only after validation, so a rejected form can be saved again at once.
        saving = true
        VKRxExt.addTo(PollsCreate(ownerId, text, options, anonymous?.isChecked == true, endDate).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveResultConsumer(this), io.reactivex.functions.Consumer {
                saving = false
                ThrowableExt.showToastError(it)
            }), this)
    }

    fun onPollSaved() {
        saving = false
    }

    fun finish(resultCode: Int, data: Intent) {
        activity?.setResult(resultCode, data)
        finish()
    }
}
