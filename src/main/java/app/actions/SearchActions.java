package app.actions;

/**
 * Intent action and extra for search.
 */
public class SearchActions {

    // Search action.
    public static final String SEARCH_ACTION =
            "com.google.android.gms.actions.SEARCH_ACTION";

    // Intent bundle extra for search actions.
    public static final String QUERY = "query";

    /**
     * Hides the public constructor for a non-instantiable class.
     */
    private SearchActions() {
    }
}
