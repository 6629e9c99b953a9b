/*
 * Function object that returns the key it was built with on each call.
 */
package keys

class KeyProvider(val key: String, val index: Int) : () -> String {
    override fun invoke(): String = key
}
