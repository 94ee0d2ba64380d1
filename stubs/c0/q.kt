// Stand-in for EmojiCompat's obfuscated font-request loader: a_3 its context, c the font provider,
// h the loader callback, d the lock; c() fetches the font, b() cleans up.
package c0

import Y0
import android.content.Context
import android.net.Uri

class FontInfo(@JvmField val a: Uri, @JvmField val f: Int)

class FontProvider(private val font: FontInfo) {
    fun fetch(): FontInfo = font
}

interface LoaderCallback {
    fun y(repo: Y0)

    fun x(throwable: Throwable)
}

class q(@JvmField val a_3: Context, @JvmField var c: FontProvider?, @JvmField var h: LoaderCallback?) {
    @JvmField
    val d = Any()

    fun c(): FontInfo = c!!.fetch()

    fun b() {
        synchronized(d) {
            h = null
            c = null
        }
    }
}
