/*
 * Immutable button state: enablement, visibility, label, processing flag and an integer of flags.
 */
package buttons

data class ButtonState(val enabled: Boolean, val visible: Boolean, val label: String, val processing: Boolean, val flags: Int)
