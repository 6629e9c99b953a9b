/*
 * Builds an element tree from XML pull events. Each start tag becomes an Element that is attached
 * to the innermost open element, or made the root when none is open, and is then pushed on a
 * stack. Each end tag pops that stack. parse returns null if the document has no start tag.
 */
package manifest

import org.xmlpull.v1.XmlPullParser

/** Parses a manifest document, loaded from uri, into its tree of elements. */
class ManifestHandler(val uri: String) {
    class Element(val name: String, val attributes: Map<String, String>) {
        val children = ArrayList<Element>()
        var text = ""
    }

    fun parse(parser: XmlPullParser): Any? {
        val open = ArrayDeque<Element>()
        var root: Element? = null
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> {
                    val attributes = (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) }
                    val element = Element(parser.name, attributes)
                    // The first start tag seen with nothing open becomes root; a later top-level
                    // element would replace it.
                    open.lastOrNull()?.children?.add(element) ?: run { root = element }
                    open.addLast(element)
                }
                // Text pieces are appended, so text split across several TEXT events is joined.
                // Text seen before the root opens is dropped.
                XmlPullParser.TEXT -> open.lastOrNull()?.let { it.text += parser.text }
                XmlPullParser.END_TAG -> open.removeLast()
                XmlPullParser.END_DOCUMENT -> return root
            }
        }
    }
}
