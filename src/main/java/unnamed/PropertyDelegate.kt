/*
 * Declares reading and writing a delegated property's value for a receiver.
 */
package unnamed

internal interface PropertyDelegate<R, T> {
    fun getValue(r: R, property: DelegatedProperty<*>): T
    fun setValue(r: R, property: DelegatedProperty<*>, value: T)
}
