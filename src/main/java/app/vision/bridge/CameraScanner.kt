package app.vision.bridge

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Size
import android.view.Display
import android.view.Surface
import androidx.camera.core.Camera

/**
 * The scanner's analyzer state: the bound [camera], the callback that gets each analysed frame
 * (outputs, PNG bytes, width, height) and whether scanning is throttled.
 */
class CameraScanner(
    val context: Context,
    val scanCallback: (List<*>, ByteArray, Int, Int) -> Unit
) {
    /**
     * Null while no camera is bound.
     */
    var camera: Camera? = null
    var scanThrottled = false

    /**
     * The size as the display shows it: width and height swap while the display is rotated by 90
     * or 270 degrees.
     */
    fun getResolution(size: Size): Size {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // The rotation is read on every call, so a turn of the device is picked up on the next
        // call.
        val rotation = displayManager.getDisplay(Display.DEFAULT_DISPLAY).rotation
        // At 0 or 180 degrees the size is kept; otherwise 640x480 becomes 480x640.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return size
        }
        return Size(size.height, size.width)
    }
}
