package app.permissions.request;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * A fragment without a view that asks the system for permissions and passes each answer, one
 * Permission per name, to the request that asked.
 */
public class PermissionRequestFragment extends Fragment {
    private static final String TAG = "app.permissions.request";
    /**
     * Requests still waiting, keyed by request code; an entry is removed when its answer arrives.
     */
    private final SparseArray<PublishSubject<List<Permission>>> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    public static PermissionRequestFragment attach(FragmentManager manager) {
        PermissionRequestFragment fragment = (PermissionRequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionRequestFragment();
            // commitNow attaches the fragment at once, so requestPermissions can be called as soon
            // as attach returns; later calls find it by tag and reuse it.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Emits once, on the main thread, when the system answers.
     */
    public Observable<List<Permission>> request(String... names) {
        PublishSubject<List<Permission>> answer = PublishSubject.create();
        // Fragments may use only the lower 16 bits of a request code.
        int requestCode = nextRequestCode;
        // Codes run from 1 to 65535 and then wrap: 65535 % 65535 + 1 = 1, so 0 is never used.
        nextRequestCode = nextRequestCode % 0xffff + 1;
        pending.put(requestCode, answer);
        requestPermissions(names, requestCode);
        return answer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
        PublishSubject<List<Permission>> answer = pending.get(requestCode);
        // Codes this instance did not issue are ignored; a new instance starts with an empty map.
        if (answer == null) {
            return;
        }
        pending.remove(requestCode);
        List<Permission> permissions = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // A name with no matching result counts as denied.
            permissions.add(new Permission(names[i],
                    i < results.length && results[i] == PackageManager.PERMISSION_GRANTED));
        }
        answer.onNext(permissions);
        answer.onComplete();
    }
}
