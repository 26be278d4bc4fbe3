/*
 * Builds a header title with optional inline icons, and separately records a one-time view_post
 * analytics event for a post. buildHeaderText returns the text as is when no icon is requested.
 * Otherwise it returns a SpannableStringBuilder with a verify icon and then an event logo
 * appended. The analytics method is private and is reached through the companion's
 * addViewPostAnalytics, which takes the instance to call it on.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.newsfeed.entries.Post
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Analytics
import com.dalsaza.lite.ui.drawables.CenteredImageSpan

/**
 * Construct text spans for the header title
 */

class HeaderSpanBuilder internal constructor() {

    /**
     * Prepare text for title
     *
     * @param context
     * @param text       title string
     */
    fun buildHeaderText(
        context: Context,
        text: CharSequence?,
        isAdda: Boolean = false,
        isExchange: Boolean = false,
        isVerified: Boolean = false,
        isDonut: Boolean = false
    ): CharSequence {

        // A null title becomes empty, so the result is never null, even when only icons are
        // appended.
        val headerText = text ?: ""

        val needVerify = isVerified || isDonut
        val needEvent = isAdda || isExchange
        // With no flags set, the given CharSequence is returned unchanged, keeping any spans it
        // already carries.
        if (!needVerify && !needEvent) {
            return headerText
        }
        val ssHeader = SpannableStringBuilder(headerText)

        // add verify span
        if (needVerify) {
            val verify = VerifyInfoHelper.createIcon(isVerified, isDonut, context)
            // Two non-breaking spaces are appended and the icon span covers only the last one,
            // leaving the first as a gap. For example, "Ann" (length 3) grows to length 5 and the
            // span covers 4 to 5.
            ssHeader.append('\u00A0')
            ssHeader.append('\u00A0')
            ssHeader.setSpan(
                CenteredImageSpan(verify),
                ssHeader.length - 1,
                ssHeader.length,
                0
            )
        }

        // add event logo
        if (needEvent) {
            // isAdda wins when both event flags are set, so at most one logo is added.
            val spanResId = if (isAdda) R.drawable.ic_adda_16 else R.drawable.ic_comp_16
            val drawable = ContextCompat.getDrawable(context, spanResId)
            // ImageSpan draws using the drawable's bounds, so they are set to the intrinsic size
            // before wrapping.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // The logo sits on a one-character "F" spannable appended after a non-breaking space,
            // and the image is drawn in place of that character.
            val spannable = Spannable.Factory.getInstance().newSpannable("F")
            val span = ImageSpan(drawable)
            spannable.setSpan(span, 0, 1, 0)
            ssHeader.append('\u00A0').append(spannable)
        }

        return ssHeader
    }

    private fun addViewPostAnalytics(post: Post, likeRef: String?) {
        // The viewed flag in the post's track data makes this run once per post, and it is set
        // before the event is sent.
        if (post.getTrackData().isViewed()) {
            return
        }
        post.getTrackData().setViewed(true)
        val type = if ("post" == post.getType()) "wall" else post.getType()
        val ref = likeRef ?: ""
        // Type "post" is reported as "wall". For owner -1, id 5 and a null likeRef, the field is
        // "-1_5|wall||" followed by the view source.
        val id = post.getOwnerId().toString() + "_" + post.getId() + "|" + type + "|" + ref + "|" +
                post.getTrackData().getViewSource()
        val builder = Analytics.track("view_post")
        val analytics = builder.prepare()
        analytics.addParam("track_code", post.getTrackData().getTrackCode())
        analytics.addParam("post_ids", id)
        // Without a repost, repost_ids is still sent, as an empty string.
        if (post.getRepost() != null) {
            post.getRepost()?.let { repost ->
                analytics.addParam("repost_ids", repost.getOwnerId().toString() + "_" + repost.getId())
            }
        } else {
            analytics.addParam("repost_ids", "")
        }
        analytics.commit()
    }

    companion object {
        fun addViewPostAnalytics(
            holder: HeaderSpanBuilder,
            post: Post,
            likeRef: String?
        ) {
            holder.addViewPostAnalytics(post, likeRef)
        }
    }
}
