package unnamed

/**
 * Turns a value into its string form and back; reading uses the class's static parse(String),
 * as Joda-Time's DateTime has.
 */
object StringSerializer {

    fun serialize(value: Any?): String? = value?.toString()

    fun <T> deserialize(cls: Class<T>, s: String?): T? =
        s?.let { cls.cast(cls.getMethod("parse", String::class.java).invoke(null, it)) }
}
