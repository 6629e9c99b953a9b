/*
 * Wraps a mutable map with string keys whose values may be null.
 */
package maps

class MapHolder(val map: MutableMap<String, Any?>)
