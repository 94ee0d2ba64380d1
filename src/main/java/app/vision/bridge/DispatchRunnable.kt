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

    /**
     * Each opcode expects a specific type of target. A mismatched pair fails with a cast exception
     * only when run() executes, not when the object is constructed.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val x = target as CameraScanner
                x.scanThrottled = false
            }

            1 -> {
                val x = target as K1.d_2
                // c is cleared first, so it is false on every exit path of this branch.
                x.c = false
                val sheetDelegate = x.e
                val sheetDelegateSheetBehavior = sheetDelegate as SideSheetBehavior<*>
                val dragHelper = sheetDelegateSheetBehavior.i
                // With no drag helper, or when continueSettling() returns false, the branch ends
                // here. r(x.b) is applied only when h is 2, and x.a(x.b) runs only when it returns true.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sheetDelegateSheetBehavior.h == 2) {
                        sheetDelegateSheetBehavior.r(x.b)
                    }
                    return
                }
                x.a(x.b)
            }

            2 -> {
                val x = target as M1.e_2
                x.t(true)
            }

            3 -> {
                val delegate = target as M1.l_2
                // The popup state is read once, so t() and m always receive the same value.
                val isShowingDropDown = delegate.h.isPopupShowing
                delegate.t(isShowingDropDown)
                delegate.m = isShowingDropDown
                return
            }

            4 -> {
                // Only this branch tolerates a null target. Every other branch's cast throws on
                // null.
                if (target != null) {
                    val x = target as Job
                    x.cancel()
                }
            }

            5 -> {
                val x = target as Camera2CameraControl
                Camera2CameraControl.d(x)
            }

            6 -> {
                val x = target as CameraStateRegistry.OnOpenAvailableListener
                x.onOpenAvailable()
            }

            7 -> {
                val x = target as CameraStateRegistry.OnConfigureAvailableListener
                x.onConfigureAvailable()
            }

            8 -> {
                val x = target as Q1.a_2
                DeferrableSurfaces.b(x)
            }

            9 -> {
                val x = target as v.i
                Futures.g(x)
            }

            10 -> {
                val x = target as DualSurfaceProcessor
                DualSurfaceProcessor.d(x)
            }

            11 -> {
                val x = target as DualSurfaceProcessorNode
                DualSurfaceProcessorNode.a(x)
            }

            12 -> {
                val x = target as LifecycleCameraProviderImpl
                LifecycleCameraProviderImpl.a(x)
            }

            13 -> {
                val owner = target as ProcessLifecycleOwner
                val count = owner.c
                val registry = owner.g
                // The counts are read when this runs, not when it was posted, so a count that rose
                // again in between suppresses the events. ON_STOP also needs d, which this branch
                // sets when it dispatches ON_PAUSE.
                if (count == 0) {
                    owner.d = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.b == 0 && owner.d) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.e = true
                }
                return
            }

            14 -> {
                val x = target as c0.q
                // The lock is held only to test h. If h is already null, nothing would receive the
                // result, so no loading is done.
                synchronized(x.d) {
                    if (x.h == null) {
                        return
                    }
                }
                try {
                    val fontInfo = x.c()
                    val resultStatusCode = fontInfo.f
                    if (resultStatusCode == 2) {
                        val lock2 = x.d
                        synchronized(lock2) {
                        }
                    }
                    // Any non-zero status, including 2, is thrown here and handled by the catch
                    // below.
                    if (resultStatusCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultStatusCode + ")")
                    }
                    val metadataRepo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        // the font provider helper has to be present
                        x.c!!
                        val context = x.a_3
                        val fonts = arrayOf(fontInfo)
                        Trace.beginSection(Q0.v_2.W("TypefaceCompat.createFromFontInfo"))
                        val typeface: Typeface? = try {
                            I.e_2.a.i(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val mappedByteBuffer: MappedByteBuffer? = a.b_2.w(x.a_3, fontInfo.a)
                        // The typeface and the mapped buffer are both required; if either is null,
                        // it is reported as a failure.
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
                        // Closes the outer trace section on both success and failure.
                        Trace.endSection()
                    }
                    val lock = x.d
                    synchronized(lock) {
                        // h is read again under the lock because it may have been cleared while
                        // loading ran without the lock. A cleared h drops the result.
                        x.h?.y(metadataRepo)
                    }
                    x.b()
                } catch (throwable: Throwable) {
                    synchronized(x.d) {
                        x.h?.x(throwable)
                    }
                    x.b()
                }
            }

            15 -> {
                val x = target as com.google.android.material.timepicker.e_2
                x.m()
            }

            16 -> {
                val x = target as MethodChannel.Result
                x.notImplemented()
            }

            17 -> {
                val x = target as d.i
                val runnable = x.c
                if (runnable != null) {
                    runnable.run()
                    // c is cleared only after run returns, so later runs do nothing. If run
                    // throws, c stays set.
                    x.c = null
                }
            }

            18 -> {
                val x = target as d.n_2
                d.n_2.a(x)
            }

            19 -> {
                val x = target as ConnectivityBroadcastReceiver
                ConnectivityBroadcastReceiver.a(x)
            }

            else -> {
                // Any opcode not matched above, including negative values, ends up here.
                val x = target as PlatformViewsController
                PlatformViewsController.b(x)
            }
        }
    }
}
