package unnamed

/**
 * Indices pass through positionFor, or positionForInsert for add, before reaching delegate; size
 * and clear use delegate as is. Both count from the delegate's end, so index 0 is its last element.
 */
private class ListSubList<T>(private val delegate: MutableList<T>) : AbstractMutableList<T>() {

    override fun get(i: Int): T {
        return delegate.get(positionFor(i))
    }

    override val size: Int
        get() = delegate.size

    override fun set(i: Int, t: T): T {
        return delegate.set(positionFor(i), t)
    }

    override fun add(i: Int, t: T) {
        delegate.add(positionForInsert(i), t)
    }

    override fun removeAt(i: Int): T {
        return delegate.removeAt(positionFor(i))
    }

    override fun clear() {
        delegate.clear()
    }
}

private fun List<*>.positionFor(index: Int): Int =
    if (index in 0..lastIndex) lastIndex - index
    else throw IndexOutOfBoundsException("Element index $index must be in range [${0..lastIndex}].")

private fun List<*>.positionForInsert(index: Int): Int =
    if (index in 0..size) size - index
    else throw IndexOutOfBoundsException("Position index $index must be in range [${0..size}].")
