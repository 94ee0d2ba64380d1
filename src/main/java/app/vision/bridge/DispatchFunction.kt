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

    /**
     * The opcode chooses how p0 and target are cast. The callback branches return Unit.
     */
    override fun invoke(p0: Any?): Any? {
        when (opcode) {
            0 -> {
                val barcodes = p0 as List<Barcode>
                val arrayList = ArrayList<Any?>(barcodes.size)
                for (element in barcodes) {
                    arrayList.add(BarcodeMapper.map(element))
                }
                val callback = target as EventCallback
                // An empty result is delivered as null rather than an empty list. A non-empty list
                // keeps the scanner's order.
                if (arrayList.isEmpty()) {
                    callback.invoke(null)
                } else {
                    callback.invoke(arrayList)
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
                // Float widened to Double before delivery, e.g. 0.5f becomes 0.5.
                val linearZoom = zoomState.getLinearZoom().toDouble()
                val callback = target as EventCallback
                callback.invoke(linearZoom)
                return Unit
            }

            3 -> {
                val x = target as AbstractCollection<*>
                val param = p0
                // This identity check stops a collection that contains itself from recursing while
                // it is rendered.
                if (param === x) {
                    return "(this Collection)"
                }
                // A null element renders as "null".
                return param.toString()
            }

            4 -> {
                val x = target as MappingRedirectableLiveData
                return MappingRedirectableLiveData.d(x, p0)
            }

            5 -> {
                val x = target as LifecycleCameraProviderImpl
                val param = p0 as Void?
                return LifecycleCameraProvider.Companion.a(x, param)
            }

            6 -> {
                val x = target as CameraX
                val param = p0 as Void?
                return LifecycleCameraProviderImpl.b(x, param)
            }

            7 -> {
                val x = target as B2.b_2
                return x.invoke()
            }

            8 -> {
                val x = target as CompletableFuture<*>
                val param = p0 as Throwable?
                if (param == null) {
                    (x as CompletableFuture<Any?>).complete(Unit)
                } else {
                    x.completeExceptionally(param)
                }
                return Unit
            }

            else -> {
                // Every opcode from 9 upward, and every negative opcode, lands here.
                val x = target as Function1<*, *>
                val param = p0 as Throwable?
                return try {
                    (x as Function1<Throwable?, Any?>).invoke(param)
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }
}
