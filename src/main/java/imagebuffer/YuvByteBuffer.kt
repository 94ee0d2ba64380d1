/*
 * Packs an Image's three planes into one direct NV21 buffer, reusing the caller's buffer when its
 * capacity is large enough.
 */
package imagebuffer

import android.media.Image
import java.nio.ByteBuffer

/**
 * The frame's three planes as one NV21 buffer: the Y plane, then V and U interleaved. [reuse] is
 * filled when it is large enough.
 */
class YuvByteBuffer(image: Image, reuse: ByteBuffer?) {
    val buffer: ByteBuffer

    init {
        val width = image.width
        val height = image.height
        val ySize = width * height
        val chromaWidth = (width + 1) / 2
        val chromaHeight = (height + 1) / 2
        // Chroma sizes round up, so a 5x3 frame needs 15 + 2 * 3 * 2 = 27 bytes.
        val size = ySize + 2 * chromaWidth * chromaHeight
        buffer = if (reuse != null && reuse.capacity() >= size) reuse else ByteBuffer.allocateDirect(size)
        buffer.clear()
        buffer.limit(size)
        val planes = image.planes
        copyPlane(planes[0], width, height, 0, 1)
        copyPlane(planes[2], chromaWidth, chromaHeight, ySize, 2)
        copyPlane(planes[1], chromaWidth, chromaHeight, ySize + 1, 2)
    }

    private fun copyPlane(plane: Image.Plane, width: Int, height: Int, offset: Int, step: Int) {
        val source = plane.buffer
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Reads through the plane's row and pixel strides and writes at absolute indexes,
                // so the buffer's position stays at zero after clear().
                val value = source.get(row * plane.rowStride + col * plane.pixelStride)
                buffer.put(offset + (row * width + col) * step, value)
            }
        }
    }
}
