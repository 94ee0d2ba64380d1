package app.task

/**
 * Takes the value that a deferred task hands on.
 */
fun interface ValueConsumer {
    /**
     * Receives the task's value as it is, null included.
     */
    fun accept(value: Any?)
}
