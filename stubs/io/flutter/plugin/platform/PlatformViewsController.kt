// Stand-in for Flutter's PlatformViewsController (the Flutter host is not served): b(x) reports that it ran.
package io.flutter.plugin.platform

import android.util.Log

class PlatformViewsController {
    companion object {
        fun b(x: PlatformViewsController) {
            Log.i("PlatformViewsController", "b($x)")
        }
    }
}
