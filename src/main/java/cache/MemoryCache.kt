/*
 * Holds an empty class with no fields or methods, so instances carry identity only.
 */
package cache

class MemoryCache
