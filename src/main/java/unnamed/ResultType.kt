/*
 * Declares a generic interface with no members; its type parameter R is unbounded.
 */
package unnamed

interface ResultType<R>
