package unnamed

/**
 * Base implementation of [CoroutineContext.Element] with a fixed key.
 */
public abstract class AbstractCoroutineContextElement(public override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
