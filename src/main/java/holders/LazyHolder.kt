/*
 * Keeps a factory lambda for a nullable value and does not invoke it itself.
 */
package holders

class LazyHolder(val factory: () -> Any?)
