/*
 * Shows a full-screen, untitled permission prompt and passes taps on its grant and later buttons
 * to a PermissionDialogListener. Its layout and view ids are looked up by name at runtime. Views
 * are bound in onCreate, which the framework runs on the first show, so setTextMessage and
 * setGrantButtonMessage need show to have been called first. The dialog does not close itself on a
 * button tap; the listener receives it and decides.
 */
package com.nordelor.mi.music.player.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private Button mGrantButton;
    private TextView mTextMessage;
    private PermissionDialogListener listener;
    /**
     * Ids resolved by name in onCreate; onClick compares the tapped view's id against these two.
     */
    private int viewGrantId, viewLaterId;

    public PermissionDialog(Context context) {
        super(context);
    }

    public PermissionDialog setListener(PermissionDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getIdentifier searches the app's own package, so the _dialog_permission layout and the
        // grant_button, later_button and text_message ids must be defined there.
        setContentView(getContext().getResources().getIdentifier("_dialog_permission", "layout", getContext().getPackageName()));
        viewGrantId = getContext().getResources().getIdentifier("grant_button", "id", getContext().getPackageName());
        viewLaterId = getContext().getResources().getIdentifier("later_button", "id", getContext().getPackageName());
        findViewById(viewGrantId).setOnClickListener(this);
        mGrantButton = findViewById(viewGrantId);
        mGrantButton.setOnClickListener(this);
        findViewById(viewLaterId).setOnClickListener(this);
        mTextMessage = findViewById(getContext().getResources().getIdentifier("text_message", "id", getContext().getPackageName()));
        // Back presses and outside taps are ignored, so only the listener can dismiss the dialog.
        setCancelable(false);
    }

    /**
     * Needs onCreate to have run first, because mTextMessage is only assigned there.
     */
    public PermissionDialog setTextMessage(String value) {
        mTextMessage.setText(value);
        return this;
    }

    public PermissionDialog setGrantButtonMessage(String value) {
        mGrantButton.setText(value);
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing and the dialog stays open.
        if (v.getId() == viewGrantId) {
            if (listener != null) {
                listener.onGrant(this);
            }
        } else if (v.getId() == viewLaterId) {
            if (listener != null) {
                listener.onLater(this);
            }
        }
    }

    @Override
    public void show() {
        try {
            // Applied before super.show so that only the layout's own background is drawn; if it
            // fails, the error is logged and the dialog is still shown.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.show();
        try {
            // Set after showing so the window fills the screen in both directions; if it fails,
            // the error is only logged.
            getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
