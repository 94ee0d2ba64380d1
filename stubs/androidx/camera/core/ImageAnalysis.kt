// Stand-in for CameraX's ImageAnalysis use case (not served here): its builder keeps what it is given.
package androidx.camera.core

import android.util.Size
import androidx.camera.core.resolutionselector.ResolutionSelector

class ImageAnalysis(val resolutionSelector: ResolutionSelector?, val targetResolution: Size?) {

    class Builder {
        var resolutionSelector: ResolutionSelector? = null
        var targetResolution: Size? = null

        fun setResolutionSelector(selector: ResolutionSelector): Builder = apply { resolutionSelector = selector }

        fun setTargetResolution(size: Size): Builder = apply { targetResolution = size }

        /**
         * This builds with both a selector and a target resolution set, while CameraX rejects that
         * pair.
         */
        fun build(): ImageAnalysis = ImageAnalysis(resolutionSelector, targetResolution)
    }
}
