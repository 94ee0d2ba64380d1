package actionmenu

import android.view.View

class MenuHost(val view: View?)

class ActionMenu(val host: MenuHost?)

/**
 * Shows the overflow popup of [menu] at [anchor]; [pending] is the show still to run.
 */
class MenuPresenter(val menu: ActionMenu?, val anchor: View?) {
    var popup: PopupHelper? = null
    var pending: Runnable? = null
}
