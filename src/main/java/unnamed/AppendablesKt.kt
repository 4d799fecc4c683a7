/*
 * Appends one element: the transform's result when a transform is given, otherwise a type-specific
 * append, otherwise its toString.
 */
package unnamed

public fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        // A null element matches this branch, because CharSequence? admits null.
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
