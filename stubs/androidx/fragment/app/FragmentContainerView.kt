// Stand-in for androidx.fragment's FragmentContainerView: a frame layout that a layout can inflate.
package androidx.fragment.app

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class FragmentContainerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
