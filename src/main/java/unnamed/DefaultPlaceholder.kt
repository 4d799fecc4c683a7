/*
 * Declares a file-private PlaceholderBase subclass that adds no members of its own.
 */
package unnamed

private class DefaultPlaceholder : PlaceholderBase()
