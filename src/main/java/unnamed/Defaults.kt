/*
 * Declares an empty singleton object named Defaults, with no members.
 */
package unnamed

object Defaults
