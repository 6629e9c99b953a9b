/*
 * Pairs a FrameLayout root view with a CircularProgressIndicator view.
 */
package bindings

import android.widget.FrameLayout
import com.google.android.material.progressindicator.CircularProgressIndicator

class ProgressBinding(val root: FrameLayout, val progressIndicator: CircularProgressIndicator)
