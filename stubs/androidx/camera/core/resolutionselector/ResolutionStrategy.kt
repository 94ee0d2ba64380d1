// Stand-in for CameraX's ResolutionStrategy (not served here): a bound size and a fallback rule.
package androidx.camera.core.resolutionselector

import android.util.Size

class ResolutionStrategy(val boundSize: Size, val fallbackRule: Int)
