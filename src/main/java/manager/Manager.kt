/*
 * An empty marker interface and an empty open base class for subclassing.
 */
package manager

interface ManagerNode

open class ManagerFragment
