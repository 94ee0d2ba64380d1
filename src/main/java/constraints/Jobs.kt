package constraints

import foreground.ConstraintTask
import foreground.ConstraintsTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import model.WorkSpec

object Jobs {

    /**
     * Reports whether the spec's constraints are met to [listener], on [dispatcher], until the
     * returned job is cancelled.
     */
    fun listen(tracker: ConstraintsTracker, spec: WorkSpec, dispatcher: CoroutineDispatcher, listener: ConstraintTask): Job =
        CoroutineScope(dispatcher).launch {
            // Only changes are reported: the first value always, then each flip between met and
            // not met. A spec with no constraints always counts as met.
            tracker.met.map { it.containsAll(spec.constraints) }.distinctUntilChanged()
                .collect { listener.onConstraintsStateChanged(spec, it) }
        }
}
