/*
 * Holds only the integer kind passed at construction and no other state.
 */
package functions

class IndexedOperation(val kind: Int)
