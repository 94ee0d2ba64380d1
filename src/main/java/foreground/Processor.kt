package foreground

import model.WorkSpec

/**
 * Holds a record of each work spec that was started.
 */
class Processor {
    val lock = Any()
    /**
     * Keyed by spec id; starting a spec again replaces its record.
     */
    private val records = HashMap<String, WorkRecord>()

    fun startWork(spec: WorkSpec) {
        synchronized(lock) {
            records[spec.id] = WorkRecord(spec)
        }
    }

    fun getWorkRecord(id: String): WorkRecord? = records[id]
}

class WorkRecord(val workSpec: WorkSpec)
