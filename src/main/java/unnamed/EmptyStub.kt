/*
 * Declares a file-private open subclass of EmptyStubBase with no members.
 */
package unnamed

private open class EmptyStub : EmptyStubBase()
