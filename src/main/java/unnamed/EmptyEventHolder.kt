/*
 * Declares an open, module-internal subclass of Placeholder with no members of its own.
 */
package unnamed

internal open class EmptyEventHolder : Placeholder()
