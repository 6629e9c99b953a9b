/*
 * Callback contract that receives either a result, which may be null, or a failure throwable.
 */
package callback

interface ResultCallback {
    fun onSuccess(result: Any?)
    fun onFailure(e: Throwable)
}
