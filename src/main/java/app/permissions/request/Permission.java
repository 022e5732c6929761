package app.permissions.request;

/**
 * The answer for one permission, or for several together: granted only when each was.
 */
public class Permission {
    /**
     * For a combined answer, all the names joined with ", ".
     */
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
