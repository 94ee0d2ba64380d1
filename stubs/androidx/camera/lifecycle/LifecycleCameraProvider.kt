// Stand-in for CameraX's LifecycleCameraProvider (not served here): hands the provider back once
// CameraX has initialised.
package androidx.camera.lifecycle

interface LifecycleCameraProvider {
    companion object {
        fun a(impl: LifecycleCameraProviderImpl, unused: Void?): LifecycleCameraProvider = impl
    }
}
