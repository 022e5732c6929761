package app.actions;

/**
 * Intent actions and extras for item lists.
 */
public class ItemListActions {

    // Item list actions.
    public static final String CREATE_ITEM_LIST = "com.google.android.gms.actions.CREATE_ITEM_LIST";

    /**
     * The action strings in this class must stay exactly as they are, because the code that sends
     * and the code that receives these intents match them by string.
     */
    public static final String DELETE_ITEM_LIST = "com.google.android.gms.actions.DELETE_ITEM_LIST";

    public static final String APPEND_ITEM_LIST = "com.google.android.gms.actions.APPEND_ITEM_LIST";

    // Item actions.
    public static final String ACCEPT_ITEM = "com.google.android.gms.actions.ACCEPT_ITEM";

    public static final String REJECT_ITEM = "com.google.android.gms.actions.REJECT_ITEM";

    public static final String DELETE_ITEM = "com.google.android.gms.actions.DELETE_ITEM";

    // Intent bundle extras for item list actions.
    public static final String LIST_NAME_EXTRA = "com.google.android.gms.actions.extra.LIST_NAME";

    public static final String LIST_QUERY_EXTRA =
            "com.google.android.gms.actions.extra.LIST_QUERY";

    // Intent bundle extras for item actions.
    public static final String ITEM_NAME_EXTRA = "com.google.android.gms.actions.extra.ITEM_NAME";

    /**
     * This is the plural form, which holds several item names, while ITEM_NAME_EXTRA holds one.
     */
    public static final String ITEM_NAMES_EXTRA = "com.google.android.gms.actions.extra.ITEM_NAMES";

    public static final String ITEM_QUERY_EXTRA = "com.google.android.gms.actions.extra.ITEM_QUERY";

    /**
     * Hides the public constructor for a non-instantiable class.
     */
    private ItemListActions() {
    }
}
