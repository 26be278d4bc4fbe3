/*
 * Small function objects that the comment thread screen hands to its views and menus; each keeps
 * the fragment it was made with and forwards to it when invoked.
 */
package com.vk.wall.thread

import android.support.v7.widget.PopupMenu
import android.view.View

/** After the options menu's "open post" is handled: the menu has nothing more to do. */
internal class CommentThreadFragmentInitOptionsMenuInlinedAlsoLambda1x1(private val listener: PopupMenu.OnMenuItemClickListener) : () -> Unit {
    override fun invoke() {}
}

/** The header's back icon closes the screen. */
internal class CommentThreadFragmentOnCreateViewInlinedAlsoLambda1(private val fragment: CommentThreadFragment) : (View) -> Unit {
    override fun invoke(v: View) = fragment.finish()
}

/** A tap on the progress loads the comments again. */
internal class CommentThreadFragmentOnCreateViewInlinedAlsoLambda2(private val fragment: CommentThreadFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        // With no presenter yet, the tap does nothing.
        fragment.getCommentsPresenter()?.reload()
    }
}

/** "Send" sends what the reply bar holds. */
internal class CommentThreadFragmentOnCreateViewInlinedAlsoLambda3(private val fragment: CommentThreadFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        // The presenter skips blank text, so an empty bar sends nothing.
        fragment.getCommentsPresenter()?.onSendClick()
    }
}

/** Scrolls so that the comment at [position] shows above the reply bar. */
internal class CommentThreadFragmentEnsureCommentVisibleFromBottomClosure(private val fragment: CommentThreadFragment, private val position: Int) : () -> Unit {
    /**
     * The position is fixed when the closure is made, so a later insert above it is not followed.
     */
    override fun invoke() = fragment.ensurePositionVisibleFromBottom(position)
}
