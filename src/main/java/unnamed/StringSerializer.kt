/*
 * Turns values into strings and back: null maps to null both ways, and deserialize throws
 * NoSuchMethodException when cls has no public parse(String).
 */
package unnamed

/**
 * Writes a value as its string form and reads it back through the class's static parse(String),
 * as Joda's DateTime has.
 */
object StringSerializer {
    fun serialize(value: Any?): String? = value?.toString()

    fun <T> deserialize(cls: Class<T>, value: String?): T? =
        value?.let { cls.cast(cls.getMethod("parse", String::class.java).invoke(null, it)) }
}
