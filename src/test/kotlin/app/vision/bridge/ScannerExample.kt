/*
 * Drives each bridge entry point once as a host would and prints the results instead of asserting.
 * It runs a scanner with a printing callback, a default client, barcode, torch and zoom events,
 * the throttle release, and one frame conversion.
 */
package app.vision.bridge

import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageProxy
import androidx.camera.core.ZoomState
import com.google.mlkit.vision.barcode.common.Barcode
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the host's part for the scanner bridge and prints what each entry point gives.
 * Run with `mvn -q test -Dtest=ScannerExample`.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerExample {

    @Test
    fun run() {
        val scanner = CameraScanner(RuntimeEnvironment.getApplication()) { outputs, png, width, height ->
            println("scan callback: outputs=$outputs, png=${png.size} bytes, ${width}x$height")
        }
        // Null options give a client that scans all formats.
        val client = BarcodeClientFactory(
            1, ScannerClientProvider(), ScannerClientProvider::class.java, "getClient",
            "getClient(Lcom/google/mlkit/vision/barcode/BarcodeScannerOptions;)Lcom/google/mlkit/vision/barcode/BarcodeScanner;", 0
        ).invoke(null)
        println("scanner client: formats=${client.options.formats}")

        val callback: EventCallback = { println("event: $it") }
        // Both barcodes arrive in one event as a list of maps.
        DispatchFunction(callback, 0).invoke(
            listOf(Barcode("4006381333931", "4006381333931", 32, 5), Barcode("https://example.org", "example.org", 256, 8))
        )
        DispatchFunction(callback, 1).invoke(1)
        DispatchFunction(callback, 2).invoke(ZoomState(0.25f))

        scanner.scanThrottled = true
        // idle() runs the posted runnable, so the next line prints false.
        Handler(Looper.getMainLooper()).post(DispatchRunnable(scanner, 0))
        shadowOf(Looper.getMainLooper()).idle()
        println("scanThrottled after the posted runnable: ${scanner.scanThrottled}")

        val proxy = ImageProxy()
        // With no camera bound, the callback prints 4x8 for this 8x4 frame, and the proxy is
        // closed afterwards.
        runBlocking { YuvBitmapConverter(Frame(8, 4), scanner, arrayListOf("frame 1"), proxy).invoke(this) }
        println("image proxy closed: ${proxy.isClosed}")
    }
}
