/*
 * Private open subclass of ReflectionFactory that adds nothing of its own.
 */
package unnamed

private open class DefaultReflectionFactory : ReflectionFactory()
