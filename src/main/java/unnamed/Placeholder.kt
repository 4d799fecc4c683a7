/*
 * Declares an empty, open, internal class with no members.
 */
package unnamed

internal open class Placeholder
