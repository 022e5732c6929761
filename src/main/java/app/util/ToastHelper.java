/*
 * Shows a short toast whose view is inflated from a custom layout. The view gets the current
 * theme's button background when a theme exists, and it shows the given message.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.PlaybackHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.DisplayConfig;

public class ToastHelper {
    public static void showCustomToast(Context context, String message) {
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, ((Activity) context).findViewById(R.id.custom_toast_layout));

        // With no current theme the layout keeps its own background. Otherwise the resource id
        // comes from the theme's getButtonBackgroundRes().
        DisplayConfig displayConfig = PlaybackHelper.getCurrentTheme(context);
        if(displayConfig != null) {
            layout.setBackgroundResource(displayConfig.getButtonBackgroundRes());
        }
        TextView text = layout.findViewById(R.id.custom_toast_message);
        text.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
