// Stand-in for an obfuscated TypefaceCompat utility: w(context, uri) maps a font file, null when it
// cannot be read.
package a

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

class b_2 {
    companion object {
        fun w(context: Context, uri: Uri): MappedByteBuffer? = try {
            FileInputStream(uri.path).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        } catch (e: IOException) {
            null
        }
    }
}
