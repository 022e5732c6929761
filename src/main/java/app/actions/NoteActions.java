package app.actions;

/**
 * Intent actions and extras for notes.
 */
public class NoteActions {

    // Note actions.
    public static final String CREATE_NOTE = "com.google.android.gms.actions.CREATE_NOTE";

    /**
     * The action strings for notes share one prefix with the item list actions, and the receiver
     * matches each one exactly.
     */
    public static final String APPEND_NOTE = "com.google.android.gms.actions.APPEND_NOTE";

    public static final String DELETE_NOTE = "com.google.android.gms.actions.DELETE_NOTE";

    // Intent bundle extras for note actions.
    public static final String NAME_EXTRA = "com.google.android.gms.actions.extra.NAME";

    /**
     * NAME_EXTRA and TEXT_EXTRA are generic keys that are specific to notes, so keep them apart
     * from the list extras.
     */
    public static final String TEXT_EXTRA = "com.google.android.gms.actions.extra.TEXT";

    public static final String NOTE_QUERY_EXTRA = "com.google.android.gms.actions.extra.NOTE_QUERY";

    /**
     * Hides the public constructor for a non-instantiable class.
     */
    private NoteActions() {
    }
}
