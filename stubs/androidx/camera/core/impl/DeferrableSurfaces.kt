// Stand-in for CameraX's DeferrableSurfaces (not served here): b(x) reports that it ran.
package androidx.camera.core.impl

import android.util.Log

object DeferrableSurfaces {
    fun b(x: Q1.a_2) {
        Log.i("DeferrableSurfaces", "b($x)")
    }
}
