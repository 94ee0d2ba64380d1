// Stand-in for CameraX's ResolutionSelector (not served here): holds the resolution strategy.
package androidx.camera.core.resolutionselector

class ResolutionSelector(val resolutionStrategy: ResolutionStrategy?) {

    class Builder {
        private var strategy: ResolutionStrategy? = null

        fun setResolutionStrategy(strategy: ResolutionStrategy): Builder = apply { this.strategy = strategy }

        fun build(): ResolutionSelector = ResolutionSelector(strategy)
    }
}
