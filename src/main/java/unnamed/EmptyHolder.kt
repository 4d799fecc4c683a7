/*
 * Declares a private class with no members or behavior.
 */
package unnamed

private class EmptyHolder
