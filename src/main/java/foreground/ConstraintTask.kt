package foreground

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import logger.TaskLogger
import model.WorkSpec

class TaskOwner(val processor: Processor)

class TaskExecutor(val dispatcher: CoroutineDispatcher)

/**
 * The constraints that are met now.
 */
class ConstraintsTracker {
    val met = MutableStateFlow<Set<String>>(emptySet())
}

/**
 * Tracks the constraints of running work specs and hears whether they are met.
 */
class ConstraintTask(val owner: TaskOwner, val constraintsTracker: ConstraintsTracker, val taskExecutor: TaskExecutor) {
    /**
     * workSpecs and trackedJobs are plain HashMaps with no locking of their own.
     */
    val lock = Any()
    val workSpecs = HashMap<String, WorkSpec>()
    /**
     * Keyed like workSpecs. A spec is here only while its listening job is kept.
     */
    val trackedJobs = HashMap<String, Job>()

    fun onConstraintsStateChanged(spec: WorkSpec, met: Boolean) {
        // Only logs, as "Constraints met for w1" or "Constraints not met for w1".
        TaskLogger.getInstance().info(TAG, "Constraints ${if (met) "met" else "not met"} for ${spec.id}")
    }

    companion object {
        const val TAG = "ConstraintTask"
    }
}
