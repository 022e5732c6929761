package app.fragment;

/**
 * A marker interface.
 */
public interface Marker {
}
