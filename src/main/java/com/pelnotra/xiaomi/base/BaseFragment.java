package com.pelnotra.xiaomi.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** A fragment that keeps the activity it was attached to. */
public class BaseFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that is not an Activity throws ClassCastException here. The field
        // keeps its value after the fragment detaches.
        activity = (Activity) context;
    }
}
