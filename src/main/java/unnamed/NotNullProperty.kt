/*
 * Property delegate holding a value that must be set before it is read; reading it first throws
 * IllegalStateException naming the property.
 */
package unnamed

private class NotNullProperty<T : Any> : PropertyDelegate<Any?, T> {

    private var value : T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

}
