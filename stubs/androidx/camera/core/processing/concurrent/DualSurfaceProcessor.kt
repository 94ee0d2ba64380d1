// Stand-in for CameraX's DualSurfaceProcessor (not served here): d(x) reports that it ran.
package androidx.camera.core.processing.concurrent

import android.util.Log

class DualSurfaceProcessor {
    companion object {
        fun d(x: DualSurfaceProcessor) {
            Log.i("DualSurfaceProcessor", "d($x)")
        }
    }
}
