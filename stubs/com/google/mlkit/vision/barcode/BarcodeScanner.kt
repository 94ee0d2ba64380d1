// Stand-in for ML Kit's BarcodeScanner (ML Kit needs Google Play services): a client with its options.
package com.google.mlkit.vision.barcode

class BarcodeScanner(val options: BarcodeScannerOptions)
