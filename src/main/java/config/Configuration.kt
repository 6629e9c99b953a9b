/*
 * Pairs a nullable identifier with an untyped, nullable settings value.
 */
package config

class Configuration(val identifier: String?, val settings: Any?)
