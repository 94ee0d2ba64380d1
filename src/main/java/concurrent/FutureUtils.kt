package concurrent

import java.util.concurrent.Future

object FutureUtils {

    /**
     * The future's value; waiting goes on through interrupts, which are kept for the thread.
     */
    fun getValue(future: Future<*>): Any? {
        var interrupted = false
        try {
            while (true) {
                try {
                    // An interrupt does not end the wait; it is remembered and get is called
                    // again.
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            // The interrupt status is restored on every exit, also when get throws
            // ExecutionException or CancellationException.
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }
}
