package com.mi.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.nordelor.mi.music.player.R;

/**
 * The dialog shown when a needed permission was refused, and the check for held permissions.
 */
public class PermissionDialogs {

    /**
     * Its settings button opens this app's details settings for result under requestCode; its
     * cancel button calls onCancel. Only a button closes it.
     */
    public static AlertDialog showPermissionDenied(final Activity activity, final int requestCode,
                                                   DialogInterface.OnClickListener onCancel) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.title_need_permissions)
                .setMessage(R.string.msg_need_permission)
                .setPositiveButton(R.string.setting, (dialog, which) -> {
                    // The "package:" uri with this app's name picks this app's own details screen.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The result comes back to the activity's onActivityResult under requestCode.
                    // It does not say what was granted, so the permissions must be checked again
                    // there.
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(R.string.cancel, onCancel)
                .setCancelable(false)
                .show();
    }

    /**
     * True only when every permission is granted. It stops at the first refused one, and an empty
     * list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
