/*
 * Re-exports checks.Checks in this package through a type alias.
 */
package preconditions

typealias Checks = checks.Checks
