package routes

class RouteTemplate(val pattern: String, val arguments: List<Argument>) {
    data class Argument(val name: String)
}

object RouteFormatter {
    /** pattern?k1=v1&k2=v2 in the map's order, not URL-encoded; no arguments leave the pattern as is. */
    fun format(pattern: String, args: Map<String, String>): String =
        if (args.isEmpty()) pattern else pattern + "?" + args.entries.joinToString("&") { "${it.key}=${it.value}" }
}
