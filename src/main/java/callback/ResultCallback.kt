package callback

interface ResultCallback {
    fun onSuccess(o: Any?)
    fun onFailure(e: Throwable)
}
