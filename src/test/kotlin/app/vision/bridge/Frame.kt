/*
 * Supplies a camera-free YUV_420_888 Image whose planes hold counting bytes, so frame conversion
 * can be tested on known input; timestamp, transform and scaling mode are zero and close does
 * nothing.
 */
package app.vision.bridge

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

/**
 * A YUV_420_888 frame as the camera hands it to the analyzer: three planes of counting bytes.
 */
class Frame(private val width: Int, private val height: Int) : Image() {
    /**
     * The planes are in Y, U, V order. Frame(8, 4) gives 32, 8 and 8 bytes, and odd sizes round
     * down.
     */
    private val planes = arrayOf<Plane>(FramePlane(width, height), FramePlane(width / 2, height / 2), FramePlane(width / 2, height / 2))

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = planes
    override fun close() {}

    private class FramePlane(private val rowStride: Int, rows: Int) : Plane() {
        private val buffer = ByteBuffer.wrap(ByteArray(rowStride * rows) { it.toByte() })

        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = buffer
    }
}
