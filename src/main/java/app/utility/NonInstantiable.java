package app.utility;

/**
 * A non-instantiable class.
 */
public final class NonInstantiable {

    /**
     * Hides the public constructor for a non-instantiable class.
     */
    private NonInstantiable() {
    }
}
