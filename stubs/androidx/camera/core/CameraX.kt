// Stand-in for CameraX's CameraX instance (not served here): the initialised camera stack.
package androidx.camera.core

class CameraX
