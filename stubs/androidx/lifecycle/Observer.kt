// Stand-in for androidx.lifecycle.Observer (served only as an Android archive).
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}
