// Stand-in for Flutter's MethodChannel (the Flutter host is not served): the Result it hands in.
package io.flutter.plugin.common

class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
