/*
 * Wraps a Java class so that equality and hashing both go through javaObjectType, and toString
 * notes that Kotlin reflection is unavailable.
 */
package unnamed

internal class ClassReference(private val jClass: Class<*>) : BoundedRange<Any?>, JavaClassProvider {
    override val javaClass: Class<*> get() = jClass

    override fun equals(other: Any?) = other is ClassReference && javaObjectType == other.javaObjectType

    override fun hashCode() = javaObjectType.hashCode()

    override fun toString() = javaClass.toString() + " (Kotlin reflection is not available)"
}
