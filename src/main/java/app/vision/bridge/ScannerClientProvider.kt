package app.vision.bridge

/**
 * The receiver that BarcodeClientFactory is bound to.
 */
class ScannerClientProvider
