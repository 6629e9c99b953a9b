/*
 * A scroll position whose offset is read on demand through an IntValueHolder.
 */
package scroll

import runtime.IntValueHolder

class ScrollPosition(val offset: IntValueHolder)
