/*
 * Open IllegalArgumentException subclass that keeps both a message and a cause.
 */
package app.serial

open class SerializationException(message: String?, cause: Throwable?) : IllegalArgumentException(message, cause)
