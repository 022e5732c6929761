/*
 * Shows the audio visualizer, gated on the record-audio permission. When the view is created, the
 * visualizer view is attached to the shared VisualizerManager and started, and the layouts are
 * switched by whether the permission is held. Each tap on the grant button requests the
 * permission. A grant swaps to the visualizer and asks SongService to refresh it; a refusal offers
 * the app settings screen, and returning from there rechecks the same way. The click subscription
 * is disposed in onDestroy.
 */
package app.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.nordelor.mi.music.player.R;
import com.mi.core.PermissionDialogs;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.visualizer.VisualizerManager;
import com.pelnotra.xiaomi.visualizer.VisualizerView;

import app.util.Logger;

import io.reactivex.disposables.Disposable;

public class VisualizerFragment extends BaseFragment {

    /**
     * Request code for the app settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_SETTINGS = 947;
    private View permissionLayout;
    /**
     * Subscription to grant-button clicks, created in onViewCreated and disposed in onDestroy.
     */
    private Disposable disposable;
    private View visualizerLayout;


    private VisualizerView visualizerView;
    /**
     * Permissions checked before the visualizer is shown. It holds a single entry, record audio.
     */
    private String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    @SuppressLint("CheckResult")
    private void updatePermissionView() {
        // One of the two layouts is visible: the visualizer when PermissionDialogs.hasPermissions
        // reports the permission held, and the permission prompt otherwise.
        if (PermissionDialogs.hasPermissions(activity, permissions)) {
            visualizerLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);


        } else {

            visualizerLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);


        }
    }

    private void openAppSettings() {
        // Opens this app's details page in system settings, where the permission can be granted by
        // hand. The result comes back with REQUEST_SETTINGS.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_SETTINGS);

    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_need_permissions));
        builder.setMessage(activity.getString(R.string.msg_need_permission));
        builder.setPositiveButton(activity.getString(R.string.setting), (dialog, which) -> openAppSettings());
        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {

        });
        // Not cancelable, so back presses and outside taps do not close it. Only its two buttons
        // do.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            // Rechecks after the settings screen, because the grant may have changed there.
            if (PermissionDialogs.hasPermissions(activity, permissions)) {
                visualizerLayout.setVisibility(View.VISIBLE);
                permissionLayout.setVisibility(View.GONE);
                // Asks SongService to refresh the visualizer now that access is held.
                activity.startService(new Intent(activity, SongService.class).setAction("ACTION_REFRESH_VISUALIZER"));

            } else {
                visualizerLayout.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_visualizer, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops listening to button clicks when the fragment is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();

        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        visualizerView = view.findViewById(R.id.visualizer_fullview);
        // Registers the view with the shared VisualizerManager, then starts it when the layout
        // provided it.
        VisualizerManager.getInstance().attachView(visualizerView);
        if (visualizerView != null) {
            visualizerView.start();
        }
        permissionLayout = view.findViewById(R.id.layoutPermisionVisualizer);

        visualizerLayout = view.findViewById(R.id.layoutVisualizer);


        RxPermissions permissionsHelper = new RxPermissions(this);
        // Logging is turned on for permission requests made through this helper.
        permissionsHelper.setLogging(true);
        // Sets the initial layout from the current grant before any click.
        updatePermissionView();


        // Each click on the grant button asks for the record permission and reacts to the answer
        disposable = RxView.clicks(view.findViewById(R.id.btnGrantVisializer))
                .compose(permissionsHelper.ensureEach(Manifest.permission.RECORD_AUDIO))
                .subscribe(
                        (permission) -> {
                            // ensureEach emits one result per click, so each tap is handled on its
                            // own.
                            if (permission.granted) {
                                visualizerLayout.setVisibility(View.VISIBLE);
                                permissionLayout.setVisibility(View.GONE);
                                activity.startService(new Intent(activity, SongService.class).setAction("ACTION_REFRESH_VISUALIZER"));

                            } else {

                                // A refusal shows the explanation dialog, which offers the way to
                                // the settings page.
                                showPermissionDialog();


                            }
                        },
                        (e) -> {

                            // Errors and completion are only logged, and the layouts are left as
                            // they are.
                            Logger.debug("Error");
                        },
                        () -> {

                            Logger.debug("OnComplete");
                        }
                );


    }
}
