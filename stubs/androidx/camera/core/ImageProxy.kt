// Stand-in for CameraX's ImageProxy (not served here): a frame handle that the analyzer closes.
package androidx.camera.core

class ImageProxy {
    var isClosed = false

    fun close() {
        isClosed = true
    }
}
