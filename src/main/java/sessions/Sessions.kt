/*
 * A local session either carries an id or is the single object without one.
 */
package sessions

sealed interface LocalSession

data class SessionWithId(val id: String) : LocalSession

data object SessionWithoutId : LocalSession
