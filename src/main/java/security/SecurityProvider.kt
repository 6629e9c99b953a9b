/*
 * A named java.security Provider with the version string "1.0" and its name repeated as the info
 * text.
 */
package security

import java.security.Provider

open class SecurityProvider(name: String) : Provider(name, "1.0", name)
