package fonts

import android.graphics.Typeface

/**
 * Holds the callback that a retrieved font is delivered to.
 */
class FontHolder {
    /**
     * While null, a retrieved font has nowhere to go and is dropped.
     */
    var callback: Callback? = null

    fun interface Callback {
        fun onFontRetrieved(typeface: Typeface)
    }
}
