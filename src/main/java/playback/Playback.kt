/*
 * A loader marker and its callback, plus a fixed list of track groups read by index; an
 * out-of-range index throws.
 */
package playback

import media.TrackSet

interface Loader

interface LoaderCallback {
    fun onContinueLoadingRequested(loader: Loader)
}

class TrackGroupList(private vararg val groups: TrackSet?) {
    val length: Int get() = groups.size

    fun get(index: Int): TrackSet? = groups[index]
}
