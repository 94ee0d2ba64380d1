package future

import java.util.concurrent.CompletableFuture

/**
 * A future whose outcome resumes a waiting coroutine.
 */
class FutureWork : CompletableFuture<Any?>()
