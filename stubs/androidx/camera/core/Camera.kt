// Stand-in for CameraX's Camera (not served here): only the camera info that the bridge reads.
package androidx.camera.core

class Camera(val cameraInfo: CameraInfo)
