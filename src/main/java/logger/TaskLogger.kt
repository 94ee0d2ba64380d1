/*
 * One shared logger that writes info messages to the Android log under the given tag.
 */
package logger

import android.util.Log

class TaskLogger private constructor() {

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    companion object {
        private val instance = TaskLogger()

        fun getInstance(): TaskLogger = instance
    }
}
