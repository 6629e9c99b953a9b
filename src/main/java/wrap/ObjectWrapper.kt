/*
 * Holds one non-null value of any type in a read-only field.
 */
package wrap

class ObjectWrapper(val value: Any)
