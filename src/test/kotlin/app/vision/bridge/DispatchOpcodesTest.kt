/*
 * Robolectric tests that wrap various targets in DispatchFunction or DispatchRunnable with an
 * integer opcode and check what each pair does: returned values, completed futures, changed public
 * fields, lifecycle events, logged calls and a font read from a hand-built file. Most expectations
 * are read from fields or from ShadowLog entries under the target's tag.
 */
package app.vision.bridge

import Y0
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.core.CameraX
import androidx.camera.core.impl.CameraStateRegistry
import androidx.camera.core.impl.utils.MappingRedirectableLiveData
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import c0.FontInfo
import c0.FontProvider
import c0.LoaderCallback
import com.google.android.material.sidesheet.SideSheetBehavior
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import drag.DragHelper
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DispatchOpcodesTest {
    private val context = RuntimeEnvironment.getApplication()
    private fun msgs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun functionRendersMapsAndHandsProviderBack() {
        // The expected strings follow AbstractCollection.toString: an element that is the
        // collection prints as (this Collection), and null prints as null.
        val list = object : AbstractCollection<Any?>() {
            override val size = 1
            override fun iterator() = listOf<Any?>(1).iterator()
        }
        assertEquals(listOf("1", "(this Collection)", "null"), listOf(1, list, null).map { DispatchFunction(list, 3)(it) })
        assertEquals("m2", DispatchFunction(MappingRedirectableLiveData { "m$it" }, 4)(2))
        val impl = LifecycleCameraProviderImpl(null)
        // Opcodes 5 and 6 must return a provider: the same instance, or a new one that wraps the
        // given CameraX.
        assertSame(impl, DispatchFunction(impl, 5)(null))
        val cameraX = CameraX()
        assertSame(cameraX, (DispatchFunction(cameraX, 6)(null) as LifecycleCameraProviderImpl).cameraX)
        assertEquals("v", DispatchFunction(B2.b_2("v"), 7)(null))
    }

    @Test
    fun functionCompletesFutureOrBuildsException() {
        val done = CompletableFuture<Any?>()
        DispatchFunction(done, 8)(null)
        // With null input the future completes with Unit.
        assertEquals(Unit, done.getNow(null))
        val failed = CompletableFuture<Any?>()
        val cause = IllegalStateException()
        DispatchFunction(failed, 8)(cause)
        // With a throwable the future fails, and get() wraps that same throwable in
        // ExecutionException.
        assertSame(cause, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
        val built = DispatchFunction({ t: Throwable? -> RuntimeException(t) }, 9)(cause) as RuntimeException
        assertSame(cause, built.cause)
        // A builder that throws makes the function return null instead of throwing.
        assertNull(DispatchFunction({ _: Throwable? -> throw Error() }, 9)(cause))
    }

    @Test
    fun sideSheetSettles() {
        val view = View(context)
        // Sets the helper into i and the state into h, marks the runnable's c true and runs it
        // once.
        fun settle(helper: DragHelper?, state: Int): Pair<K1.d_2, SideSheetBehavior<View>> {
            val behavior = SideSheetBehavior<View>().apply { i = helper; h = state }
            val settling = K1.d_2(behavior, 5).apply { c = true }
            DispatchRunnable(settling, 1).run()
            return settling to behavior
        }
        // No helper and a helper already at its target behave alike (the unattached view is at 0,
        // 0 with duration 0): c clears, and h becomes 5 only when it was 2.
        for (helper in listOf(null, DragHelper(view, 0, 0, 0))) {
            val (idle, behavior) = settle(helper, 2)
            assertFalse(idle.c)
            assertEquals(5, behavior.h)
            val (other, otherBehavior) = settle(helper, 1)
            assertFalse(other.c)
            assertEquals(1, otherBehavior.h)
        }
        // A helper still moving toward 100 over 1000 ms keeps c true and h at 2.
        val (moving, behavior) = settle(DragHelper(view, 100, 0, 1000), 2)
        assertTrue(moving.c)
        assertEquals(2, behavior.h)
    }

    @Test
    fun delegatesGetStateAndJobIsCancelled() {
        // Expects one line t(true) under e_2; l_2 with m set logs t(false) and clears m.
        DispatchRunnable(M1.e_2(), 2).run()
        assertEquals(listOf("t(true)"), msgs("e_2"))
        val dropdown = M1.l_2(AutoCompleteTextView(context)).apply { m = true }
        DispatchRunnable(dropdown, 3).run()
        assertEquals(listOf("t(false)"), msgs("l_2"))
        assertFalse(dropdown.m)
        val job = Job()
        DispatchRunnable(job, 4).run()
        assertTrue(job.isCancelled)
        // A null target with this opcode must run without throwing.
        DispatchRunnable(null, 4).run()
    }

    @Test
    fun passThroughOpcodesReachTargets() {
        val calls = ArrayList<String>()
        val impl = LifecycleCameraProviderImpl(CameraX())
        // Pairs each target with an opcode; both listeners must fire in order, and impl's cameraX
        // must be cleared.
        val targets = listOf(
            Camera2CameraControl() to 5,
            CameraStateRegistry.OnOpenAvailableListener { calls.add("open") } to 6,
            CameraStateRegistry.OnConfigureAvailableListener { calls.add("configure") } to 7,
            Q1.a_2() to 8, v.i() to 9, DualSurfaceProcessor() to 10, DualSurfaceProcessorNode() to 11, impl to 12,
            com.google.android.material.timepicker.e_2() to 15, d.n_2() to 18,
            ConnectivityBroadcastReceiver() to 19, PlatformViewsController() to 20
        )
        targets.forEach { (target, opcode) -> DispatchRunnable(target, opcode).run() }
        assertEquals(listOf("open", "configure"), calls)
        assertNull(impl.cameraX)
        val expected = listOf(
            "Camera2CameraControl" to "d", "DeferrableSurfaces" to "b", "Futures" to "g", "DualSurfaceProcessor" to "d",
            "DualSurfaceProcessorNode" to "a", "e_2" to "m", "n_2" to "a", "ConnectivityBroadcastReceiver" to "a",
            "PlatformViewsController" to "b"
        )
        // Entries have the form method(args); each of the nine tags must hold exactly one, naming
        // its paired method.
        expected.forEach { (tag, method) -> assertEquals(tag, listOf(method), msgs(tag).map { it.substringBefore('(') }) }
    }

    @Test
    fun resultNotImplementedAndPendingRunnableRunsOnce() {
        var notImplemented = 0
        DispatchRunnable(object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { notImplemented++ }
        }, 16).run()
        assertEquals(1, notImplemented)
        var runs = 0
        val helper = d.i { runs++ }
        // Two runs of the same helper must call its runnable once, and c must be null afterwards.
        repeat(2) { DispatchRunnable(helper, 17).run() }
        assertEquals(1, runs)
        assertNull(helper.c)
    }

    @Test
    fun processLifecyclePausesAndStopsOnlyAtZeroCounts() {
        val owner = ProcessLifecycleOwner()
        listOf(Event.ON_CREATE, Event.ON_START, Event.ON_RESUME).forEach(owner.g::handleLifecycleEvent)
        val events = ArrayList<Event>()
        // LifecycleRegistry replays ON_CREATE, ON_START and ON_RESUME to an observer added once
        // the registry is resumed, so events is cleared after adding it.
        owner.g.addObserver(LifecycleEventObserver { _, event -> events.add(event) })
        events.clear()
        owner.c = 1; owner.b = 1; owner.d = false; owner.e = false
        // With c and b both 1, the run dispatches nothing and leaves d and e false.
        DispatchRunnable(owner, 13).run()
        assertEquals(emptyList<Event>(), events)
        assertFalse(owner.d || owner.e)
        owner.c = 0
        // With c at 0 the run dispatches ON_PAUSE and sets only d.
        DispatchRunnable(owner, 13).run()
        assertEquals(listOf(Event.ON_PAUSE), events)
        assertTrue(owner.d && !owner.e)
        owner.b = 0
        // With b also at 0 the run adds ON_STOP and sets e.
        DispatchRunnable(owner, 13).run()
        assertEquals(listOf(Event.ON_PAUSE, Event.ON_STOP), events)
        assertTrue(owner.e)
    }

    @Test
    fun emojiFontLoadsOrReportsFailure() {
        val payload = byteArrayOf(7, 8, 9)
        val font = File.createTempFile("emoji", ".ttf").apply { deleteOnExit() }
        // The file has a 12-byte header for one table, a 16-byte record for meta at offset 28, a
        // 16-byte meta header with one map, and a 12-byte Emji map at 44 whose offset 28 past meta
        // points to the 3 payload bytes at 56; a_2.F follows exactly these offsets.
        font.writeBytes(ByteBuffer.allocate(56 + payload.size).apply {
            putInt(0x00010000).putShort(1).putShort(0).putInt(0)
            put("meta".toByteArray()).putInt(0).putInt(28).putInt(28 + payload.size)
            putInt(1).putInt(0).putInt(0).putInt(1)
            put("Emji".toByteArray()).putInt(28).putInt(payload.size).put(payload)
        }.array())
        val got = ArrayList<Any>()
        val callback = object : LoaderCallback {
            override fun y(repo: Y0) { got.add(repo) }
            override fun x(throwable: Throwable) { got.add(throwable) }
        }
        // Builds a c0.q for the file with the given status and runs it with opcode 14; h must be
        // null after each run.
        fun load(path: String, status: Int) =
            c0.q(context, FontProvider(FontInfo(Uri.fromFile(File(path)), status)), callback).also { DispatchRunnable(it, 14).run() }
        assertNull(load(font.path, 0).h)
        val metadata = (got.single() as Y0).metadata
        assertEquals(payload.toList(), ByteArray(metadata.remaining()).also { metadata.get(it) }.toList())
        got.clear()
        // Status 1 and a missing file must each reach x with a throwable.
        assertNull(load(font.path, 1).h)
        assertNull(load(font.path + ".missing", 0).h)
        assertTrue(got.size == 2 && got.all { it is Throwable })
        // Without a callback, the run must leave c set.
        val unwanted = c0.q(context, FontProvider(FontInfo(Uri.fromFile(font), 0)), null)
        DispatchRunnable(unwanted, 14).run()
        assertTrue(unwanted.c != null)
    }
}
