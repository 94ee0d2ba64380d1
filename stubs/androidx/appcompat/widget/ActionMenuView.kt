// Stand-in for AppCompat's ActionMenuView and Toolbar (served only as an archive with other member
// names): t its presenter, u the toolbar it sits in; the toolbar's b is its menu view, H.b its menu providers.
package androidx.appcompat.widget

import actionmenu.MenuPresenter
import android.content.Context
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

class ActionMenuView(context: Context) : View(context) {
    @JvmField
    var t: MenuPresenter? = null

    @JvmField
    var u: ToolbarRef? = null
}

class ToolbarRef(@JvmField val toolbar: Toolbar)

class Toolbar(@JvmField val b: ActionMenuView) {
    @JvmField
    val H = MenuHostHelper()
}

class MenuHostHelper {
    @JvmField
    val b = CopyOnWriteArrayList<Any>()
}
