package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

interface CameraCommand {
    fun getChildStart(view: View): Int
    fun getChildEnd(view: View): Int
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildAt(index: Int): View?
}

open class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /** Space that item decorations take around the child. */
    @JvmField
    val decorInsets = Rect()
}

/** Lays out the children of its host view group. */
open class LayoutManagerBase(private val host: ViewGroup) {
    val width: Int get() = host.width

    fun getPaddingLeft(): Int = host.paddingLeft

    fun getPaddingRight(): Int = host.paddingRight

    fun getChildAt(index: Int): View? = host.getChildAt(index)
}
