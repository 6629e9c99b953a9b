/*
 * Initial sheet state: enabled flag, label, processing flag and an untyped screen state.
 */
package sheet

data class InitialState(val enabled: Boolean, val label: String, val processing: Boolean, val screenState: Any?)
