/*
 * Open checked exception carrying a message and an optional cause that defaults to null.
 */
package kdf

open class KdfException(message: String, cause: Throwable? = null) : Exception(message, cause)
