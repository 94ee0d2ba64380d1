// Stand-in for CameraX's ZoomState (not served here): the camera's linear zoom.
package androidx.camera.core

class ZoomState(private val linearZoom: Float) {
    fun getLinearZoom(): Float = linearZoom
}
