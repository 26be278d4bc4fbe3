/*
 * Holds the latest poll results in one field, which bind replaces whole, and turns each answer
 * into a row; it also gives PaginationHelper its data count. There are no rows until the first
 * bind.
 */
package com.vk.poll.adapters

import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.dto.polls.Poll
import com.vk.dto.polls.PollExtra1
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.lists.PaginationHelper
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder

/** Poll results: one row an answer (its text, votes and share); a tap on a row goes to [onAnswerClick]. */
class PollResultsAdapter(private val poll: Poll, private val onAnswerClick: (PollExtra1) -> Unit) :
    android.support.v7.widget.RecyclerView.Adapter<PollResultsAdapter.AnswerHolder>(), PaginationHelper.DataInfoProvider {

    private var extra: PollExtraWithCriteria? = null

    /** The results shown; null before the first ones come. */
    fun boundExtra(): PollExtraWithCriteria? = extra

    fun bind(extra: PollExtraWithCriteria) {
        this.extra = extra
        notifyDataSetChanged()
    }

    override fun getDataCount() = itemCount

    /**
     * Zero until bind, which also keeps onBindViewHolder from reaching extra while it is null.
     */
    override fun getItemCount() = extra?.answers?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AnswerHolder(parent)

    override fun onBindViewHolder(holder: AnswerHolder, position: Int) = holder.bindData(extra!!.answers[position])

    inner class AnswerHolder(parent: ViewGroup) : RecyclerHolder<PollExtra1>(R.layout.poll_result_row, parent) {
        private val text: TextView = itemView.findViewById(R.id.poll_result_text)
        private val votes: TextView = itemView.findViewById(R.id.poll_result_votes)
        private val rate: ProgressBar = itemView.findViewById(R.id.poll_result_rate)

        init {
            // Set once per holder; a click uses whichever answer is bound at tap time, and a
            // holder not yet bound ignores the tap.
            itemView.setOnClickListener { item?.let(onAnswerClick) }
        }

        override fun bind(item: PollExtra1) {
            text.text = item.answerName
            // The vote count picks the plural form and is also the number shown.
            votes.text = getResources().getQuantityString(R.plurals.poll_votes, item.votesCount, item.votesCount)
            // The share is cut to a whole number: 66.7 becomes 66.
            rate.progress = item.rate.toInt()
        }
    }
}
