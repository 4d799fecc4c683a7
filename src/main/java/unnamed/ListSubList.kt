package unnamed

/**
 * Indices pass through positionFor, or positionForInsert for add, before reaching delegate; size
 * and clear use delegate as is.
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
