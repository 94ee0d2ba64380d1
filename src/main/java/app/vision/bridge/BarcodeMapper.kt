package app.vision.bridge

import com.google.mlkit.vision.barcode.common.Barcode

/**
 * format and type are the barcode's integer constants, handed on unchanged.
 */
object BarcodeMapper {

    /**
     * The barcode's fields as the event callback hands them on.
     */
    fun map(barcode: Barcode): Map<String, Any?> = mapOf(
        "rawValue" to barcode.rawValue,
        "displayValue" to barcode.displayValue,
        "format" to barcode.format,
        "type" to barcode.valueType
    )
}
