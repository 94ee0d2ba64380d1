/*
 * Robolectric tests that run PendingTask with different argument sets and check what reaches each
 * collaborator: font callbacks, value consumers, the scheduler, constraint tracking, wake locks,
 * loaders, a job service and coroutine continuations. Deliveries collect in seen, and log lines
 * are read back from ShadowLog by tag. The file-level suppression lets the test name kotlinx's
 * internal CancellableContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.PowerManager
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import executor.WakeLock
import fonts.FontHolder
import foreground.ConstraintTask
import foreground.ConstraintsTracker
import foreground.Processor
import foreground.TaskExecutor
import foreground.TaskOwner
import future.FutureWork
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import loader.LoadStatus
import loader.LoadTask
import loader.Loader
import model.WorkSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import scheduler.Backend
import scheduler.Scheduler
import android.support.v4.media.session.a_2

@RunWith(RobolectricTestRunner::class)
class PendingTaskTest {
    private val seen = ArrayList<Any?>()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun typefaceReachesCallbackOrIsDropped() {
        val holder = FontHolder()
        // This first run has no callback set and must drop the typeface without failing, so only
        // the second run shows up in seen.
        PendingTask(0, holder, Typeface.DEFAULT).run()
        holder.callback = FontHolder.Callback { seen.add(it) }
        PendingTask(0, holder, Typeface.DEFAULT).run()
        assertEquals(listOf(Typeface.DEFAULT), seen)
    }

    @Test
    fun valueReachesConsumer() {
        PendingTask("v", ValueConsumer { seen.add(it) }, 1, false).run()
        assertEquals(listOf("v"), seen)
    }

    @Test
    fun scheduledWorkIsLoggedAndStarted() {
        val processor = Processor()
        PendingTask(2, WorkSpec("w1"), Scheduler(Backend(processor))).run()
        assertEquals(listOf("Scheduling work w1"), logs(Scheduler.TAG))
        assertEquals("w1", processor.getWorkRecord("w1")!!.workSpec.id)
    }

    @Test
    fun runningSpecWithConstraintsIsTrackedUntilCancelled() {
        val processor = Processor()
        val tracker = ConstraintsTracker()
        val task = ConstraintTask(TaskOwner(processor), tracker, TaskExecutor(Dispatchers.Unconfined))
        val spec = WorkSpec("w1", setOf("network"))
        listOf(spec, WorkSpec("w2")).forEach { processor.startWork(it) }
        // w1 has a constraint and was started, w2 was started with no constraints, and w3 was
        // never started; only w1 is expected in both maps, keyed by a_2.n, which is the spec id.
        listOf("w1", "w2", "w3").forEach { PendingTask(3, it, task).run() }
        assertEquals(mapOf(a_2.n(spec) to spec), task.workSpecs)
        assertEquals(setOf(a_2.n(spec)), task.trackedJobs.keys)
        // With Dispatchers.Unconfined the job collects at once: the empty initial set has already
        // logged not met, and a set that contains network logs met.
        tracker.met.value = setOf("network")
        task.trackedJobs.getValue(a_2.n(spec)).cancel()
        // The job is cancelled, so this change is not reported and the log holds exactly two
        // lines.
        tracker.met.value = emptySet()
        assertEquals(listOf("Constraints not met for w1", "Constraints met for w1"), logs(ConstraintTask.TAG))
    }

    @Test
    fun wakeLockIsReleasedAlsoWhenActionThrows() {
        val power = RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE) as PowerManager
        val held = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test").apply { acquire() }
        PendingTask(4, WakeLock(held), Runnable { seen.add("ran") }).run()
        assertEquals(listOf("ran"), seen)
        assertFalse(held.isHeld)
        held.acquire()
        // error() throws IllegalStateException, which must leave run while the lock is still
        // released.
        assertThrows(IllegalStateException::class.java) { PendingTask(4, WakeLock(held), Runnable { error("boom") }).run() }
        assertFalse(held.isHeld)
    }

    @Test
    fun loadResultIsDeliveredByCancelledFlag() {
        val loader = Loader(object : Loader.Listener {
            override fun onLoadComplete(result: Any?) { seen.add("complete $result") }
            override fun onLoadCanceled(result: Any?) { seen.add("cancelled $result") }
        })
        val done = LoadTask(loader)
        // done has its flag clear, so r1 goes to onLoadComplete; the set flag sends r2 to
        // onLoadCanceled; both tasks end FINISHED.
        PendingTask(5, "r1", done).run()
        val cancelled = LoadTask(loader).apply { this.cancelled.set(true) }
        PendingTask(5, "r2", cancelled).run()
        assertEquals(listOf("complete r1", "cancelled r2"), seen)
        assertEquals(listOf(LoadStatus.FINISHED, LoadStatus.FINISHED), listOf(done.status, cancelled.status))
        val failing = LoadTask(Loader(object : Loader.Listener {
            override fun onLoadComplete(result: Any?) = error("boom")
            override fun onLoadCanceled(result: Any?) = error("boom")
        }))
        // A throwing listener's exception passes out of run and the status stays PENDING, so the
        // status must change only after delivery returns.
        assertThrows(IllegalStateException::class.java) { PendingTask(5, null, failing).run() }
        assertEquals(LoadStatus.PENDING, failing.status)
    }

    @Test
    fun scheduledJobIsFinishedWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // With null JobParameters, the service's shadow must record jobFinished with no reschedule
        // requested.
        PendingTask(7, service, null as JobParameters?).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    /**
     * Runs the task inside suspendCancellableCoroutine on a blocking scope and captures the
     * resumed value or the thrown exception, cancellation included, as a Result.
     */
    private fun resume(future: FutureWork): Result<Any?> = runBlocking {
        runCatching {
            suspendCancellableCoroutine<Any?> { PendingTask(future, it as CancellableContinuationImpl<*>).run() }
        }
    }

    @Test
    fun futureOutcomeResumesContinuation() {
        assertEquals("v", resume(FutureWork().apply { complete("v") }).getOrThrow())
        val cause = IllegalStateException("failed")
        // The failure must arrive as the same instance, not wrapped.
        assertSame(cause, resume(FutureWork().apply { completeExceptionally(cause) }).exceptionOrNull())
        // A cancelled future must resume the coroutine with a CancellationException.
        assertTrue(resume(FutureWork().apply { cancel(false) }).exceptionOrNull() is CancellationException)
    }
}
