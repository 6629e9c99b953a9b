/*
 * Holds a SavedStateHandle passed in at construction and nothing more.
 */
package state

import androidx.lifecycle.SavedStateHandle

class SavedStateHolder(val savedStateHandle: SavedStateHandle)
