package app.fragment;

/**
 * An interface that accepts an object.
 *
 * @param <T> The type of the object.
 */
public interface Callback<T extends Marker> {

    /**
     * Accepts the given object.
     *
     * @param entity The object to accept.
     */
    void accept(T entity);
}
