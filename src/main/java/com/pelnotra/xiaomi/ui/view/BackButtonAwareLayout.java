/*
 * Catches the BACK key at the root of an overlay and passes it to a single listener set after
 * inflation. While a listener is set, both the down and the up event are consumed so nothing below
 * also reacts. The listener runs on the up event alone, so one press calls it once.
 */
package com.pelnotra.xiaomi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/** An overlay root that reports the BACK key, which an overlay window gets instead of an activity. */
public class BackButtonAwareLayout extends RelativeLayout {

    public interface BackButtonListener {
        void onBackButtonPressed();
    }

    private BackButtonListener backButtonListener;

    public BackButtonAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackButtonListener(BackButtonListener listener) {
        backButtonListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no listener set, BACK is not consumed and falls through to the normal dispatch
        // below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backButtonListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backButtonListener.onBackButtonPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
