/*
 * Declares a file-private open subclass of DefaultPlaceholder with no members.
 */
package unnamed

private open class EmptyHelper : DefaultPlaceholder()
