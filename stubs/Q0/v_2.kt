// Stand-in for an obfuscated trace helper: W(name) keeps a section name within Trace's 127 characters.
package Q0

class v_2 {
    companion object {
        fun W(name: String): String = name.take(127)
    }
}
