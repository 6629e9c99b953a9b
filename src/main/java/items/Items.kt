/*
 * List item wrappers, one for a saved selection and one for a new selection.
 */
package items

import selection.NewSelection
import selection.SavedSelection

data class SavedSelectionItem(val selection: SavedSelection)

data class NewSelectionItem(val selection: NewSelection)
