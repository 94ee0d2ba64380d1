// Stand-in for CameraX's LifecycleCameraProviderImpl (not served here): b hands back a provider of
// an initialised CameraX, a(x) shuts it down.
package androidx.camera.lifecycle

import androidx.camera.core.CameraX

class LifecycleCameraProviderImpl(var cameraX: CameraX?) : LifecycleCameraProvider {
    companion object {
        fun a(x: LifecycleCameraProviderImpl) {
            x.cameraX = null
        }

        fun b(cameraX: CameraX, unused: Void?): LifecycleCameraProviderImpl = LifecycleCameraProviderImpl(cameraX)
    }
}
