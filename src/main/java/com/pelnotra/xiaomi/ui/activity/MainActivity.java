package com.pelnotra.xiaomi.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.nordelor.mi.music.player.R;

/**
 * The main screen. Its one static handler runs on the main looper while the activity lives, and
 * the service, receivers and screens send it numbered messages to keep the views in step.
 */
public class MainActivity extends AppCompatActivity {
    public static Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMainMessage(msg.what);
            }
        };
    }

    private void onMainMessage(int what) {
    }

    @Override
    protected void onDestroy() {
        mainHandler = null;
        super.onDestroy();
    }
}
