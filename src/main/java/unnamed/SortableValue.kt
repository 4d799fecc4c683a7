/*
 * Marker interface tying a value to a Comparable type T.
 */
package unnamed

interface SortableValue<T : Comparable<T>> {
}
