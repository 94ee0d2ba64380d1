/*
 * Reapplies the image-analysis resolution on the shared builder whenever a display changes. With
 * useSelector set, it installs a ResolutionSelector built from targetSize. Otherwise it sets a
 * target resolution computed by the analyzer's getResolution. Added and removed displays are
 * ignored.
 */
package app.vision.bridge

import android.hardware.display.DisplayManager
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy

class DisplayResolutionListener(
    val useSelector: Boolean,
    val targetSize: Size,
    val builder: ImageAnalysis.Builder,
    val analyzer: CameraScanner
) : DisplayManager.DisplayListener {

    override fun onDisplayAdded(displayId: Int) {
    }

    /**
     * Runs for every display id reported as changed, without checking which display it is.
     */
    override fun onDisplayChanged(displayId: Int) {
        if (useSelector) {
            val selectorBuilder = ResolutionSelector.Builder()
            val strategy: ResolutionStrategy = ResolutionStrategy(
                targetSize,
                1
            )
            selectorBuilder.setResolutionStrategy(strategy)
            val selector: ResolutionSelector = selectorBuilder.build()
            builder.setResolutionSelector(selector).build()
        } else {
            val targetResolution = analyzer.getResolution(targetSize)
            builder.setTargetResolution(targetResolution)
        }
    }

    override fun onDisplayRemoved(displayId: Int) {
    }
}
