/*
 * Holds the picker options and the pending channel result, and answers that result at most once:
 * each reply clears it, so later replies go nowhere.
 */
package filepicker

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel

class FileInfo(val path: String?, val name: String, val uri: Uri, val size: Long) {
    fun toMap(): Map<String, Any?> = mapOf("path" to path, "name" to name, "uri" to uri.toString(), "size" to size)
}

/**
 * Answers the pending picker call with the files picked, or with an error.
 */
class FilePickerDelegate(val context: Context, private var pendingResult: MethodChannel.Result?) {
    var type: String? = null
    var resizeEnabled = false
    var maxWidth = 0
    var cacheEnabled = true

    fun reply(result: Any?) {
        // A list is taken to hold FileInfo items and is sent as their maps; any other value, such
        // as a path string, is sent unchanged.
        val answer = if (result is List<*>) result.map { (it as FileInfo).toMap() } else result
        pendingResult?.success(answer)
        pendingResult = null
    }

    fun replyError(code: String, message: String?) {
        pendingResult?.error(code, message, null)
        pendingResult = null
    }
}
