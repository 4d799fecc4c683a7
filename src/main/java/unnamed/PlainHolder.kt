/*
 * Open subclass of BasePlainHolder that adds no members and can be extended.
 */
package unnamed

open class PlainHolder : BasePlainHolder()
