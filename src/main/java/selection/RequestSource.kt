/*
 * Sealed request sources: a plain id with a value, one that adds extra details, and a details-only
 * reference. Also declares two selection states.
 */
package selection

import model.ExtraDetails

sealed interface RequestSource

class PlainSource(val id: String, val value: Any?) : RequestSource

class DetailedSource(val id: String, val value: Any?, val details: ExtraDetails?) : RequestSource

class ReferenceSource(val id: String, val details: ExtraDetails?) : RequestSource

interface SelectionState

class SavedSelection : SelectionState

class NewSelection : SelectionState
