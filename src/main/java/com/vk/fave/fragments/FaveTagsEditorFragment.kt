/*
 * Shows the user's fave tags in a list and lets them add or rename one through a single text
 * field. Tags load once in onViewCreated into a list the adapter reads. A row tap or the add
 * button sets editing and fills the field through startEditing. save sends the add or rename
 * request and folds the answer back into the list. The field and panel references live from
 * onCreateView until A_ drops them, and every use goes through a safe call, so after that the view
 * updates are skipped.
 */
package com.vk.fave.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.api.base.ThrowableExt
import com.vk.api.fave.FaveAddTag
import com.vk.api.fave.FaveEditTag
import com.vk.api.fave.FaveGetTags
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.VKRxExt
import com.vk.fave.entities.FaveTag
import com.dalsaza.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The user's fave tags, to add and rename. A tap on a tag puts it in the field to rename it; "save" renames it
 * (fave.editTag) or, with no tag chosen, adds a new one (fave.addTag). Start mode 1 opens with the field ready
 * for a new tag; 0 shows the list alone until a tag or "add" is tapped.
 */
class FaveTagsEditorFragment : BaseFragment() {

    /**
     * Backing list of the adapter: replaced whole on load, and one entry swapped or appended after
     * each save.
     */
    private val tags = ArrayList<FaveTag>()
    private val adapter = TagsAdapter()
    /**
     * The tag being renamed; null means save adds a new tag instead.
     */
    private var editing: FaveTag? = null
    private var field: EditText? = null
    private var editPanel: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fave_tags_editor, container, false).apply {
            field = findViewById(R.id.fave_tag_name)
            editPanel = findViewById(R.id.fave_tag_edit_panel)
            findViewById<RecyclerView>(R.id.fave_tags_list).apply {
                layoutManager = LinearLayoutManager(context)
                // Qualified because inside this apply block a bare adapter would name the
                // RecyclerView's own property.
                adapter = this@FaveTagsEditorFragment.adapter
            }
            findViewById<View>(R.id.fave_tag_add).setOnClickListener { startEditing(null) }
            findViewById<View>(R.id.fave_tag_save).setOnClickListener { save() }
            // The panel shows only for start_mode 1; with no arguments, or any other value (getInt
            // gives 0 when the key is missing), it starts hidden.
            editPanel?.visibility = if (arguments?.getInt("start_mode") == 1) View.VISIBLE else View.GONE
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results come back on the main thread because the handler touches the list and the
        // adapter.
        VKRxExt.addTo(FaveGetTags().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe({
            tags.clear()
            tags.addAll(it)
            adapter.notifyDataSetChanged()
        }, ThrowableExt::showToastError), this)
    }

    override fun A_() {
        field = null
        editPanel = null
        super.A_()
    }

    private fun startEditing(tag: FaveTag?) {
        editing = tag
        // A null tag, from the add button, empties the field.
        field?.setText(tag?.name ?: "")
        editPanel?.visibility = View.VISIBLE
    }

    private fun save() {
        val name = field?.text?.toString()?.trim().orEmpty()
        // A blank or whitespace-only name sends nothing.
        if (name.isEmpty()) return
        val tag = editing
        // A rename answers a Boolean: true gives a tag with the same id and the new name, and
        // false keeps the old tag. Either way the success branch below closes the panel.
        val request = if (tag == null) FaveAddTag(name).toObservable()
            else FaveEditTag(tag.id, name).toObservable().map { if (it) FaveTag(tag.id, name) else tag }
        VKRxExt.addTo(request.observeOn(AndroidSchedulers.mainThread()).subscribe({ saved ->
            val index = tags.indexOf(saved)
            // The entry equal to saved is replaced in place; an added tag, found nowhere, goes to
            // the end.
            if (index >= 0) tags[index] = saved else tags.add(saved)
            adapter.notifyDataSetChanged()
            // Reset only on success; on failure the toast shows and the panel keeps its text, so
            // the user can try again.
            editing = null
            field?.setText("")
            editPanel?.visibility = View.GONE
        }, ThrowableExt::showToastError), this)
    }

    /**
     * Reads tags directly, so every change to the list must be followed by a notify call, as load
     * and save do.
     */
    private inner class TagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = tags.size

        /**
         * The row layout's root must be a TextView, since onBindViewHolder casts itemView to one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.discover_item_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tag = tags[position]
            (holder.itemView as TextView).text = tag.name
            // The listener captures the tag bound now; the whole-list notify after each change
            // rebinds rows with the current entries.
            holder.itemView.setOnClickListener { startEditing(tag) }
        }
    }
}
