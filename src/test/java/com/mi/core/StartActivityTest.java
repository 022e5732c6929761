package com.mi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.nordelor.mi.music.player.R;

import java.util.ArrayList;
import java.util.List;

import app.permissions.request.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start screen's path: storage permission, then onAdFinished, or the denied dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Asks for storage the way the launcher does. */
    public static class Start extends StartActivity {
        final List<Boolean> answers = new ArrayList<>();
        int adFinished;

        @Override
        protected int getLayoutId() {
            return R.layout._dialog_permission;
        }

        @Override
        protected void initViews() {
            new PermissionHelper(this).request(STORAGE).subscribe(permission -> {
                answers.add(permission.granted);
                if (permission.granted) {
                    onPermissionGranted();
                } else {
                    PermissionDialogs.showPermissionDenied(this, 743, (dialog, which) -> finish());
                }
            });
        }

        @Override
        protected String getAdUnitId() {
            return "unit";
        }

        @Override
        protected boolean shouldShowAds() {
            return false;
        }

        @Override
        protected void onAdFinished() {
            adFinished++;
        }
    }

    @Test
    public void heldPermissionsEmitOnceAndLeadToOnAdFinished() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), start.answers);
        assertEquals(1, start.adFinished);
        assertTrue(PermissionDialogs.hasPermissions(start, STORAGE));
    }

    @Test
    public void refusedPermissionShowsTheDialogThatOpensSettingsOrFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE[0]);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertFalse(PermissionDialogs.hasPermissions(start, STORAGE));
        assertTrue(start.answers.isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), start.answers);
        assertEquals(0, start.adFinished);

        shadowOf(start).getNextStartedActivityForResult(); // the system's permission prompt
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(743, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + start.getPackageName(), settings.intent.getDataString());
        assertFalse(start.isFinishing());

        PermissionDialogs.showPermissionDenied(start, 743, (d, w) -> start.finish())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }
}
