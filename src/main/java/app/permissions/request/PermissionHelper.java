package app.permissions.request;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.mi.core.PermissionDialogs;

import java.util.List;

import io.reactivex.Observable;

/**
 * Asks for several permissions at once and answers with one combined Permission.
 */
public class PermissionHelper {
    private final Activity activity;

    /**
     * The activity must be a FragmentActivity (an AppCompatActivity is one) when a permission is
     * still missing.
     */
    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission, named after all the permissions, granted only when each of them is:
     * at once when they are already held, else after the system's answer.
     */
    public Observable<Permission> request(final String... permissions) {
        final String name = TextUtils.join(", ", permissions);
        if (PermissionDialogs.hasPermissions(activity, permissions)) {
            // No fragment is attached when everything is already held, so only this path works
            // with an Activity that is not a FragmentActivity.
            return Observable.just(new Permission(name, true));
        }
        PermissionRequestFragment fragment =
                PermissionRequestFragment.attach(((FragmentActivity) activity).getSupportFragmentManager());
        return fragment.request(permissions).map(answers -> new Permission(name, allGranted(answers)));
    }

    private static boolean allGranted(List<Permission> answers) {
        for (Permission permission : answers) {
            if (!permission.granted) {
                return false;
            }
        }
        // An empty list of answers counts as denied, so an answer with no results is never
        // reported as granted.
        return !answers.isEmpty();
    }
}
