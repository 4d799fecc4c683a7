/*
 * Declares ResultScope as BaseResultScope with no own members.
 */
package unnamed

public interface ResultScope<R> : BaseResultScope<R>
