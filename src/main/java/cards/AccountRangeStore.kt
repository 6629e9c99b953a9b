/*
 * Holds only the integer kind it is constructed with and no other state.
 */
package cards

class AccountRangeStore(val kind: Int)
