// Stand-in for Material's side-sheet state settling tracker (obfuscated): c says a settling run is
// posted, e is the sheet behaviour, b the target state; a(state) posts the next run.
package K1

class d_2(@JvmField val e: Any?, @JvmField var b: Int) {
    @JvmField
    var c: Boolean = false

    fun a(state: Int) {
        b = state
        c = true
    }
}
