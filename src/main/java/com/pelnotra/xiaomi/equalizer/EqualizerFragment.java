/*
 * Drives an audio-effects screen whose controls act on the static equalizer, bass boost and preset
 * reverb objects held by SongService: five band seek bars, a line chart of those bands, two knobs,
 * a horizontal preset list and an on/off switch. onViewCreated reads saved values from
 * SongPreferences and SettingsStore and the live effect state, then attaches listeners that write
 * each change both to the effect and back to the preferences. The bandLevels array, selectedPreset
 * and the presets list are shared between the fragment, the seek bar listeners and the inner
 * PresetAdapter, so the chart, the highlighted preset and the effect stay in step. Views must
 * exist before applyTheme runs, and band wiring happens only when the equalizer exists. On
 * leaving, onDestroyView stores the five band levels.
 */
package com.pelnotra.xiaomi.equalizer;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.model.line.LineChartDataSet;
import app.playback.PlaybackHelper;
import app.util.SettingsStore;
import app.util.SongPreferences;
import app.util.ThemeTinter;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.SelectableItem;
import com.pelnotra.xiaomi.service.SongService;

import java.util.ArrayList;

/**
 * Every effect call goes through SongService's static fields, so each path first checks for null
 * or catches the exception, because the service may not have created the effects yet.
 */
public class EqualizerFragment extends BaseFragment {
    /**
     * Sizes bandLevels; it is declared before that array, so the array gets 5 slots.
     */
    short bandCount = 5;
    private AnalogController bassController;
    private AnalogController surroundController;
    /**
     * Holds one chart point per band, added in initBandSeekBars, so it stays empty when no
     * equalizer exists.
     */
    private LineChartDataSet chartData;
    private LineChartView chartView;
    private Paint gridPaint;
    private View blockerView;
    private PresetAdapter presetAdapter;
    private RecyclerView presetList;
    /**
     * Band indices 0..4 match the five seek bars and labels.
     */
    private final short firstBandIndex = 0;
    private final short secondBandIndex = 1;
    private final short thirdBandIndex = 2;
    private final short fourthBandIndex = 3;
    private final short fifthBandIndex = 4;
    /**
     * Each band's level minus the equalizer's minimum level, so every entry runs from 0 up to the
     * seek bar maximum. The chart and the seek bars are fed from here.
     */
    private float[] bandLevels = new float[bandCount];
    private ImageView backButton;
    private SwitchCompat equalizerSwitch;
    private SeekBar bandSeekBar1;
    private SeekBar bandSeekBar2;
    private SeekBar bandSeekBar3;
    private SeekBar bandSeekBar4;
    private SeekBar bandSeekBar5;
    private TextView frequencyLabel1;
    private TextView frequencyLabel2;
    private TextView frequencyLabel3;
    private TextView frequencyLabel4;
    private TextView frequencyLabel5;
    /**
     * Index into presets of the highlighted entry; 8 is the custom entry that band dragging
     * switches to.
     */
    private int selectedPreset = 0;
    /**
     * Shared with PresetAdapter, which reads it for binding and toggles the selected flags on
     * click; exactly one item should carry selected = true.
     */
    private ArrayList<SelectableItem> presets = new ArrayList<>();
    /**
     * Both stay -1 until the matching knob moves, and then hold the last value sent to the effect.
     */
    private short surroundPreset = -1;
    private short bassStrength = -1;
    private double strokeWidthScale = 1.0d;

    public EqualizerFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer, container, false);
    }

    @Override
    public void onDestroyView() {
        // Saves the levels only when all three effects exist. The raw equalizer levels are stored
        // as strings, not the offset values kept in bandLevels.
        if (!(SongService.equalizer == null || SongService.bassBoost == null || SongService.presetReverb == null)) {
            SongPreferences.setEqSeekbar60Hz(this.activity, String.valueOf(SongService.equalizer.getBandLevel(firstBandIndex)));
            SongPreferences.setEqSeekbar230Hz(this.activity, String.valueOf(SongService.equalizer.getBandLevel(secondBandIndex)));
            SongPreferences.setEqSeekbar910Hz(this.activity, String.valueOf(SongService.equalizer.getBandLevel(thirdBandIndex)));
            SongPreferences.setEqSeekbar3600Hz(this.activity, String.valueOf(SongService.equalizer.getBandLevel(fourthBandIndex)));
            SongPreferences.setEqSeekbar14000Hz(this.activity, String.valueOf(SongService.equalizer.getBandLevel(fifthBandIndex)));
        }
        super.onDestroyView();
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        final View view = rootView;

        // Read once and used for both the switch state and the blocker overlay, so the two agree
        // when the view opens.
        final boolean equalizerOn = SettingsStore.isEqualizerSwitchOn(this.activity);

        this.backButton = (ImageView) rootView.findViewById(R.id.equalizer_back_btn);
        this.backButton.setOnClickListener(v -> {
            if (this.activity != null) {
                this.activity.onBackPressed();
            }
        });

        this.blockerView = rootView.findViewById(R.id.equalizerBlocker);
        // The blocker covers the controls while the equalizer is off and is removed when it is on.
        this.blockerView.setVisibility(equalizerOn ? View.GONE : View.VISIBLE);
        this.equalizerSwitch = (SwitchCompat) rootView.findViewById(R.id.equalizer_switch);

        this.equalizerSwitch.setChecked(equalizerOn);

        // The listener is set after setChecked, so restoring the saved state does not re-enable
        // the effects or write the setting again.
        this.equalizerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The three effects are toggled together and only when all of them exist; otherwise
            // only the stored setting and the overlay change.
            if (!(SongService.equalizer == null || SongService.bassBoost == null || SongService.presetReverb == null)) {
                SongService.equalizer.setEnabled(isChecked);
                SongService.bassBoost.setEnabled(isChecked);
                SongService.presetReverb.setEnabled(isChecked);
            }
            // Saved even when the effects are missing, so the choice still holds once the service
            // creates them.
            SettingsStore.setEqualizerSwitch(this.activity, isChecked);
            this.blockerView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });

        this.bandSeekBar1 = (SeekBar) rootView.findViewById(R.id.seekBar1);
        this.bandSeekBar2 = (SeekBar) rootView.findViewById(R.id.seekBar2);
        this.bandSeekBar3 = (SeekBar) rootView.findViewById(R.id.seekBar3);
        this.bandSeekBar4 = (SeekBar) rootView.findViewById(R.id.seekBar4);
        this.bandSeekBar5 = (SeekBar) rootView.findViewById(R.id.seekBar5);
        this.frequencyLabel1 = (TextView) rootView.findViewById(R.id.textView1);
        this.frequencyLabel2 = (TextView) rootView.findViewById(R.id.textView2);
        this.frequencyLabel3 = (TextView) rootView.findViewById(R.id.textView3);
        this.frequencyLabel4 = (TextView) rootView.findViewById(R.id.textView4);
        this.frequencyLabel5 = (TextView) rootView.findViewById(R.id.textView5);
        // getCenterFreq returns milliHertz, so it is divided by 1000; for example, 60000 is shown
        // as "60Hz".
        // Without the service's effects (not started yet) the bands keep the layout's labels and
        // stay still.
        if (SongService.equalizer != null) {
            this.frequencyLabel1.setText((SongService.equalizer.getCenterFreq(firstBandIndex) / 1000) + "Hz");
            this.frequencyLabel2.setText((SongService.equalizer.getCenterFreq(secondBandIndex) / 1000) + "Hz");
            this.frequencyLabel3.setText((SongService.equalizer.getCenterFreq(thirdBandIndex) / 1000) + "Hz");
            this.frequencyLabel4.setText((SongService.equalizer.getCenterFreq(fourthBandIndex) / 1000) + "Hz");
            this.frequencyLabel5.setText((SongService.equalizer.getCenterFreq(fifthBandIndex) / 1000) + "Hz");
        }
        // The chart and its data set are rebuilt with each new view; points are added later in
        // initBandSeekBars.
        this.chartView = (LineChartView) rootView.findViewById(R.id.lineChart);
        this.gridPaint = new Paint();
        this.chartData = new LineChartDataSet();
        this.bassController = (AnalogController) rootView.findViewById(R.id.controllerBass);
        this.surroundController = (AnalogController) rootView.findViewById(R.id.controller3D);
        this.bassController.setLabel("");
        this.surroundController.setLabel("");
        this.bassController.invalidate();
        this.surroundController.invalidate();
        // Both values stay 0 when the effect is missing or the preference read throws, and then
        // they reach the zero branch below.
        int bassValue = 0;

        int surroundValue = 0;

        if (SongService.bassBoost != null) {
            try {
                bassValue = SongPreferences.getEqBassStrength(this.activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (SongService.presetReverb != null) {
            try {
                surroundValue = SongPreferences.getEqReverbPreset(this.activity);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // A stored or fallback 0 puts the knob at 1 rather than 0; any other saved value is
        // restored as is. No listener is attached yet, so this does not touch the effects.
        if (bassValue == 0) {
            this.bassController.setProgress(1);
        } else {
            this.bassController.setProgress(bassValue);
        }
        if (surroundValue == 0) {
            this.surroundController.setProgress(1);
        } else {
            this.surroundController.setProgress(surroundValue);
        }

        // Strength is progress times about 1000/19; for example, progress 19 gives 1000 and
        // progress 1 gives 52 after the short cast. The raw progress, not the strength, goes to
        // the preferences.
        this.bassController.setOnProgressChangedListener(progress -> {
            // Scale controller progress to a bass boost strength
            this.bassStrength = (short) (progress * 52.63158f);
            SongPreferences.setEqBassStrength(this.activity, progress);
            try {
                SongService.bassBoost.setStrength(this.bassStrength);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        this.surroundController.setOnProgressChangedListener(progress -> {
            // Integer maths maps progress onto a preset number: progress 19 gives 114/19 = 6,
            // progress 10 gives 60/19 = 3, and progress 3 gives 18/19 = 0.
            this.surroundPreset = (short) ((progress * 6) / 19);
            SongPreferences.setEqReverbPreset(this.activity, progress);
            try {
                SongService.presetReverb.setPreset(this.surroundPreset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        this.gridPaint.setColor(Color.parseColor("#555555"));
        this.gridPaint.setStrokeWidth((float) (1.1d * this.strokeWidthScale));
        this.chartData.setSmooth(true);
        this.chartData.setThickness(10.0f);
        this.chartView.setXAxis(false);
        this.chartView.setYAxis(false);
        this.chartView.setYLabels(ChartView.LabelPosition.NONE);
        this.chartView.setXLabels(ChartView.LabelPosition.NONE);
        // With no visible axes, labels or grid lines, the chart shows only the smoothed curve.
        this.chartView.setGrid(ChartView.GridType.NONE, 7, 10, this.gridPaint);
        // The chart points are offset band levels starting at 0, so this range leaves some room
        // around them; for example, a band range of -1500..1500 mB gives points from 0 to 3000.
        this.chartView.setAxisBorderValues(-300, 3300);
        this.chartView.addData(this.chartData);
        this.chartView.show();
        Button button = new Button(this.activity);
        button.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.icon_active));

        button.setTextColor(Color.WHITE);
        // The list is rebuilt before the saved index is applied, so the selected flag lands on a
        // fresh item.
        initPresets();
        this.selectedPreset = SongPreferences.getEqPreset(this.activity);
        // A saved index above 8 falls back to the custom entry at 8, and that fallback is stored
        // in selectedPreset.
        if (this.selectedPreset <= 8) {
            this.presets.get(this.selectedPreset).selected = true;
        } else {
            this.selectedPreset = 8;
            this.presets.get(8).selected = true;
        }
        // Scrolls so the restored selection is visible when the row first shows.
        this.presetList = (RecyclerView) view.findViewById(R.id.rvEqualizer);
        this.presetAdapter = new PresetAdapter();
        this.presetList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.presetList.setAdapter(this.presetAdapter);
        this.presetList.scrollToPosition(this.selectedPreset);
        // Runs after the adapter is created, because applyTheme notifies it when a theme exists.
        applyTheme();
        // Without the equalizer the seek bars get no range, value or listener, and the chart has
        // no points.
        if (SongService.equalizer != null) {
            initBandSeekBars(view);
        }
    }

    /**
     * The order of the entries fixes their indices: positions 0 to 7 are passed to usePreset on
     * click, and 8 is custom.
     */
    private void initPresets() {
        // The list outlives the view, so a recreated view starts it again.
        this.presets.clear();
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_normal)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_classical)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_dance)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_flat)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_folk)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_heavy_metal)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_hiphop)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_jazz)));
        this.presets.add(new SelectableItem(this.activity.getString(R.string.equalizer_custom)));
    }

    // Index 8 is the custom preset
    private void selectCustomPreset() {
        // Runs when a band drag starts; if custom is already selected, nothing changes, so
        // repeated drags do not refresh the list.
        if (this.selectedPreset != 8) {
            this.presets.get(this.selectedPreset).selected = false;
            this.presets.get(8).selected = true;
            SongPreferences.setEqPreset(this.activity, 8);
            this.selectedPreset = 8;
            this.presetList.scrollToPosition(8);
            this.presetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Theme colours are applied only when a theme is available. The chart line, both knobs and all
     * seek bars share the same accent colour.
     */
    public void applyTheme() {
        // Tinting of the switch and labels happens even when no theme is returned; the rest needs
        // a theme.
        ThemeTinter.tintViews(this.activity, this.equalizerSwitch, this.frequencyLabel1, this.frequencyLabel2, this.frequencyLabel3, this.frequencyLabel4, this.frequencyLabel5);
        DisplayConfig currentTheme = PlaybackHelper.getCurrentTheme(this.activity);
        if (currentTheme != null) {
            int accentColor = ContextCompat.getColor(this.activity, currentTheme.getAccentColor());
            this.chartData.setColor(accentColor);
            this.bassController.circlePaint.setColor(accentColor);
            this.bassController.indicatorPaint.setColor(accentColor);
            this.surroundController.circlePaint.setColor(accentColor);
            this.surroundController.indicatorPaint.setColor(accentColor);
            int seekBarRes = currentTheme.getSeekBarRes();
            this.bandSeekBar1.setProgressDrawable(getResources().getDrawable(seekBarRes));
            this.bandSeekBar2.setProgressDrawable(getResources().getDrawable(seekBarRes));
            this.bandSeekBar3.setProgressDrawable(getResources().getDrawable(seekBarRes));
            this.bandSeekBar4.setProgressDrawable(getResources().getDrawable(seekBarRes));
            this.bandSeekBar5.setProgressDrawable(getResources().getDrawable(seekBarRes));
            // Rebinding lets selected rows pick up the new theme's button background.
            this.presetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each band's level range onto a seek bar starting at 0; for example, a range of
     * -1500..1500 gives max 3000, and a level of 0 becomes progress 1500.
     */
    @SuppressLint({"SetTextI18n"})
    private void initBandSeekBars(View view) {
        // Captured as final so the listeners below can add it back when turning progress into a
        // level.
        final short minLevel = SongService.equalizer.getBandLevelRange()[0];
        short maxLevel = SongService.equalizer.getBandLevelRange()[1];
        this.bandSeekBar1.setMax(maxLevel - minLevel);
        this.bandSeekBar2.setMax(maxLevel - minLevel);
        this.bandSeekBar3.setMax(maxLevel - minLevel);
        this.bandSeekBar4.setMax(maxLevel - minLevel);
        this.bandSeekBar5.setMax(maxLevel - minLevel);
        // Read from the equalizer rather than from the preferences, so the bars show what the
        // effect currently applies.
        this.bandLevels[0] = SongService.equalizer.getBandLevel(firstBandIndex) - minLevel;
        this.bandLevels[1] = SongService.equalizer.getBandLevel(secondBandIndex) - minLevel;
        this.bandLevels[2] = SongService.equalizer.getBandLevel(thirdBandIndex) - minLevel;
        this.bandLevels[3] = SongService.equalizer.getBandLevel(fourthBandIndex) - minLevel;
        this.bandLevels[4] = SongService.equalizer.getBandLevel(fifthBandIndex) - minLevel;
        // Each point is labelled with the text now in its frequency label, which is the
        // equalizer's centre frequency set in onViewCreated.
        this.chartData.addPoint(this.frequencyLabel1.getText().toString(), this.bandLevels[0]);
        this.chartData.addPoint(this.frequencyLabel2.getText().toString(), this.bandLevels[1]);
        this.chartData.addPoint(this.frequencyLabel3.getText().toString(), this.bandLevels[2]);
        this.chartData.addPoint(this.frequencyLabel4.getText().toString(), this.bandLevels[3]);
        this.chartData.addPoint(this.frequencyLabel5.getText().toString(), this.bandLevels[4]);
        // Progress is set before the listeners are attached, so this first fill does not write the
        // levels back to the equalizer.
        this.bandSeekBar1.setProgress((int) this.bandLevels[0]);
        this.bandSeekBar2.setProgress((int) this.bandLevels[1]);
        this.bandSeekBar3.setProgress((int) this.bandLevels[2]);
        this.bandSeekBar4.setProgress((int) this.bandLevels[3]);
        this.bandSeekBar5.setProgress((int) this.bandLevels[4]);
        // Every band uses the same listener pattern with its own band index and bandLevels slot.
        // Progress changes from code also reach onProgressChanged, which is how a preset click
        // refreshes the chart.
        this.bandSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns progress back into a level; for example, progress 1500 with minimum -1500
                // sets level 0.
                SongService.equalizer.setBandLevel(firstBandIndex, (short) (progress + minLevel));
                // Stores the level the equalizer reports after the write, so the chart follows the
                // effect's actual value rather than the requested one.
                EqualizerFragment.this.bandLevels[0] = SongService.equalizer.getBandLevel(firstBandIndex) - minLevel;
                // All five values are pushed each time, since only one slot changed but the data
                // set takes the whole array.
                EqualizerFragment.this.chartData.updateValues(EqualizerFragment.this.bandLevels);
                EqualizerFragment.this.chartView.notifyDataUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only a touch drag switches the list to custom; setProgress calls from preset
                // clicks do not start tracking, so they keep their preset.
                EqualizerFragment.this.selectCustomPreset();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.bandSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SongService.equalizer.setBandLevel(secondBandIndex, (short) (progress + minLevel));
                EqualizerFragment.this.bandLevels[1] = SongService.equalizer.getBandLevel(secondBandIndex) - minLevel;
                EqualizerFragment.this.chartData.updateValues(EqualizerFragment.this.bandLevels);
                EqualizerFragment.this.chartView.notifyDataUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EqualizerFragment.this.selectCustomPreset();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.bandSeekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SongService.equalizer.setBandLevel(thirdBandIndex, (short) (progress + minLevel));
                EqualizerFragment.this.bandLevels[2] = SongService.equalizer.getBandLevel(thirdBandIndex) - minLevel;
                EqualizerFragment.this.chartData.updateValues(EqualizerFragment.this.bandLevels);
                EqualizerFragment.this.chartView.notifyDataUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EqualizerFragment.this.selectCustomPreset();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.bandSeekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SongService.equalizer.setBandLevel(fourthBandIndex, (short) (progress + minLevel));
                EqualizerFragment.this.bandLevels[3] = SongService.equalizer.getBandLevel(fourthBandIndex) - minLevel;
                EqualizerFragment.this.chartData.updateValues(EqualizerFragment.this.bandLevels);
                EqualizerFragment.this.chartView.notifyDataUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EqualizerFragment.this.selectCustomPreset();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.bandSeekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SongService.equalizer.setBandLevel(fifthBandIndex, (short) (progress + minLevel));
                EqualizerFragment.this.bandLevels[4] = SongService.equalizer.getBandLevel(fifthBandIndex) - minLevel;
                EqualizerFragment.this.chartData.updateValues(EqualizerFragment.this.bandLevels);
                EqualizerFragment.this.chartView.notifyDataUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EqualizerFragment.this.selectCustomPreset();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Binds the shared presets list, reading the fragment's selection state, and handles clicks
     * that change the preset.
     */
    private class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {
        PresetAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
            // The position indexes the fragment's presets list directly, so the list must not
            // change size without a notify call.
            SelectableItem presetsItem = EqualizerFragment.this.presets.get(position);
            holder.presetName.setText(presetsItem.getName());
            // A selected row gets the theme's button background; with no theme its background is
            // left as it was.
            if (presetsItem.selected) {
                DisplayConfig currentTheme = PlaybackHelper.getCurrentTheme(EqualizerFragment.this.activity);
                if (currentTheme != null) {
                    holder.presetName.setBackgroundResource(currentTheme.getButtonBackgroundRes());
                    return;
                }
                return;
            }
            // Rows that are not selected all get this drawable.
            holder.presetName.setBackgroundResource(R.drawable.bg_preset_selected);
        }

        @Override
        @NonNull
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the fragment's activity so the rows use its theme.
            return new PresetViewHolder(LayoutInflater.from(EqualizerFragment.this.activity).inflate(R.layout.adapter_equalizer, parent, false));
        }

        @Override
        public int getItemCount() {
            return EqualizerFragment.this.presets.size();
        }

        /**
         * Each row listens for clicks itself and resolves its current adapter position when
         * tapped.
         */
        public class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView presetName;

            PresetViewHolder(View v) {
                super(v);
                this.presetName = (TextView) v.findViewById(R.id.tvItemEqualizer);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The adapter position of the row that was clicked, which becomes the new
                // selection. -1 means the holder is no longer bound to a position.
                int clickedPosition = getAdapterPosition();
                // Clicking the row that is already selected, or a row that is being removed, does
                // nothing.
                if (clickedPosition != RecyclerView.NO_POSITION && clickedPosition != EqualizerFragment.this.selectedPreset) {
                    // The new item is flagged before the old one is cleared, so one item is always
                    // marked selected.
                    EqualizerFragment.this.presets.get(clickedPosition).selected = true;
                    EqualizerFragment.this.presets.get(EqualizerFragment.this.selectedPreset).selected = false;
                    EqualizerFragment.this.selectedPreset = clickedPosition;
                    EqualizerFragment.this.presetAdapter.notifyDataSetChanged();
                    // The selection is saved before usePreset runs, so it stays stored even if
                    // applying the preset throws.
                    SongPreferences.setEqPreset(EqualizerFragment.this.activity, clickedPosition);
                    // Custom keeps the current band levels; only indices 0 to 7 load a preset into
                    // the equalizer.
                    if (clickedPosition != 8) {
                        try {
                            // The list position is used directly as the equalizer's preset number,
                            // so entries 0 to 7 must match its preset order.
                            SongService.equalizer.usePreset((short) clickedPosition);
                            // Re-reads each band after the preset loads and offsets it by the
                            // range minimum, as initBandSeekBars does.
                            short minLevel = SongService.equalizer.getBandLevelRange()[0];
                            EqualizerFragment.this.bandLevels[0] = SongService.equalizer.getBandLevel(firstBandIndex) - minLevel;
                            EqualizerFragment.this.bandLevels[1] = SongService.equalizer.getBandLevel(secondBandIndex) - minLevel;
                            EqualizerFragment.this.bandLevels[2] = SongService.equalizer.getBandLevel(thirdBandIndex) - minLevel;
                            EqualizerFragment.this.bandLevels[3] = SongService.equalizer.getBandLevel(fourthBandIndex) - minLevel;
                            EqualizerFragment.this.bandLevels[4] = SongService.equalizer.getBandLevel(fifthBandIndex) - minLevel;
                            // Moving the bars fires their onProgressChanged listeners, which write
                            // the same levels back and redraw the chart.
                            EqualizerFragment.this.bandSeekBar1.setProgress((int) EqualizerFragment.this.bandLevels[0]);
                            EqualizerFragment.this.bandSeekBar2.setProgress((int) EqualizerFragment.this.bandLevels[1]);
                            EqualizerFragment.this.bandSeekBar3.setProgress((int) EqualizerFragment.this.bandLevels[2]);
                            EqualizerFragment.this.bandSeekBar4.setProgress((int) EqualizerFragment.this.bandLevels[3]);
                            EqualizerFragment.this.bandSeekBar5.setProgress((int) EqualizerFragment.this.bandLevels[4]);
                        } catch (Exception e) {
                            // Any failure here, including a missing equalizer, ends in a toast;
                            // the list selection and the saved preset keep the new choice.
                            ToastHelper.showCustomToast(EqualizerFragment.this.activity, EqualizerFragment.this.activity.getString(R.string.update_equlizer_error));
                        }
                    }
                }
            }
        }
    }
}
