/*
 * Wraps a function as a LiveData Observer. Equality and hash follow the wrapped function, so
 * wrappers around equal functions count as one observer.
 */
package app.vision.bridge

import androidx.lifecycle.Observer

class FunctionObserver(val function: Function1<Any?, Any?>) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is FunctionObserver) {
            return function == other.function
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
