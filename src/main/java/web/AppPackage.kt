/*
 * Holds one package name; data class equality compares that name only.
 */
package web

data class AppPackage(val name: String)
