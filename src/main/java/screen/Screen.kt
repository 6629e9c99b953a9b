/*
 * A singleton close request and a callbacks holder with the action to run on close.
 */
package screen

class CloseRequested private constructor() {
    companion object {
        val instance = CloseRequested()
    }
}

class ScreenCallbacks(val onClose: () -> Unit)
