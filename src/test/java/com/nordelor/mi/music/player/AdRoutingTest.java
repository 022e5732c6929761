/*
 * Exercises MainHandler's interstitial helpers using ad settings stored through
 * SharedPreferencesApp. The route each call takes is read from log lines under ConstantsApp.TAG
 * that begin with "Ads is". One test checks that the next screen opens for every combination of
 * enable flag, ad type and network state, and that the last argument decides whether the caller
 * finishes. Another test checks the late-ad counter against FIRST_SHOW and NEXT_SHOW. The last
 * test checks the loading dialog and the delay in the exit flow. MainHandler's counter is static,
 * so its test first resets it by reflection.
 */
package com.nordelor.mi.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.nordelor.mi.music.player.mainfactory.MainHandler;
import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 3 and 7: interstitial routing, the loading dialog and the exit flow. */
@RunWith(RobolectricTestRunner.class)
public class AdRoutingTest {

    /**
     * Keeps only the routing messages, in the order they were logged, so the route chosen by each
     * call can be compared; the list only grows within a test.
     */
    private static List<String> adLogs() {
        List<String> routes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConstantsApp.TAG)) {
            if (item.msg.startsWith("Ads is")) {
                routes.add(item.msg);
            }
        }
        return routes;
    }

    private static AppCompatActivity newActivity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void nextScreenAlwaysOpensWhateverTheAdRoute() {
        Intent next = new Intent("next.SCREEN");
        // Each row holds ADS_ENABLE, ADS_TYPE and the network state. The expected log further down
        // has one entry per row in the same order, and disabled ads and no network produce the
        // same message.
        String[][] cases = {{"1", "1", "on"}, {"1", "2", "on"}, {"0", "1", "on"}, {"1", "1", "off"}};
        for (String[] c : cases) {
            AppCompatActivity activity = newActivity();
            SharedPreferencesApp.setInt(activity, "ADS_ENABLE", Integer.parseInt(c[0]));
            SharedPreferencesApp.setInt(activity, "ADS_TYPE", Integer.parseInt(c[1]));
            if (c[2].equals("off")) {
                // A null active network makes the app see no connection.
                shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            }
            // With a last argument of 1 the caller finishes after starting the next screen.
            MainHandler.showFullAdsAndNext(activity, "MiMusic_Full_Start", next, 1);
            assertEquals("next.SCREEN", shadowOf(activity).getNextStartedActivity().getAction());
            assertTrue(activity.isFinishing());
        }
        assertEquals(List.of("Ads is Admob", "Ads is StartApp", "Ads is not Enable or No Internet",
                "Ads is not Enable or No Internet"), adLogs());

        AppCompatActivity stays = newActivity();
        // With 0 the next screen still opens, but the calling activity stays open.
        MainHandler.showFullAdsAndNext(stays, "MiMusic_Full_Start", next, 0);
        assertEquals("next.SCREEN", shadowOf(stays).getNextStartedActivity().getAction());
        assertFalse(stays.isFinishing());
    }

    @Test
    public void lateAdsFollowFirstShowThenEveryNextShowGap() throws Exception {
        // The count lives for the process; other tests' screens may have moved it.
        Field count = MainHandler.class.getDeclaredField("countShowAds");
        count.setAccessible(true);
        // The field is static, so the target passed to setInt is null.
        count.setInt(null, 0);
        AppCompatActivity activity = newActivity();
        SharedPreferencesApp.setInt(activity, "FIRST_SHOW", 2);
        SharedPreferencesApp.setInt(activity, "NEXT_SHOW", 4);
        List<Integer> shownOn = new ArrayList<>();
        // A call counts as a show when it adds a routing log line; with FIRST_SHOW 2 and NEXT_SHOW
        // 4, the expected shows across eight calls are calls 2, 4, 6 and 8.
        for (int call = 1; call <= 8; call++) {
            int before = adLogs().size();
            MainHandler.showFullAdsLate(activity, "MiMusic_Full_Start");
            if (adLogs().size() > before) {
                shownOn.add(call);
            }
        }
        assertEquals(List.of(2, 4, 6, 8), shownOn);
    }

    @Test
    public void loadingDialogShowsUntilDismissedAndExitFinishesAfterTwoAndAHalfSeconds() throws Exception {
        AppCompatActivity activity = newActivity();
        MainHandler.showDialog(activity);
        // Idles the main looper so that any posted work has run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());
        MainHandler.dismissDialog();
        // waitFor both advances the looper and sleeps, so a dismissal that finishes elsewhere is
        // still seen.
        RemoteConfigTest.waitFor(() -> !loading.isShowing());

        // Layout and view ids are looked up by name; the rate layout supplies the view named
        // "txtStatus" that the exit flow reveals.
        activity.setContentView(UtilityApp.getIdLayout(activity, "_dialog_rate"));
        View back = activity.findViewById(UtilityApp.getIdView(activity, "txtStatus"));
        back.setVisibility(View.GONE);
        // Ads are off, so the exit flow only shows the view and starts its timer.
        SharedPreferencesApp.setInt(activity, "ADS_ENABLE", 0);
        MainHandler.showExitAds(activity, "MiMusic_Full_Exit", "txtStatus");
        assertEquals(View.VISIBLE, back.getVisibility());
        // At 2400 ms the activity is still open; 100 ms more reaches 2500 ms, and then it
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
