// Stand-in for the RxPermissions library (not served): asks through the app's own permission
// fragment (app.permissions.request) and answers with its Permission type.
package com.tbruyelle.rxpermissions2;

import android.util.Log;

import androidx.fragment.app.Fragment;

import app.permissions.request.Permission;
import app.permissions.request.PermissionRequestFragment;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class RxPermissions {
    private final Fragment fragment;
    private boolean logging;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * For each upstream item, asks for the permissions and emits one Permission per name.
     */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return upstream -> upstream.flatMap(trigger -> {
            if (logging) {
                Log.d("RxPermissions", "requesting " + permissions.length + " permission(s)");
            }
            // Emits the app's Permission type, not the library's own Permission class.
            return PermissionRequestFragment.attach(fragment.getChildFragmentManager())
                    .request(permissions)
                    .flatMap(Observable::fromIterable);
        });
    }
}
