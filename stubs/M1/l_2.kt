// Stand-in for Material's obfuscated dropdown-menu end-icon delegate: h its text view, m the last
// popup state, t(value) reports its argument.
package M1

import android.util.Log
import android.widget.AutoCompleteTextView

class l_2(@JvmField val h: AutoCompleteTextView) {
    @JvmField
    var m: Boolean = false

    fun t(value: Boolean) {
        Log.i("l_2", "t($value)")
    }
}
