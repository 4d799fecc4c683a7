/*
 * Declares one interface combining RangeContainer, RangeElement and RangeKind, over non-null T.
 */
package unnamed

interface BoundedRange<T: Any> : RangeContainer, RangeElement, RangeKind
