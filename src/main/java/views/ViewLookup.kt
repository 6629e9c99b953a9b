package views

import android.view.View
import android.view.ViewGroup

object ViewLookup {
    /** The first view with the id below root's direct children; root itself is not checked. */
    fun findChild(id: Int, root: View): View? {
        if (root !is ViewGroup) return null
        for (i in 0 until root.childCount) {
            root.getChildAt(i).findViewById<View>(id)?.let { return it }
        }
        return null
    }
}
