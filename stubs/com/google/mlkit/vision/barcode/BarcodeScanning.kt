// Stand-in for ML Kit's BarcodeScanning (ML Kit needs Google Play services): makes scanner clients.
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    fun getClient(): BarcodeScanner = BarcodeScanner(BarcodeScannerOptions())

    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}
