/*
 * Checks each bridge entry point under Robolectric. It covers the client factory, event conversion
 * by DispatchFunction kind, throttle release by a posted DispatchRunnable, resolution choice on
 * display change, the frame path through YuvBitmapConverter, and FunctionObserver's forwarding and
 * equality. JUnit builds a fresh instance per test, so the shared events list starts empty each
 * time.
 */
package app.vision.bridge

import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.ZoomState
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.common.Barcode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class ScannerBridgeTest {
    private val events = ArrayList<Any?>()
    private val callback: EventCallback = { events.add(it) }

    /**
     * Only the receiver differs between tests; the other arguments match those ScannerExample
     * uses.
     */
    private fun factory(receiver: Any) = BarcodeClientFactory(
        1, receiver, ScannerClientProvider::class.java, "getClient",
        "getClient(Lcom/google/mlkit/vision/barcode/BarcodeScannerOptions;)Lcom/google/mlkit/vision/barcode/BarcodeScanner;", 0
    )

    @Test
    fun clientFactoryUsesGivenOrDefaultOptionsAndNeedsProvider() {
        val options = BarcodeScannerOptions(256)
        // Given options come back as the same instance, and null falls back to all formats. A
        // receiver of another class makes the call throw.
        assertSame(options, factory(ScannerClientProvider()).invoke(options).options)
        assertEquals(Barcode.FORMAT_ALL_FORMATS, factory(ScannerClientProvider()).invoke(null).options.formats)
        assertThrows(ClassCastException::class.java) { factory(Any()).invoke(null) }
    }

    @Test
    fun barcodesReachCallbackAsMapsInOrderAndEmptyAsNull() {
        // Kind 0 turns each barcode into a map keyed rawValue, displayValue, format and type (from
        // valueType), in list order. An empty list is delivered as null.
        DispatchFunction(callback, 0).invoke(listOf(Barcode("a", "A", 256, 7), Barcode("b", "B", 1, 8)))
        DispatchFunction(callback, 0).invoke(emptyList<Barcode>())
        assertEquals(
            listOf(
                listOf(
                    mapOf("rawValue" to "a", "displayValue" to "A", "format" to 256, "type" to 7),
                    mapOf("rawValue" to "b", "displayValue" to "B", "format" to 1, "type" to 8)
                ),
                null
            ),
            events
        )
    }

    @Test
    fun torchAndZoomStatesReachCallback() {
        // Kind 1 passes the value through. Kind 2 sends the linear zoom widened to Double, since
        // 0.5f would not equal the expected 0.5.
        DispatchFunction(callback, 1).invoke(1)
        DispatchFunction(callback, 2).invoke(ZoomState(0.5f))
        assertEquals(listOf<Any?>(1, 0.5), events)
    }

    @Test
    fun postedRunnableLiftsThrottle() {
        val scanner = CameraScanner(RuntimeEnvironment.getApplication()) { _, _, _, _ -> }
        scanner.scanThrottled = true
        // Posting to the main looper is asynchronous under Robolectric, so idle() must run before
        // the flag is checked.
        Handler(Looper.getMainLooper()).post(DispatchRunnable(scanner, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(scanner.scanThrottled)
    }

    @Test
    fun displayChangeAppliesSelectorOrRotatedResolution() {
        val scanner = CameraScanner(RuntimeEnvironment.getApplication()) { _, _, _, _ -> }
        val size = Size(640, 480)
        val selectorBuilder = ImageAnalysis.Builder()
        // With the first argument true, the size becomes the bound of a resolution selector; with
        // false, it is set as the target resolution.
        DisplayResolutionListener(true, size, selectorBuilder, scanner).onDisplayChanged(0)
        assertEquals(size, selectorBuilder.resolutionSelector!!.resolutionStrategy!!.boundSize)

        val builder = ImageAnalysis.Builder()
        val listener = DisplayResolutionListener(false, size, builder, scanner)
        listener.onDisplayChanged(0)
        assertEquals(size, builder.targetResolution)
        // At ROTATION_90 width and height swap, so 640x480 becomes 480x640, and still no selector
        // is set.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        listener.onDisplayChanged(0)
        assertEquals(Size(480, 640), builder.targetResolution)
        assertNull(builder.resolutionSelector)
    }

    @Test
    fun frameReachesCallbackRotatedBySensorThenProxyClosesEvenOnFailure() {
        val seen = ArrayList<List<Any>>()
        // The proxy is reassigned per case; the callback reads the current one to prove it is
        // still open while the callback runs.
        var proxy = ImageProxy()
        val scanner = CameraScanner(RuntimeEnvironment.getApplication()) { outputs, png, width, height ->
            assertFalse(proxy.isClosed)
            seen.add(listOf(outputs, png.take(4), width, height))
        }
        val outputs = arrayListOf("out")
        // No camera is bound yet, and this frame reaches the callback as 4x8. With sensor rotation
        // 0 below, it stays 8x4.
        runBlocking { YuvBitmapConverter(Frame(8, 4), scanner, outputs, proxy).invoke(this) }
        assertTrue(proxy.isClosed)
        scanner.camera = Camera(CameraInfo(0))
        proxy = ImageProxy()
        runBlocking { YuvBitmapConverter(Frame(8, 4), scanner, outputs, proxy).invoke(this) }
        // These are the first four bytes of the PNG signature, showing that the callback receives
        // PNG-encoded data.
        val pngMagic = listOf<Byte>(-119, 80, 78, 71)
        assertEquals(listOf(listOf(outputs, pngMagic, 4, 8), listOf(outputs, pngMagic, 8, 4)), seen)

        proxy = ImageProxy()
        val failing = CameraScanner(RuntimeEnvironment.getApplication()) { _, _, _, _ -> error("callback failed") }
        // The callback's error escapes runBlocking, yet the proxy is still closed.
        assertThrows(IllegalStateException::class.java) {
            runBlocking { YuvBitmapConverter(Frame(8, 4), failing, outputs, proxy).invoke(this) }
        }
        assertTrue(proxy.isClosed)
    }

    @Test
    fun observerHandsValueOnAndMatchesByFunction() {
        val function: (Any?) -> Any? = { events.add(it) }
        // onChanged hands the value to the wrapped function; equality and hash follow that
        // function instance.
        FunctionObserver(function).onChanged("v")
        assertEquals(listOf("v"), events)
        assertEquals(FunctionObserver(function), FunctionObserver(function))
        assertEquals(FunctionObserver(function).hashCode(), FunctionObserver(function).hashCode())
        assertNotEquals(FunctionObserver(function), FunctionObserver { it })
    }
}
