/*
 * Drives the rate, more-apps, update and permission dialogs on one activity created for each test
 * instance. Views are found by resource name through UtilityApp, and the last shown dialog or
 * started activity is read through Robolectric shadows. Preferences set before each call supply
 * the dialog's content and decide its branch, and a local ConfigServer serves the more-apps
 * images. In these tests, the int argument of rateAppNow and showMoreApp decides whether closing
 * the dialog also finishes the activity: 0 keeps it open and 1 finishes it.
 */
package com.nordelor.mi.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nordelor.mi.music.player.mainfactory.MainHandler;
import com.nordelor.mi.music.player.moreapp.MoreApp;
import com.nordelor.mi.music.player.permission.PermissionDialog;
import com.nordelor.mi.music.player.permission.PermissionDialogListener;
import com.nordelor.mi.music.player.rateapp.RateApp;
import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;

import configserver.ConfigServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 6 and 8: the rate, more-apps, update and permission dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MakerDialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The store link prefix that the update, rating and download buttons are expected to open,
     * followed by a package name.
     */
    private final String market = "market://details?id=";

    /**
     * View ids are resolved from names at runtime, so a missing name fails here on a null view.
     */
    private void click(Dialog dialog, String idName) {
        dialog.findViewById(UtilityApp.getIdView(activity, idName)).performClick();
    }

    private String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(UtilityApp.getIdView(activity, idName))).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rateDialogNeedsAStarThenSendsHighRatingsToTheStoreAndLowOnesToMail() {
        // An exit on a call that is not due a prompt goes ahead.
        AppCompatActivity leaving = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RateApp.rateAppLate(leaving, 100, 200, 1);
        // Even with no prompt, the last argument 1 still finishes the activity.
        assertTrue(leaving.isFinishing());

        RateApp.rateAppNow(activity, 0);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Submitting without a star only shows a toast and leaves the dialog up.
        click(rate, "btnSubmit");
        assertEquals("Please select star _more_rating!", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        // Four stars go to this app's store listing, set isRate and, with the argument 0, keep the
        // activity open.
        click(rate, "star4");
        click(rate, "btnSubmit");
        assertEquals(market + activity.getPackageName(), nextStarted().getDataString());
        assertFalse(rate.isShowing());
        assertTrue(SharedPreferencesApp.getBool(activity, "isRate", false));
        assertFalse(activity.isFinishing());

        RateApp.rateAppNow(activity, 1);
        Dialog low = ShadowDialog.getLatestDialog();
        // Three stars build a chooser instead; EXTRA_INTENT holds the inner SENDTO mail intent
        // addressed to ConstantsApp.MAIL, and the argument 1 finishes the activity.
        click(low, "star3");
        click(low, "btnSubmit");
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(ConstantsApp.MAIL, mail.getData().getSchemeSpecificPart());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsShowsTheStoredAppWithServedImagesAndInstallsOrCloses() throws Exception {
        try (ConfigServer server = ConfigServer.start()) {
            SharedPreferencesApp.setString(activity, "APPMORE_PKG_NAME", "org.example.radio");
            SharedPreferencesApp.setString(activity, "APPMORE_NAME", "Radio");
            SharedPreferencesApp.setString(activity, "RATING", "4.5");
            // Both image URLs point at the local server, so a real download has to complete before
            // the drawables change.
            SharedPreferencesApp.setString(activity, "URL_ICON", server.url("/icon.png"));
            SharedPreferencesApp.setString(activity, "URL_COVER", server.url("/cover.png"));
            MoreApp.showMoreApp(activity, 0);
            Dialog more = ShadowDialog.getLatestDialog();
            assertEquals("Radio", text(more, "txt_app_name"));
            assertEquals("4.5", text(more, "txt_rating"));
            for (String image : new String[]{"img_icon", "img_cover"}) {
                ImageView view = more.findViewById(UtilityApp.getIdView(activity, image));
                // Loading happens off the main thread, so each view is polled until its drawable
                // becomes a bitmap.
                RemoteConfigTest.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
            }
            click(more, "btn_download");
            assertEquals(market + "org.example.radio", nextStarted().getDataString());
            assertFalse(more.isShowing());

            MoreApp.showMoreApp(activity, 1);
            Dialog again = ShadowDialog.getLatestDialog();
            click(again, "img_close_ads");
            assertFalse(again.isShowing());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void updateDialogOnlyForANewerVersionAndCompulsoryOneFinishesTheActivity() {
        // With PKG_NAME set to this app, a stored VER_CODE of 2 shows no dialog while 3 does, so
        // only a newer code prompts.
        SharedPreferencesApp.setString(activity, "PKG_NAME", activity.getPackageName());
        SharedPreferencesApp.setInt(activity, "VER_CODE", 2);
        MainHandler.checkUpdate(activity);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        SharedPreferencesApp.setInt(activity, "VER_CODE", 3);
        SharedPreferencesApp.setString(activity, "VER_NAME", "1.0.4");
        SharedPreferencesApp.setString(activity, "ABOUT2", "New themes");
        MainHandler.checkUpdate(activity);
        Dialog optional = ShadowDialog.getLatestDialog();
        // Without COMPULSORY the dialog can be cancelled, and updating leaves the activity open.
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals("1.0.4", text(optional, "txt_version"));
        assertEquals("New themes", text(optional, "txt_about2"));
        click(optional, "btn_update");
        assertEquals(market + activity.getPackageName(), nextStarted().getDataString());
        assertFalse(activity.isFinishing());

        // COMPULSORY 1 makes the dialog non-cancelable, and the update button then finishes the
        // activity.
        SharedPreferencesApp.setInt(activity, "COMPULSORY", 1);
        MainHandler.checkUpdate(activity);
        Dialog compulsory = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(compulsory).isCancelable());
        click(compulsory, "btn_update");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionDialogCallsItsListenerOnEitherButton() {
        List<String> calls = new ArrayList<>();
        // onGrant leaves the dialog open while onLater dismisses it, so the showing checks below
        // reflect what each listener does.
        PermissionDialog dialog = new PermissionDialog(activity).setListener(new PermissionDialogListener() {
            @Override
            public void onGrant(Dialog d) {
                calls.add("grant");
            }

            @Override
            public void onLater(Dialog d) {
                calls.add("later");
                d.dismiss();
            }
        });
        dialog.show();
        // The message is set after show; the check confirms the view that is already shown is
        // updated.
        dialog.setTextMessage("Allow storage");
        assertEquals("Allow storage", text(dialog, "text_message"));
        click(dialog, "grant_button");
        assertTrue(dialog.isShowing());
        click(dialog, "later_button");
        assertEquals(List.of("grant", "later"), calls);
        assertFalse(dialog.isShowing());
    }
}
