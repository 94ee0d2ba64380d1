/*
 * Concatenates its arguments; a null argument shows up as the text null.
 */
package work

object PathUtils {
    fun join(a: String?, b: String?, c: String?): String = "$a$b$c"

    fun combine(a: String?, b: String?): String = "$a$b"
}
