package model

/**
 * A unit of work and the constraints it waits for.
 */
class WorkSpec(val id: String, val constraints: Set<String> = emptySet()) {

    /**
     * Whether the spec has constraints to track.
     */
    fun isEligible(): Boolean = constraints.isNotEmpty()
}
