/*
 * A snackbar body holding a message and an action that starts as one horizontal row and switches
 * to a vertical stack during measuring when the message takes more than two lines or the action is
 * wider than 172 dp. The init block inflates and caches both children. onMeasure measures once,
 * checks the result, calls setStacked and then measures again so the new orientation and paddings
 * apply.
 */
package com.vk.core.dialogs.snackbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.R
import com.vk.core.extensions.setMarginTop
import com.vk.core.extensions.setPaddingEnd
import com.vk.core.util.Screen

class VkSnackbarContentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val messageView: TextView
    private val actionButton: TextView

    /**
     * Only setStacked changes the orientation, and only onMeasure calls it, with true, so once the
     * layout is stacked it stays stacked and later passes skip the check.
     */
    private val isStacked get() = orientation == VERTICAL

    init {
        // The children exist only after this inflation, so it must come before the findViewById
        // lookups below.
        inflate(context, R.layout.vk_snackbar_content, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        messageView = findViewById(R.id.tv_message)
        actionButton = findViewById(R.id.btn_action)
    }

    private fun setStacked(stacked: Boolean) {
        orientation = if (stacked) VERTICAL else HORIZONTAL

        val gravity = if (stacked) Gravity.START or Gravity.LEFT else Gravity.START or Gravity.CENTER_VERTICAL
        this.gravity = gravity

        // Paddings depend on whether the action is shown. With an action, the bottom is 6 dp and
        // the message gets a 2 dp gap below it. Without one, the bottom matches the 13 dp top.
        val hasActionButton = actionButton.visibility == View.VISIBLE
        if (stacked) {
            val params = messageView.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            messageView.layoutParams = params

            // A negative 16 dp top margin pulls the action button up toward the message.
            actionButton.setMarginTop(-sidePadding)

            val bottomPadding = if (hasActionButton) {
                messageView.setPaddingRelative(0, 0, 0, smallGap)
                stackedBottomPadding
            } else {
                topPadding
            }
            // The start padding is 0 and the end padding is 16 dp. For example, stacked with an
            // action gives (0, 13, 16, 6) dp.
            setPaddingRelative(0, topPadding, sidePadding, bottomPadding)
        } else if (!hasActionButton) {
            // Without an action, the horizontal row keeps a 16 dp gap after the message.
            setPaddingEnd(sidePadding)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Switch to the vertical layout when the message or the action doesn't fit in one row
        if (!isStacked) {
            // The line count comes from the text layout built by the super.onMeasure call above.
            val messageLines = messageView.layout.lineCount
            // For example, a three-line message or a 180 dp action button triggers stacking, while
            // a two-line message with a 100 dp action does not.
            if (messageLines > 2 || actionButton.measuredWidth > maxActionWidth) {
                setStacked(true)

                // The second measure is needed so the reported size reflects the vertical
                // orientation and new paddings instead of the horizontal row.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    private companion object {
        private val sidePadding = Screen.dp(16)
        private val topPadding = Screen.dp(13)
        private val stackedBottomPadding = Screen.dp(6)

        private val smallGap = Screen.dp(2)

        private val maxActionWidth = Screen.dp(172)
    }
}
