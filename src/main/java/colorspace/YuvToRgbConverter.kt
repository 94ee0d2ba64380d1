/*
 * Keeps the RenderScript objects and the reused buffers for turning NV21 frames into RGBA.
 * needCreateAllocations compares the current allocations with the next frame, and
 * createAllocations rebuilds them when it returns true.
 */
package colorspace

import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import imagebuffer.YuvByteBuffer
import java.nio.ByteBuffer

/**
 * The RenderScript state that turns one NV21 frame into RGBA.
 */
class YuvToRgbConverter {
    var renderScript: RenderScript? = null
    var scriptYuvToRgb: ScriptIntrinsicYuvToRGB? = null
    var bytes: ByteArray = ByteArray(0)
    var yuvBits: ByteBuffer? = null
    var inputAllocation: Allocation? = null
    var outputAllocation: Allocation? = null

    fun needCreateAllocations(image: Image, yuvBuffer: YuvByteBuffer): Boolean {
        val input = inputAllocation ?: return true
        val output = outputAllocation ?: return true
        // Rebuilds when the input length differs from the NV21 limit or the output differs from
        // the image size; a 640x480 frame needs an input of 307200 + 2 * 320 * 240 = 460800 bytes.
        return input.type.x != yuvBuffer.buffer.limit() || output.type.x != image.width || output.type.y != image.height
    }

    fun createAllocations(image: Image, yuvBuffer: YuvByteBuffer) {
        // renderScript must be set before this call, or the !! throws.
        val rs = renderScript!!
        val yuvSize = yuvBuffer.buffer.limit()
        inputAllocation = Allocation.createTyped(rs, Type.Builder(rs, Element.U8(rs)).setX(yuvSize).create(), Allocation.USAGE_SCRIPT)
        val rgbaType = Type.Builder(rs, Element.RGBA_8888(rs)).setX(image.width).setY(image.height).create()
        outputAllocation = Allocation.createTyped(rs, rgbaType, Allocation.USAGE_SCRIPT)
        bytes = ByteArray(yuvSize)
    }
}
