/*
 * Converts one camera frame from YUV to a rotated PNG. It hands the PNG, the scan outputs and the
 * rotated dimensions to the analyzer's scanCallback. The frame is decoded through a RenderScript
 * YuvToRgbConverter into an ARGB bitmap, then rotated by the camera's sensor rotation and
 * compressed. The finally block then closes the image proxy and destroys the RenderScript objects
 * created for this call.
 */
package app.vision.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.Image
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageProxy
import colorspace.YuvToRgbConverter
import imagebuffer.YuvByteBuffer
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope

class YuvBitmapConverter(
    val image: Image,
    val analyzer: CameraScanner,
    val outputs: ArrayList<*>,
    val imageProxy: ImageProxy
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = Bitmap.createBitmap(
            image.width, image.height,
            Bitmap.Config.ARGB_8888
        )
        val applicationContext: Context = analyzer.context.applicationContext
        // A fresh converter and RenderScript context are created for every frame and released in
        // finally, so no conversion state carries over between calls.
        val converter = YuvToRgbConverter()
        try {
            val renderScript = RenderScript.create(applicationContext)
            converter.renderScript = renderScript
            converter.scriptYuvToRgb = ScriptIntrinsicYuvToRGB.create(
                renderScript,
                Element.U8_4(renderScript)
            )
            converter.bytes = ByteArray(0)
            synchronized(converter) {
                try {
                    // YuvByteBuffer receives the converter's previous yuvBits, and the resulting
                    // buffer is stored back on the converter.
                    val yuvBuffer = YuvByteBuffer(image, converter.yuvBits)
                    converter.yuvBits = yuvBuffer.buffer
                    // Allocations are created only when needCreateAllocations reports that the
                    // current ones do not fit this image and buffer.
                    if (converter.needCreateAllocations(image, yuvBuffer)) {
                        converter.createAllocations(image, yuvBuffer)
                    }
                    yuvBuffer.buffer.get(converter.bytes)
                    converter.inputAllocation!!.copyFrom(converter.bytes)
                    converter.scriptYuvToRgb!!.setInput(converter.inputAllocation)
                    converter.scriptYuvToRgb!!.forEach(converter.outputAllocation)
                    converter.outputAllocation!!.copyTo(bitmap)
                } catch (e: Exception) {
                    throw IllegalStateException(
                        "Failed to convert YUV to RGB",
                        e
                    )
                }
            }
            val camera = analyzer.camera
            val cameraInfo: CameraInfo? = camera?.cameraInfo
            // Without a bound camera, the rotation defaults to 90 degrees. For example, a 640x480
            // frame rotated by 90 becomes a 480x640 bitmap.
            val sensorRotationDegrees: Float =
                if (camera == null || cameraInfo == null) {
                    90f
                } else {
                    cameraInfo.getSensorRotationDegrees().toFloat()
                }
            val matrix = Matrix()
            matrix.postRotate(sensorRotationDegrees)
            // The width and height reported to the callback come from this rotated bitmap, not
            // from the source image.
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(), matrix, true
            )
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument of 100 has no effect.
            rotatedBitmap.compress(
                Bitmap.CompressFormat.PNG, 100,
                byteArrayOutputStream
            )
            analyzer.scanCallback.invoke(
                outputs,
                byteArrayOutputStream.toByteArray(),
                rotatedBitmap.width,
                rotatedBitmap.height
            )
            rotatedBitmap.recycle()
        } finally {
            // The proxy is closed only after the callback, or when a step fails. CameraX does not
            // deliver the next analysis frame until it is closed.
            imageProxy.close()
            // The null-checked destroys cover a failure that happens before these objects were
            // created, such as RenderScript.create throwing.
            converter.inputAllocation?.destroy()
            converter.outputAllocation?.destroy()
            converter.scriptYuvToRgb?.destroy()
            converter.renderScript?.destroy()
        }
    }
}
