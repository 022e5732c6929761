package app.actions;

/**
 * Intent actions for taxis.
 */
public class TaxiActions {

    // Taxi action.
    public static final String RESERVE_TAXI_RESERVATION =
            "com.google.android.gms.actions.RESERVE_TAXI_RESERVATION";

    /**
     * Hides the public constructor for a non-instantiable class.
     */
    private TaxiActions() {
    }
}
