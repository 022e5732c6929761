/*
 * Callbacks for the prompt's two buttons; each receives the dialog so the handler can close it.
 */
package com.nordelor.mi.music.player.permission;

import android.app.Dialog;

public interface PermissionDialogListener {
    void onGrant(Dialog dialog);

    void onLater(Dialog dialog);
}
