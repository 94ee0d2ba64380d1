package app.vision.bridge

/**
 * Receives the events that the scanner sends to its host.
 */
typealias EventCallback = (Any?) -> Unit
