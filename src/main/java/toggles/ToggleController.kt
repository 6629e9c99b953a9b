/*
 * Keeps the observed value that holds a toggle's checked state.
 */
package toggles

import runtime.ObservedValue

class ToggleController(val checkedState: ObservedValue)
