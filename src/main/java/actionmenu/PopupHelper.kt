/*
 * Wraps a content view in a wrap-content PopupWindow and drops it down from the anchor view, using
 * the given offsets only when useOffsets is set.
 */
package actionmenu

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup window of [content] shown at [anchorView].
 */
class PopupHelper(content: View, var anchorView: View?) {
    private val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    val isShowing: Boolean
        get() = window.isShowing

    fun show(x: Int, y: Int, useOffsets: Boolean, showTitle: Boolean) {
        window.showAsDropDown(anchorView, if (useOffsets) x else 0, if (useOffsets) y else 0)
    }
}
