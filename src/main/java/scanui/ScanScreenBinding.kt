/*
 * View binding that holds only a root ConstraintLayout.
 */
package scanui

import androidx.constraintlayout.widget.ConstraintLayout

class ScanScreenBinding(val root: ConstraintLayout)
