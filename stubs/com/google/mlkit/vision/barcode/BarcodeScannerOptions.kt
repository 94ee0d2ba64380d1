// Stand-in for ML Kit's BarcodeScannerOptions (ML Kit needs Google Play services): the formats to scan.
package com.google.mlkit.vision.barcode

import com.google.mlkit.vision.barcode.common.Barcode

class BarcodeScannerOptions(val formats: Int = Barcode.FORMAT_ALL_FORMATS)
