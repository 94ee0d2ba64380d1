/*
 * A function reference that returns a barcode scanner client: null options give the default
 * client, otherwise a client built from the given options.
 */
package app.vision.bridge

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import kotlin.jvm.internal.FunctionReferenceImpl

class BarcodeClientFactory(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): BarcodeScanner {
        // A non-null argument of any other type fails this cast with ClassCastException.
        val options = p1 as BarcodeScannerOptions?
        receiver as ScannerClientProvider
        if (options == null) {
            return BarcodeScanning.getClient()
        }
        return BarcodeScanning.getClient(options)
    }
}
