/*
 * Holds only its integer capacity, fixed at construction.
 */
package store

class SizedStore(val capacity: Int)
