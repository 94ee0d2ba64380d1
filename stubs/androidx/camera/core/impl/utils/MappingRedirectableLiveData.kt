// Stand-in for CameraX's MappingRedirectableLiveData (not served here): d(x, value) maps a value.
package androidx.camera.core.impl.utils

class MappingRedirectableLiveData(val mapping: (Any?) -> Any?) {
    companion object {
        fun d(x: MappingRedirectableLiveData, value: Any?): Any? = x.mapping(value)
    }
}
