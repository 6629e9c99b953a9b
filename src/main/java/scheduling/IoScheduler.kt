package scheduling

class IoScheduler private constructor() {
    companion object {
        /** The one scheduler for I/O work. */
        val instance = IoScheduler()
    }
}
