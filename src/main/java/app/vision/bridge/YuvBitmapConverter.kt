package app.vision.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageProxy
import colorspace.YuvToRgbConverter
import imagebuffer.YuvByteBuffer
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope

class YuvBitmapConverter(
    val image: Image,
    val analyzer: CameraScanner,
    val outputs: ArrayList<*>,
    val imageProxy: ImageProxy
) : suspend (CoroutineScope) -> Unit {

    /**
     * Each frame gets a new RenderScript context, script and allocations. All of them are
     * destroyed at the end of this call.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        val bitmap = Bitmap.createBitmap(
            image.width, image.height,
            Bitmap.Config.ARGB_8888
        )
        val applicationContext: Context = analyzer.context.applicationContext
        val converter = YuvToRgbConverter()
        try {
            val renderScript = RenderScript.create(applicationContext)
            converter.renderScript = renderScript
            converter.scriptYuvToRgb = ScriptIntrinsicYuvToRGB.create(
                renderScript,
                Element.U8_4(renderScript)
            )
            converter.bytes = ByteArray(0)
            val image1 = image
            // The lock on converter keeps yuvBits, bytes and the allocations consistent while one
            // frame fills them.
            synchronized(converter) {
                try {
                    val yuvBuffer = YuvByteBuffer(image1, converter.yuvBits as ByteBuffer?)
                    converter.yuvBits = yuvBuffer.buffer as ByteBuffer?
                    if (converter.needCreateAllocations(image1, yuvBuffer)) {
                        converter.createAllocations(image1, yuvBuffer)
                    }
                    (yuvBuffer.buffer as ByteBuffer).get(converter.bytes as ByteArray)
                    val inputAllocation = converter.inputAllocation as Allocation?
                    inputAllocation!!.copyFrom(converter.bytes as ByteArray)
                    (converter.scriptYuvToRgb as ScriptIntrinsicYuvToRGB).setInput(converter.inputAllocation as Allocation?)
                    (converter.scriptYuvToRgb as ScriptIntrinsicYuvToRGB).forEach(converter.outputAllocation as Allocation?)
                    val outputAllocation = converter.outputAllocation as Allocation?
                    outputAllocation!!.copyTo(bitmap)
                } catch (iaE: Exception) {
                    throw IllegalStateException(
                        "Failed to convert YUV to RGB",
                        iaE
                    )
                }
            }
            val camera = analyzer.camera
            val cameraInfo: CameraInfo? = camera?.cameraInfo
            // If there is no camera or no camera info, a rotation of 90 degrees is assumed.
            val fSensorRotationDegrees: Float =
                if (camera == null || cameraInfo == null) {
                    90f
                } else {
                    cameraInfo.getSensorRotationDegrees().toFloat()
                }
            val matrix = Matrix()
            matrix.postRotate(fSensorRotationDegrees)
            // Rotating by 90 or 270 swaps the dimensions, e.g. 640x480 becomes 480x640. That is why
            // width and height are read from the rotated bitmap.
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(), matrix, true
            )
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, and Android ignores the quality argument for lossless formats.
            rotatedBitmap.compress(
                Bitmap.CompressFormat.PNG, 100,
                byteArrayOutputStream
            )
            val byteArray1 = byteArrayOutputStream.toByteArray()
            val width1 = rotatedBitmap.width
            val height1 = rotatedBitmap.height
            val x = analyzer.scanCallback
            x.invoke(outputs, byteArray1, width1, height1)
            rotatedBitmap.recycle()
        } finally {
            // The proxy is closed only after the callback, or when a step fails. CameraX does not
            // deliver the next analysis frame until it is closed.
            imageProxy.close()
            val inputAllocation = converter.inputAllocation as Allocation?
            inputAllocation?.destroy()
            val outputAllocation = converter.outputAllocation as Allocation?
            outputAllocation?.destroy()
            (converter.scriptYuvToRgb as ScriptIntrinsicYuvToRGB?)?.destroy()
            (converter.renderScript as RenderScript?)?.destroy()
        }
    }
}
