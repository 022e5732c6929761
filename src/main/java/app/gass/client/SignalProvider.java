package app.gass.client;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signal Provider interface.
 */
public interface SignalProvider {

    /**
     * @return The version of the current delegate, or 0 if there is none.
     */
    int getVersion();

    /**
     * Retrieves the encoded signal data for the given id.
     */
    String getSignals(Context context, String appId);

    /**
     * Retrieves the encoded signal data for the given id, view and activity.
     */
    String getSignalsForView(Context context, String appId, View view, Activity activity);

    /**
     * Retrieves the encoded signal data for a click.
     */
    String getSignalsForClick(Context context, String appId, String clickString, View view, Activity activity);

    /** Passes a touch event on for the given id. */
    void recordTouch(String appId, MotionEvent event);

    /** Tears down the current instance. */
    void close();
}
