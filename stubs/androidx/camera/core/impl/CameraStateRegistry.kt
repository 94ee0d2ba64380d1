// Stand-in for CameraX's CameraStateRegistry (not served here): its two listener types.
package androidx.camera.core.impl

class CameraStateRegistry {

    fun interface OnOpenAvailableListener {
        fun onOpenAvailable()
    }

    fun interface OnConfigureAvailableListener {
        fun onConfigureAvailable()
    }
}
