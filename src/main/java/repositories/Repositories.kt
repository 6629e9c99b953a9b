/*
 * Five classes, each holding a SavedStateHandle. The UseCaseManager here is a different class from
 * camera.UseCaseManager, despite sharing its name.
 */
package repositories

import androidx.lifecycle.SavedStateHandle

class AutoDataItemClassRepository(val savedStateHandle: SavedStateHandle)

class AutoDataItemRepository(val savedStateHandle: SavedStateHandle)

class EnclosureDataItemClassRepository(val savedStateHandle: SavedStateHandle)

class EnclosureDataItemRepository(val savedStateHandle: SavedStateHandle)

class UseCaseManager(val savedStateHandle: SavedStateHandle)
