/*
 * Predicate deciding whether a TransferProgress entry passes a filter.
 */
package unnamed

interface ItemFilter {

    fun accept(transferProgress: TransferProgress): Boolean
}
