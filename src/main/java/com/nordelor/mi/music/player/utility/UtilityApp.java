package com.nordelor.mi.music.player.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

/**
 * Helpers shared by the maker's screens: resources found by name, connectivity, installed
 * packages, the store page and the launcher activity.
 */
public class UtilityApp {

    /**
     * Looks a resource up by name in this app's own package. It returns 0 when the name is
     * unknown, so callers must check before using the id.
     */
    public static int getIdLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Same lookup for view ids, with 0 for an unknown name.
     */
    public static int getIdView(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Same lookup for drawables, with 0 for an unknown name.
     */
    public static int getIdDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The package name comes first here, unlike the other helpers. Any failure counts as not
     * installed.
     */
    public static boolean isInstalled(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Opens the store app on the package's page, or the store's web page when no store app
     * answers.
     */
    public static void gotoMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Only an Activity can start an activity in its own task. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reuses the same intent and flags, changing only the data to the web address. If
            // nothing handles that either, this second call throws to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    /**
     * Shows the view named idName; a name with no view in the activity changes nothing.
     */
    public static void setVisible(Activity activity, String idName) {
        View view = activity.findViewById(getIdView(activity, idName));
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity the launcher opens for this app, or null when there is none.
     */
    public static Class<?> getLauncherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            // Loaded by name through this class's loader. A name that cannot be loaded gives null,
            // like a missing launcher entry.
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
