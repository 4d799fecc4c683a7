/*
 * Internal subclass of EmptyStub that adds no members of its own.
 */
package unnamed

internal class SuppressBridge : EmptyStub()
