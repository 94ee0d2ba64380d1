/*
 * Scheduler holds only a backend and its log tag; Backend starts each enqueued spec directly on
 * the processor.
 */
package scheduler

import foreground.Processor
import model.WorkSpec

class Scheduler(val backend: Backend) {
    companion object {
        const val TAG = "Scheduler"
    }
}

/**
 * Starts enqueued work on the processor.
 */
class Backend(val processor: Processor) {
    fun enqueue(spec: WorkSpec) {
        processor.startWork(spec)
    }
}
