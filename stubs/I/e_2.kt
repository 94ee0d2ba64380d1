// Stand-in for an obfuscated TypefaceCompat implementation: i makes the typeface of a fetched font
// file, null when the file is missing.
package I

import android.content.Context
import android.graphics.Typeface
import c0.FontInfo
import java.io.File

class e_2 {
    fun i(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
        val file = fonts.firstOrNull()?.a?.path?.let(::File) ?: return null
        return if (file.exists()) Typeface.createFromFile(file) else null
    }

    companion object {
        @JvmField
        val a = e_2()
    }
}
