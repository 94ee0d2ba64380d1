// Stand-in for CameraX's Camera2CameraControl (not served here): d(x) reports that it ran.
package androidx.camera.camera2.interop

import android.util.Log

class Camera2CameraControl {
    companion object {
        fun d(x: Camera2CameraControl) {
            Log.i("Camera2CameraControl", "d($x)")
        }
    }
}
