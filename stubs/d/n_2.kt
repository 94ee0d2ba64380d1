// Stand-in for an obfuscated activity helper: a(x) reports that it ran.
package d

import android.util.Log

class n_2 {
    companion object {
        fun a(x: n_2) {
            Log.i("n_2", "a($x)")
        }
    }
}
