package viewcompat

import android.net.Uri
import android.os.Bundle
import android.view.Window
import wrap.ObjectWrapper

interface ContentBuilder {
    fun setExtras(bundle: Bundle?)
    fun build(): ContentPayload
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
}

/** A built content payload, wrapped so that callers need no API level check. */
class ContentPayload(val wrapper: ObjectWrapper)

/** Window insets controllers, one per API level range; each newer one extends the older. */
open class InsetsControllerApi20(val window: Window, val controller: ObjectWrapper)

open class InsetsControllerApi26(window: Window, controller: ObjectWrapper) : InsetsControllerApi20(window, controller)

open class InsetsControllerApi30(window: Window, controller: ObjectWrapper) : InsetsControllerApi26(window, controller)

open class InsetsControllerApi35(window: Window, controller: ObjectWrapper) : InsetsControllerApi30(window, controller)
