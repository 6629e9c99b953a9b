/*
 * Small holders: an immutable result, a replaceable activity reference and a finish-request flag.
 */
package host

import android.app.Activity

class ResultBox(val value: Any?)

class ActivityHost(var activity: Activity?)

class ActivityFinishFlag {
    var finishRequested = false
}
