/*
 * Routes single-argument callbacks from camera, scanning and future code through one class. The
 * opcode fixed at construction picks a branch. Each branch casts target and argument to the types
 * it expects, so a mismatch fails with ClassCastException. Scanner branches forward results to an
 * EventCallback, and the rest call helpers or complete a future.
 */
package app.vision.bridge

import androidx.camera.core.CameraX
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.utils.MappingRedirectableLiveData
import androidx.camera.lifecycle.LifecycleCameraProvider
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.CompletableFuture

/**
 * One-argument function whose behaviour on [target] is selected by [opcode].
 */
class DispatchFunction(val target: Any?, val opcode: Int) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? {
        when (opcode) {
            0 -> {
                val barcodes = p0 as List<Barcode>
                val barcodeMaps = ArrayList<Any?>(barcodes.size)
                for (barcode in barcodes) {
                    barcodeMaps.add(BarcodeMapper.map(barcode))
                }
                val callback = target as EventCallback
                // An empty detection list is reported as null rather than as an empty list, so the
                // callback sees null for a frame without barcodes.
                if (barcodeMaps.isEmpty()) {
                    callback.invoke(null)
                } else {
                    callback.invoke(barcodeMaps)
                }
                return Unit
            }

            1 -> {
                val state = p0 as Int
                val callback = target as EventCallback
                callback.invoke(state)
                return Unit
            }

            2 -> {
                val zoomState = p0 as ZoomState
                // Linear zoom is widened to Double before the callback, e.g. 0.5f arrives as 0.5.
                val linearZoom = zoomState.getLinearZoom().toDouble()
                val callback = target as EventCallback
                callback.invoke(linearZoom)
                return Unit
            }

            3 -> {
                val collection = target as AbstractCollection<*>
                // Comparing by reference keeps a collection that contains itself from recursing
                // when it is rendered. Any other element, null included, goes through toString, so
                // null renders as "null".
                if (p0 === collection) {
                    return "(this Collection)"
                }
                return p0.toString()
            }

            4 -> {
                val liveData = target as MappingRedirectableLiveData
                return MappingRedirectableLiveData.d(liveData, p0)
            }

            5 -> {
                val provider = target as LifecycleCameraProviderImpl
                val param = p0 as Void?
                return LifecycleCameraProvider.Companion.a(provider, param)
            }

            6 -> {
                val cameraX = target as CameraX
                val param = p0 as Void?
                return LifecycleCameraProviderImpl.b(cameraX, param)
            }

            7 -> {
                val holder = target as B2.b_2
                return holder.invoke()
            }

            8 -> {
                val future = target as CompletableFuture<Any?>
                val cause = p0 as Throwable?
                if (cause == null) {
                    future.complete(Unit)
                } else {
                    future.completeExceptionally(cause)
                }
                return Unit
            }

            else -> {
                val handler = target as Function1<Throwable?, Any?>
                val cause = p0 as Throwable?
                return try {
                    handler.invoke(cause)
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }
}
