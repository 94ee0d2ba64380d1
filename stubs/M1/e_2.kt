// Stand-in for an obfuscated Material end-icon delegate: t(value) reports its argument.
package M1

import android.util.Log

class e_2 {
    fun t(value: Boolean) {
        Log.i("e_2", "t($value)")
    }
}
