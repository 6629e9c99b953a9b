package ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Work posted to a view; kind 2 shows the soft input for it. */
class ViewTask(private val view: View, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) {
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
        }
    }
}

class IndexedTask(val kind: Int)

class ElementController(val fieldState: Any?)
