package rtsp

import app.holder.MultiTypeHolder
import camera.MultimapBuilder
import collect.ListBuilder

/** The headers a request holder has collected: each name with its values, in insertion order. */
class HeaderSet(holder: MultiTypeHolder) {
    val headers: Map<String, List<String>> = ((holder.target as MultimapBuilder).entries ?: emptyMap<String, Any?>())
        .mapValues { (_, values) -> (values as ListBuilder).items.map { it as String } }

    companion object {
        private val NAMES = listOf(
            "Accept", "Accept-Encoding", "Accept-Language", "Allow", "Authorization", "Bandwidth",
            "Blocksize", "Cache-Control", "Conference", "Connection", "Content-Base", "Content-Encoding",
            "Content-Language", "Content-Length", "Content-Location", "Content-Type", "CSeq", "Date",
            "Expires", "From", "If-Modified-Since", "Last-Modified", "Location", "Proxy-Authenticate",
            "Proxy-Require", "Public", "Range", "Referer", "Require", "Retry-After", "RTP-Info", "Scale",
            "Server", "Session", "Speed", "Timestamp", "Transport", "Unsupported", "User-Agent", "Vary",
            "Via", "WWW-Authenticate"
        )

        /** The RTSP 1.0 spelling of a known header name, matched case-insensitively; others unchanged. */
        fun canonicalName(name: String): String = NAMES.firstOrNull { it.equals(name, ignoreCase = true) } ?: name
    }
}
