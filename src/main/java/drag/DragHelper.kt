package drag

import android.view.View
import android.widget.OverScroller

/**
 * Settles [view] at the given position over [duration] milliseconds.
 */
class DragHelper(private val view: View, finalLeft: Int, finalTop: Int, duration: Int) {
    private val scroller = OverScroller(view.context)

    init {
        // The scroll starts from the view's current position, so the distance is target minus
        // current left and top.
        scroller.startScroll(view.left, view.top, finalLeft - view.left, finalTop - view.top, duration)
    }

    /**
     * Moves the view one step toward its target; false once it is there.
     */
    fun continueSettling(): Boolean {
        val moving = scroller.computeScrollOffset()
        // Offsetting by the difference leaves the view exactly at the scroller's position.
        view.offsetLeftAndRight(scroller.currX - view.left)
        view.offsetTopAndBottom(scroller.currY - view.top)
        // Settling stops once the target is reached even before the duration ends, so no further
        // frames are asked for.
        if (scroller.currX == scroller.finalX && scroller.currY == scroller.finalY) {
            scroller.abortAnimation()
            return false
        }
        return moving
    }
}
