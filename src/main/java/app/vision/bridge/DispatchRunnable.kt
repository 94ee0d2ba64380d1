/*
 * Runs deferred actions for camera, lifecycle, UI, font and plugin code through one Runnable
 * class. The opcode fixed at construction selects the branch, and the target is cast to the type
 * that branch needs. Most branches forward to a single method or listener on the target. The
 * lifecycle branch and the font-loading branch carry their own sequencing and locking.
 */
package app.vision.bridge

import android.graphics.Typeface
import android.os.Trace
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.core.impl.CameraStateRegistry
import androidx.camera.core.impl.DeferrableSurfaces
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.sidesheet.SideSheetBehavior
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import java.nio.MappedByteBuffer
import kotlinx.coroutines.Job

/**
 * Runs one of several deferred actions on [target]; [opcode] selects which one.
 */
class DispatchRunnable(val target: Any?, val opcode: Int) : Runnable {

    override fun run() {
        when (opcode) {
            0 -> {
                val scanner = target as CameraScanner
                // Only scanThrottled is cleared; nothing else on the scanner is touched.
                scanner.scanThrottled = false
            }

            1 -> {
                val tracker = target as K1.d_2
                // c is cleared before the settle check, whichever way the branch ends.
                tracker.c = false
                val sheetBehavior = tracker.e as SideSheetBehavior<*>
                val dragHelper = sheetBehavior.i
                // With no drag helper, or when continueSettling() returns false, the branch ends
                // here. r(tracker.b) is applied only when h is 2, and tracker.a(tracker.b) runs only
                // when it returns true.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sheetBehavior.h == 2) {
                        sheetBehavior.r(tracker.b)
                    }
                    return
                }
                tracker.a(tracker.b)
            }

            2 -> {
                val delegate = target as M1.e_2
                delegate.t(true)
            }

            3 -> {
                val delegate = target as M1.l_2
                // Popup visibility is read once, passed to t and then stored in m, so both see the
                // same value.
                val isShowingDropDown = delegate.h.isPopupShowing
                delegate.t(isShowingDropDown)
                delegate.m = isShowingDropDown
            }

            4 -> {
                // A null target is skipped, so a missing job is not an error.
                if (target != null) {
                    val job = target as Job
                    job.cancel()
                }
            }

            5 -> {
                val cameraControl = target as Camera2CameraControl
                Camera2CameraControl.d(cameraControl)
            }

            // The listener callbacks take no arguments; this branch only runs them on whatever
            // thread executes the runnable.
            6 -> {
                val listener = target as CameraStateRegistry.OnOpenAvailableListener
                listener.onOpenAvailable()
            }

            7 -> {
                val listener = target as CameraStateRegistry.OnConfigureAvailableListener
                listener.onConfigureAvailable()
            }

            8 -> {
                val surface = target as Q1.a_2
                DeferrableSurfaces.b(surface)
            }

            9 -> {
                val future = target as v.i
                Futures.g(future)
            }

            10 -> {
                val processor = target as DualSurfaceProcessor
                DualSurfaceProcessor.d(processor)
            }

            11 -> {
                val node = target as DualSurfaceProcessorNode
                DualSurfaceProcessorNode.a(node)
            }

            12 -> {
                val provider = target as LifecycleCameraProviderImpl
                LifecycleCameraProviderImpl.a(provider)
            }

            13 -> {
                val owner = target as ProcessLifecycleOwner
                val count = owner.c
                val registry = owner.g
                // ON_PAUSE is dispatched, and d set, only when c is zero. ON_STOP follows only
                // when b is zero and d is true. For example, c = 0 and b = 0 dispatch ON_PAUSE
                // then ON_STOP. With c = 1 and b = 0, ON_STOP is dispatched only if d was already
                // true.
                if (count == 0) {
                    owner.d = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.b == 0 && owner.d) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.e = true
                }
            }

            14 -> {
                val loader = target as c0.q
                // When h is null under lock d, the whole load is skipped.
                synchronized(loader.d) {
                    if (loader.h == null) {
                        return
                    }
                }
                try {
                    // Status 0 is the only code that continues. Any other code is thrown as a
                    // RuntimeException and ends in the failure path below.
                    val fontInfo = loader.c()
                    val resultStatusCode = fontInfo.f
                    if (resultStatusCode == 2) {
                        synchronized(loader.d) {
                        }
                    }
                    if (resultStatusCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultStatusCode + ")")
                    }
                    val metadataRepo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        // the font provider helper has to be present
                        loader.c!!
                        val context = loader.a_3
                        val fonts = arrayOf(fontInfo)
                        // Trace sections are nested. Each beginSection has its own endSection in a
                        // finally, so every section closes even when typeface or buffer creation
                        // throws.
                        Trace.beginSection(Q0.v_2.W("TypefaceCompat.createFromFontInfo"))
                        val typeface: Typeface? = try {
                            I.e_2.a.i(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val mappedByteBuffer: MappedByteBuffer? = a.b_2.w(loader.a_3, fontInfo.a)
                        // Both the typeface and the mapped font buffer are required. If either is
                        // missing, the load fails through the catch below.
                        if (mappedByteBuffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            Y0.i(typeface, android.support.v4.media.session.a_2.F(mappedByteBuffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // h is read again under the lock, so a null at this point drops the result.
                    // b() runs after both success and failure.
                    synchronized(loader.d) {
                        loader.h?.y(metadataRepo)
                    }
                    loader.b()
                } catch (throwable: Throwable) {
                    synchronized(loader.d) {
                        loader.h?.x(throwable)
                    }
                    loader.b()
                }
            }

            15 -> {
                val picker = target as com.google.android.material.timepicker.e_2
                picker.m()
            }

            16 -> {
                val result = target as MethodChannel.Result
                // Answers the Flutter method call as not implemented.
                result.notImplemented()
            }

            17 -> {
                val helper = target as d.i
                // The stored runnable runs at most once here. It is cleared only after it returns
                // normally, and an empty slot makes this branch a no-op.
                val runnable = helper.c
                if (runnable != null) {
                    runnable.run()
                    helper.c = null
                }
            }

            18 -> {
                val helper = target as d.n_2
                d.n_2.a(helper)
            }

            19 -> {
                val receiver = target as ConnectivityBroadcastReceiver
                ConnectivityBroadcastReceiver.a(receiver)
            }

            else -> {
                // Any opcode not listed above, negative ones included, reaches this branch and
                // needs a PlatformViewsController target.
                val controller = target as PlatformViewsController
                PlatformViewsController.b(controller)
            }
        }
    }
}
