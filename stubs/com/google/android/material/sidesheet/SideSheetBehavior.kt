// Stand-in for Material's SideSheetBehavior (served only as an archive with other member names): its
// drag helper i, its state h, and r(state) that sets the state.
package com.google.android.material.sidesheet

import android.view.View
import drag.DragHelper

open class SideSheetBehavior<V : View> {
    @JvmField
    var i: DragHelper? = null

    @JvmField
    var h: Int = 0

    fun r(state: Int) {
        h = state
    }
}
