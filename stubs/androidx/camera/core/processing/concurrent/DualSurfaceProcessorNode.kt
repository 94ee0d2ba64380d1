// Stand-in for CameraX's DualSurfaceProcessorNode (not served here): a(x) reports that it ran.
package androidx.camera.core.processing.concurrent

import android.util.Log

class DualSurfaceProcessorNode {
    companion object {
        fun a(x: DualSurfaceProcessorNode) {
            Log.i("DualSurfaceProcessorNode", "a($x)")
        }
    }
}
