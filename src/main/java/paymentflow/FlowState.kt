/*
 * Holds a selected option value, which may be null.
 */
package paymentflow

class FlowState(val selectedOption: Any?)
