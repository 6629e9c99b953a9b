/*
 * Holds one reference to an encoder of any type, possibly null.
 */
package wrapping

class EncoderRef(val encoder: Any?)
