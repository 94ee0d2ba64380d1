// Stand-in for CameraX's CameraInfo (not served here): the sensor rotation of the bound camera.
package androidx.camera.core

class CameraInfo(private val sensorRotationDegrees: Int) {
    fun getSensorRotationDegrees(): Int = sensorRotationDegrees
}
