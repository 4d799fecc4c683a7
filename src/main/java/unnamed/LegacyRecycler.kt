/*
 * Open subclass of SimpleRecycler that declares no members of its own.
 */
package unnamed

open class LegacyRecycler : SimpleRecycler()
