/*
 * Bundles a numeric id, an untyped task and a ContextCallback.
 */
package requests

import callbacks.ContextCallback

class IdentifiedRequestManager(val id: Long, val task: Any, val callback: ContextCallback)
