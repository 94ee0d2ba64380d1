// Stand-in for EmojiCompat's obfuscated MetadataRepo: i(typeface, metadata) makes the repo.
import android.graphics.Typeface
import java.nio.ByteBuffer

class Y0(val typeface: Typeface, val metadata: ByteBuffer) {
    companion object {
        fun i(typeface: Typeface, metadata: ByteBuffer): Y0 = Y0(typeface, metadata)
    }
}
