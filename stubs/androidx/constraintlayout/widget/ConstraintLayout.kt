// Stand-in for androidx.constraintlayout's ConstraintLayout: a frame layout that a layout can inflate.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ConstraintLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
