/*
 * Two-value flag that marks a task as non-blocking or as one that may block.
 */
package unnamed

enum class TaskMode {
    NON_BLOCKING,
    PROBABLY_BLOCKING
}
