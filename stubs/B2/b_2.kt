// Stand-in for an obfuscated value holder: invoke() gives its value.
package B2

class b_2(private val value: Any?) {
    fun invoke(): Any? = value
}
