/*
 * Settings screen for the recent-song count, headset handling and two overlay features, a floating
 * circle and an edge screen. initViews copies stored values into the switches. On API 23 and
 * later, when overlay permission is missing, it forces both overlay switches and their stored
 * flags off. bindListeners then makes each switch store its setting and start or stop the matching
 * service. Turning on an overlay feature without permission opens the system overlay screen, and
 * onActivityResult either applies the feature or turns the switch back off, using a suppress flag
 * so its listener skips that change. The count dialog stores a new limit and trims the saved
 * recently played JSON list to it.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.util.SettingsStore;
import app.util.ThemeTinter;

import com.nordelor.mi.music.player.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mi.core.AdHelper;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes telling onActivityResult which overlay switch opened the permission screen.
     */
    private static final int REQUEST_EDGE_OVERLAY = 236;
    private static final int REQUEST_CIRCLE_OVERLAY = 368;
    private View edgeMusicRow;
    private View numSongRow;
    private View addWidgetRow;
    private View headsetRow;
    private View circleRow;
    private ImageView closeButton;
    private TextView numSongText;
    private SwitchCompat edgeSwitch;
    private SwitchCompat headsetSwitch;
    private SwitchCompat circleSwitch;
    // Set before a switch is turned off after a denied overlay permission, so its listener ignores that change
    private boolean suppressCircleEvent = false;
    private boolean suppressEdgeEvent = false;
    private AdHelper adHelper = null;

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        initAd();
        edgeMusicRow = view.findViewById(R.id.layoutEdgeMusic);
        numSongRow = view.findViewById(R.id.layoutNumSongSetting);
        addWidgetRow = view.findViewById(R.id.layoutAddWidgetSetting);
        headsetRow = view.findViewById(R.id.layoutHeadsetSetting);
        circleRow = view.findViewById(R.id.layoutCircleSetting);
        closeButton = view.findViewById(R.id.imgHideSettings);
        numSongText = view.findViewById(R.id.tvNumSongRecently);
        edgeSwitch = view.findViewById(R.id.swEdgeMusic);
        headsetSwitch = view.findViewById(R.id.swHeadsetSetting);
        circleSwitch = view.findViewById(R.id.swCircleSetting);
        // The label reads as the stored count, a space, then the localized word, e.g. "20 " plus
        // num_song.
        String numOfItem = "" + SettingsStore.getRecentSongCount(activity);
        numSongText.setText(numOfItem + " " + activity.getString(R.string.num_song));
        boolean isHeadsetEnable = SettingsStore.isHeadsetEnabled(activity);
        headsetSwitch.setChecked(isHeadsetEnable);

        // Without overlay permission on API 23 and later, the stored flag is reset too, so switch
        // and storage agree before listeners exist. Below API 23 there is no runtime overlay
        // permission and the stored value is used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                circleSwitch.setChecked(false);
                SettingsStore.setCircleMusic(activity, false);
            } else {
                boolean isCircleMusic = SettingsStore.isCircleMusic(activity);
                circleSwitch.setChecked(isCircleMusic);
            }
        } else {
            boolean isCircleMusic = SettingsStore.isCircleMusic(activity);
            circleSwitch.setChecked(isCircleMusic);
        }


        // Same reconciliation for the edge screen switch and its stored flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                edgeSwitch.setChecked(false);
                SettingsStore.setEdgeScreen(activity, false);
            } else {
                boolean isEdgeScreen = SettingsStore.isEdgeScreen(activity);
                edgeSwitch.setChecked(isEdgeScreen);
            }
        } else {
            boolean isEdgeScreen = SettingsStore.isEdgeScreen(activity);
            edgeSwitch.setChecked(isEdgeScreen);
        }

        // Switches are tinted last, after their checked states are set.
        refreshSwitches();
    }

    private void initAd() {
        adHelper = AdHelper.with(activity).setEnabled(true).setAdUnitId(getString(R.string.full_admob_id)).setAutoShow(false);
        adHelper.load();
    }


    private void bindListeners() {
        edgeMusicRow.setOnClickListener(this);
        numSongRow.setOnClickListener(this);
        addWidgetRow.setOnClickListener(this);
        headsetRow.setOnClickListener(this);
        circleRow.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The headset setting needs no permission or service, so the switch writes straight to
        // storage.
        headsetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsStore.setHeadsetEnabled(activity, isChecked));

        // A suppressed event is consumed and the flag cleared, so the next real change is handled.
        // Without overlay permission on API 23 and later, only the permission screen opens:
        // nothing is stored and the switch keeps its new state until onActivityResult corrects it.
        // With permission, the value is stored; enabling shows the ad and the first-time tutorial
        // and sends the show action to SongService, and disabling sends the hide action.
        circleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!suppressCircleEvent) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                        startActivityForResult(intent, REQUEST_CIRCLE_OVERLAY);
                    } else {
                        SettingsStore.setCircleMusic(activity, isChecked);
                        if (isChecked) {
                            showAd();
                            showWidgetTutorial();
                            Intent i = new Intent(activity, SongService.class);
                            i.setAction("ACTION_SHOW_CIRCLE_MUSSIC");
                            activity.startService(i);
                        } else {
                            Intent i = new Intent(activity, SongService.class);
                            i.setAction("ACTION_HIDE_CIRCLE_MUSSIC");
                            activity.startService(i);
                        }
                    }
                } else {
                    SettingsStore.setCircleMusic(activity, isChecked);
                    if (isChecked) {
                        showAd();
                        showWidgetTutorial();
                        Intent i = new Intent(activity, SongService.class);
                        i.setAction("ACTION_SHOW_CIRCLE_MUSSIC");
                        activity.startService(i);
                    } else {
                        Intent i = new Intent(activity, SongService.class);
                        i.setAction("ACTION_HIDE_CIRCLE_MUSSIC");
                        activity.startService(i);
                    }
                }

            } else {
                suppressCircleEvent = false;
            }
        });

        // Same suppress and permission pattern as the circle switch, but EdgeScreenService is
        // started or stopped directly, and the ad shows only on enabling.
        edgeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!suppressEdgeEvent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                        startActivityForResult(intent, REQUEST_EDGE_OVERLAY);
                    } else {
                        SettingsStore.setEdgeScreen(activity, isChecked);
                        if (isChecked) {
                            showAd();
                            Intent service = new Intent(activity, EdgeScreenService.class);
                            activity.startService(service);
                        } else {
                            Intent service = new Intent(activity, EdgeScreenService.class);
                            activity.stopService(service);
                        }
                    }

                } else {
                    SettingsStore.setEdgeScreen(activity, isChecked);
                    if (isChecked) {
                        Intent service = new Intent(activity, EdgeScreenService.class);
                        activity.startService(service);
                        showAd();
                    } else {
                        Intent service = new Intent(activity, EdgeScreenService.class);
                        activity.stopService(service);
                    }
                }
            } else {
                suppressEdgeEvent = false;
            }
        });

    }

    /**
     * Checks the radio equal to the stored count. A stored value other than 10, 20, 30, 50 or 100
     * leaves none checked. These checks run before the listeners are attached, so they do not
     * dismiss the dialog. Picking a value dismisses it, stores the count and trims the saved list
     * through saveNumSongLimit.
     */
    private void showNumSongDialog() {
        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_num_of_song_recently);
        RadioButton radio10 = dlg.findViewById(R.id.rb10);
        RadioButton radio20 = dlg.findViewById(R.id.rb20);
        RadioButton radio30 = dlg.findViewById(R.id.rb30);
        RadioButton radio50 = dlg.findViewById(R.id.rb50);
        RadioButton radio100 = dlg.findViewById(R.id.rb100);
        TextView cancelButton = dlg.findViewById(R.id.tvCancelDialogNumOfSongHistory);
        int numSongPlay = SettingsStore.getRecentSongCount(activity);
        if (numSongPlay == 10) {
            radio10.setChecked(true);
        } else {
            radio10.setChecked(false);
        }
        if (numSongPlay == 20) {
            radio20.setChecked(true);
        } else {
            radio20.setChecked(false);
        }
        if (numSongPlay == 30) {
            radio30.setChecked(true);
        } else {
            radio30.setChecked(false);
        }
        if (numSongPlay == 50) {
            radio50.setChecked(true);
        } else {
            radio50.setChecked(false);
        }
        if (numSongPlay == 100) {
            radio100.setChecked(true);
        } else {
            radio100.setChecked(false);
        }

        // Only the checked transition acts. An event with b false is ignored.
        radio10.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                dlg.dismiss();
                SettingsStore.setRecentSongCount(activity, 10);
                saveNumSongLimit(10);
            }

        });
        radio20.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                dlg.dismiss();
                SettingsStore.setRecentSongCount(activity, 20);
                saveNumSongLimit(20);
            }

        });

        radio30.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                dlg.dismiss();
                SettingsStore.setRecentSongCount(activity, 30);
                saveNumSongLimit(30);
            }

        });

        radio50.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                dlg.dismiss();
                SettingsStore.setRecentSongCount(activity, 50);
                saveNumSongLimit(50);
            }

        });

        radio100.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                dlg.dismiss();
                SettingsStore.setRecentSongCount(activity, 100);
                saveNumSongLimit(100);
            }

        });


        cancelButton.setOnClickListener(view -> dlg.dismiss());

        ThemeTinter.tintViews(activity, radio10, radio20, radio30, radio50, radio100, cancelButton);

        // The open and close animation is set on the window before show.
        Window window = dlg.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dlg.show();
    }

    /**
     * Shows only while the first-time flag is set. The dialog cannot be cancelled, so it closes
     * only through its button, which clears the flag and keeps it from showing again.
     */
    private void showWidgetTutorial() {
        boolean isFirstTime = SettingsStore.isFirstTutoCircleMusic(activity);
        if (!isFirstTime) return;
        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_tuto_widget);
        dlg.setCancelable(false);
        TextView tutorialButton = dlg.findViewById(R.id.tvGotItWidgetAudio);

        tutorialButton.setOnClickListener(view -> {
            dlg.dismiss();
            SettingsStore.setFirstTutoCircleMusic(activity, false);
        });

        Window window = dlg.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dlg.show();
    }

    private void showAd() {
        if (adHelper != null) {
            adHelper.show();
        }
    }

    /**
     * Public so the theme tint can be reapplied from outside. initViews also calls it after
     * setting the switch states.
     */
    public void refreshSwitches() {
        ThemeTinter.tintViews(activity, edgeSwitch, headsetSwitch, circleSwitch);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored and canDrawOverlays is checked again instead.
        if (requestCode == REQUEST_CIRCLE_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity)) {
                    // Set before setChecked(false) so the listener does not open the permission
                    // screen again; only when the switch is on, since otherwise no event fires to
                    // clear it.
                    suppressCircleEvent = circleSwitch.isChecked();
                    circleSwitch.setChecked(false);
                    SettingsStore.setCircleMusic(activity, false);
                } else if (!circleSwitch.isChecked()) {
                    // The permission now passes, so the listener stores the value, shows the
                    // tutorial and starts the circle.
                    circleSwitch.setChecked(true);
                } else {
                    // The switch is already on, so setChecked would fire no listener. The stored
                    // flag, the tutorial and the service start are therefore done here directly.
                    SettingsStore.setCircleMusic(activity, true);
                    showWidgetTutorial();
                    Intent i = new Intent(activity, SongService.class);
                    i.setAction("ACTION_SHOW_CIRCLE_MUSSIC");
                    activity.startService(i);
                }
            }
        }

        // Denial works as for the circle switch. Example: the user turns the edge switch on, then
        // denies; suppressEdgeEvent becomes true, and setChecked(false) fires the listener, which
        // only clears the flag. On grant, setChecked(true) fires the listener when the switch was
        // off; the explicit store and service start below also cover a switch that was already on.
        if (requestCode == REQUEST_EDGE_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity)) {
                    suppressEdgeEvent = edgeSwitch.isChecked();
                    edgeSwitch.setChecked(false);
                    SettingsStore.setEdgeScreen(activity, false);
                } else {
                    edgeSwitch.setChecked(true);
                    SettingsStore.setEdgeScreen(activity, true);
                    Intent service = new Intent(activity, EdgeScreenService.class);
                    activity.startService(service);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The circle, headset and edge rows invert the stored value rather than the switch state.
        // setChecked fires the listener only when it changes the state, and the listener does the
        // real work.
        switch (view.getId()) {
            case R.id.imgHideSettings:
                activity.onBackPressed();
                break;

            case R.id.layoutCircleSetting:
                boolean isCircleMusic = SettingsStore.isCircleMusic(activity);
                circleSwitch.setChecked(!isCircleMusic);
                break;
            case R.id.layoutHeadsetSetting:
                boolean isHeadsetEnable = SettingsStore.isHeadsetEnabled(activity);
                headsetSwitch.setChecked(!isHeadsetEnable);
                break;
            case R.id.layoutAddWidgetSetting:
                ((MainActivity) activity).pushFragment(R.id.myLayout, new AddWidgetFragment());
                break;
            case R.id.layoutEdgeMusic:
                boolean isEdgeMusic = SettingsStore.isEdgeScreen(activity);
                edgeSwitch.setChecked(!isEdgeMusic);
                break;
            case R.id.layoutNumSongSetting:
                showNumSongDialog();
                break;
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound only after initViews has set the initial states, so those setChecked
        // calls start no services or permission screens.
        initViews(view);
        bindListeners();
    }

    @SuppressLint("SetTextI18n")
    private void saveNumSongLimit(int num) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String recentlySongs = SettingsStore.getRecentlyList(activity);
        List<Song> songs;
        try {
            Type listType = new TypeToken<List<Song>>() {
            }.getType();
            songs = gson.fromJson(recentlySongs, listType);
        } catch (Exception e) {
            e.printStackTrace();
            songs = null;
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }

        // Trim the stored recently played list to the new limit
        if (songs.size() > num) {
            List<Song> tmp = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                if (i < num) {
                    tmp.add(songs.get(i));
                }
            }
            String json = gson.toJson(tmp);
            SettingsStore.setRecentlyList(activity, json);
        }
        numSongText.setText(num + " " + activity.getString(R.string.num_song));
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(15);
        }
    }
}
