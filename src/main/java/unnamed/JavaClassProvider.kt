package unnamed

/**
 * Provides the Java [Class] behind a declaration container.
 */
public interface JavaClassProvider : DeclarationContainer {

    /**
     * Returns the Java [Class] of this container.
     */
    public fun getJavaClass(): Class<*>
}
