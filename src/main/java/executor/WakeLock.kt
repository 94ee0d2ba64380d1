package executor

import android.os.PowerManager

/**
 * A held wake lock and the monitor its release happens under.
 */
class WakeLock(private val held: PowerManager.WakeLock) {
    val monitor = Any()

    fun release() {
        // Releasing a wake lock that is not held throws.
        held.release()
    }
}
