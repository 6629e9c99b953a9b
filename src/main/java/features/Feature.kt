/*
 * Functional interface for anything that reports which ConstraintType it belongs to.
 */
package features

import constraints.ConstraintType

fun interface Feature {
    fun constraintType(): ConstraintType
}
