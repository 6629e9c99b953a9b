/*
 * A playlist period holds its stream wrappers and a callback that is told when the period is
 * prepared. pendingPrepareCount starts at the number of wrappers, and trackGroups stays null until
 * it is assigned.
 */
package hls

import playback.Loader
import playback.LoaderCallback
import playback.TrackGroupList

class PlaylistPeriod(val callback: Callback, val wrappers: Array<StreamWrapper>) : Loader {
    var pendingPrepareCount = wrappers.size
    var trackGroups: TrackGroupList? = null

    interface Callback : LoaderCallback {
        fun onPrepared(period: PlaylistPeriod)
    }
}

/** A wrapper is prepared once its track groups are known. */
class StreamWrapper(private val groups: TrackGroupList?) {
    /**
     * Reading this before the groups exist throws NullPointerException; calling assertPrepared
     * first gives an IllegalStateException instead.
     */
    val trackGroups: TrackGroupList get() = groups!!

    fun assertPrepared() {
        check(groups != null) { "Stream wrapper is not prepared" }
    }
}
