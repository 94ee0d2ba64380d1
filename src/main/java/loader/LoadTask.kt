/*
 * Pairs a loader with a cancelled flag and a status that starts PENDING; the Loader's dispatch
 * methods pass a result straight to the listener's complete or cancelled callback.
 */
package loader

import java.util.concurrent.atomic.AtomicBoolean

enum class LoadStatus { PENDING, FINISHED }

class LoadTask(val loader: Loader) {
    val cancelled = AtomicBoolean()
    var status = LoadStatus.PENDING
}

/**
 * Delivers the results of its load tasks to its listener.
 */
class Loader(val listener: Listener) {

    fun dispatchOnCancelled(task: LoadTask, result: Any?) {
        listener.onLoadCanceled(result)
    }

    fun dispatchOnLoadComplete(task: LoadTask, result: Any?) {
        listener.onLoadComplete(result)
    }

    interface Listener {
        fun onLoadComplete(result: Any?)

        fun onLoadCanceled(result: Any?)
    }
}
