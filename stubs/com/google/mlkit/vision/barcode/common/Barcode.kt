// Stand-in for ML Kit's Barcode (ML Kit needs Google Play services): the fields the bridge reads.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?, val displayValue: String?, val format: Int, val valueType: Int) {
    companion object {
        const val FORMAT_ALL_FORMATS = 0
    }
}
