/*
 * Binds the audio part's child views after inflation and turns their clicks and seek bar changes
 * into EventListener calls. The setters only write to those views.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.vk.im.ui.R

/** A music part of a message: a play/pause button, title and artist, a seek bar and the time (layout vkim_msg_part_audio). */
class MsgPartAudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface EventListener {
        fun onPlayPauseClick(view: MsgPartAudioView)

        fun onSeek(view: MsgPartAudioView, percent: Float, fromUser: Boolean)
    }

    /**
     * These are set in onFinishInflate, so the view has to come from a layout with these ids; any
     * setter called before that throws.
     */
    private lateinit var playPause: ImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var time: TextView
    private var eventListener: EventListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        playPause = findViewById(R.id.play_pause)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        seekBar = findViewById(R.id.seek_bar)
        time = findViewById(R.id.time)
        // Both listeners read eventListener when they fire, so it can be set or replaced at any
        // time, and null drops the events.
        playPause.setOnClickListener { eventListener?.onPlayPauseClick(this) }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is reported as a fraction of the bar's maximum. Changes made by
                // setSeekProgress also arrive here, with fromUser false.
                eventListener?.onSeek(this@MsgPartAudioView, progress.toFloat() / bar.max, fromUser)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setEventListener(listener: EventListener?) {
        eventListener = listener
    }

    fun setAudioInfo(artist: String?, title: String?) {
        this.title.text = title
        subtitle.text = artist
    }

    /** The button shows pause (activated) while the track plays, play otherwise. */
    fun setPlaying(playing: Boolean) {
        playPause.isActivated = playing
    }

    fun setShowSeekBar(show: Boolean) {
        // GONE also frees the bar's space in the layout.
        seekBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** [progress] played and [secondary] loaded, both 0..1; [indeterminate] while loading has not begun to show. */
    fun setSeekProgress(indeterminate: Boolean, progress: Float, secondary: Float) {
        seekBar.isIndeterminate = indeterminate
        // The value is scaled and truncated: with max 100, progress 0.456 gives 45.
        seekBar.progress = (progress * seekBar.max).toInt()
        seekBar.secondaryProgress = (secondary * seekBar.max).toInt()
    }

    fun setTimeText(text: CharSequence?) {
        time.text = text
        // A null text hides the time; an empty text keeps it shown.
        time.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
