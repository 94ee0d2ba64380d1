// Stand-in for an obfuscated fragment menu provider: a is its fragment manager, whose t(menu)
// reports the menu it is handed.
package androidx.fragment.app

import android.util.Log

class X_2 {
    @JvmField
    val a = Manager()

    class Manager {
        fun t(menu: Any?) {
            Log.i("X_2", "t($menu)")
        }
    }
}
