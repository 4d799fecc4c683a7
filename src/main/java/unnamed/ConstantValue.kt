package unnamed

import java.io.Serializable

/** A [LazyValue] with a constant, readily-available value. */
class ConstantValue<out T>(override val value: T) : LazyValue<T>, Serializable {
    /**
     * A null value gives the text "null" instead of throwing.
     */
    override fun toString() = value.toString()
}
