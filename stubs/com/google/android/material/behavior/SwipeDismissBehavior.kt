// Stand-in for Material's SwipeDismissBehavior (served only as an archive with other member names):
// its drag helper a.
package com.google.android.material.behavior

import android.view.View
import drag.DragHelper

open class SwipeDismissBehavior<V : View> {
    @JvmField
    var a: DragHelper? = null
}
