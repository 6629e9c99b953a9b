/*
 * Holds a SavedStateHandle and has no further logic.
 */
package summary

import androidx.lifecycle.SavedStateHandle

class SummarizerRepository(val savedStateHandle: SavedStateHandle)
