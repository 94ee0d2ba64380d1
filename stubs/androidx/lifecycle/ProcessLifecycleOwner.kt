// Stand-in for ProcessLifecycleOwner (served only as an Android archive): b and c count started and
// resumed activities, d and e say pause and stop were sent, g is its real LifecycleRegistry.
package androidx.lifecycle

class ProcessLifecycleOwner : LifecycleOwner {
    @JvmField
    var b = 0

    @JvmField
    var c = 0

    @JvmField
    var d = true

    @JvmField
    var e = true

    @JvmField
    val g = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = g
}
