package app.gass.client;

/**
 * Utility class.
 */
public final class Utils {
    /**
     * Private constructor stops the class from being instantiated.
     */
    private Utils() {
    }
}
