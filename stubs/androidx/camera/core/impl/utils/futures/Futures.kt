// Stand-in for CameraX's Futures (not served here): g(x) reports that it ran.
package androidx.camera.core.impl.utils.futures

import android.util.Log

object Futures {
    fun g(x: v.i) {
        Log.i("Futures", "g($x)")
    }
}
