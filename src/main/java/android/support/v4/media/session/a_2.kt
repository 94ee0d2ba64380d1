package android.support.v4.media.session

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import filepicker.FileInfo
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import model.WorkSpec

/**
 * The functions share no state; only d and D write files, into the cache directory.
 */
object a_2 {

    /**
     * The key under which a work spec is tracked.
     */
    fun n(spec: WorkSpec): String = spec.id

    /**
     * The image scaled down to [maxWidth], as the uri of a new file in the cache; the uri itself
     * when the image is no wider or cannot be read.
     */
    fun d(uri: Uri?, maxWidth: Int, context: Context): Uri? {
        val bitmap = try {
            // A null uri returns null before any stream is opened.
            context.contentResolver.openInputStream(uri ?: return null)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            // An unreadable stream is treated like one that does not decode.
            null
        }
        // No file is written when the image cannot be decoded or is already at most [maxWidth]
        // wide.
        if (bitmap == null || bitmap.width <= maxWidth) {
            return uri
        }
        // Height keeps the aspect ratio with integer division: a 40x20 image at maxWidth 10
        // becomes 10x5.
        val scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.height * maxWidth / bitmap.width, true)
        // Each call makes a new, uniquely named file, so earlier results are never overwritten.
        val file = File.createTempFile("scaled_", ".png", context.cacheDir)
        file.outputStream().use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * The picked file, copied into the cache directory when [cache] is on; null when it cannot be read.
     */
    fun D(context: Context, uri: Uri?, cache: Boolean): FileInfo? {
        // Without a name there is no file; null returns before any bytes are read.
        val name = s(context, uri ?: return null) ?: return null
        val bytes = try {
            // The whole file is read into memory, and its byte count becomes the reported size.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        } catch (e: IOException) {
            return null
        }
        // With caching on, a cached file of the same display name is overwritten. With it off, the
        // path is the uri's own path.
        val path = if (cache) File(context.cacheDir, name).apply { writeBytes(bytes) }.path else uri.path
        return FileInfo(path, name, uri, bytes.size.toLong())
    }

    /**
     * The uri's display name, or its last path segment when no provider names it.
     */
    fun s(context: Context, uri: Uri): String? {
        val cursor = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        // Only the first row is read. A null or empty cursor falls back to the last path segment.
        val name = cursor?.use { if (it.moveToFirst()) it.getString(0) else null }
        return name ?: uri.lastPathSegment
    }

    /**
     * The path of a storage volume, read through reflection.
     */
    fun q(volumeClass: Class<*>, volume: Any?): String? = volumeClass.getMethod("getPath").invoke(volume) as String?

    /**
     * The emoji metadata of a font file: the "Emji" entry of its OpenType "meta" table.
     */
    fun F(buffer: ByteBuffer): ByteBuffer {
        // numTables is the unsigned 16-bit count at offset 4 of the font header.
        val numTables = buffer.getShort(4).toInt() and 0xffff
        for (i in 0 until numTables) {
            // Table records follow the 12-byte header at 16 bytes each. The table's offset is
            // their third field, at +8.
            val record = 12 + i * 16
            if (buffer.getInt(record) != tag("meta")) {
                continue
            }
            val meta = buffer.getInt(record + 8)
            // The meta table's data-map count is at offset 12. The maps follow at 16, 12 bytes
            // each: tag, offset from the table start, length.
            val dataMaps = buffer.getInt(meta + 12)
            for (j in 0 until dataMaps) {
                val map = meta + 16 + j * 12
                if (buffer.getInt(map) == tag("Emji")) {
                    // A duplicate leaves the caller's position and limit untouched. The slice
                    // starts at zero and spans only the entry.
                    val data = buffer.duplicate()
                    data.position(meta + buffer.getInt(map + 4))
                    data.limit(data.position() + buffer.getInt(map + 8))
                    return data.slice()
                }
            }
        }
        // Reached when there is no meta table or it has no Emji map.
        throw IOException("Cannot read metadata.")
    }

    /**
     * The first character lands in the highest byte, matching what getInt reads under the buffer's
     * default big-endian order.
     */
    private fun tag(name: String): Int = name.fold(0) { value, char -> (value shl 8) or char.code }
}
