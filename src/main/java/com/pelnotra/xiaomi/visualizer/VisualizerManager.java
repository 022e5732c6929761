/*
 * Keeps one process-wide Visualizer bound to an audio session and forwards each waveform capture
 * to whichever VisualizerView is attached. setAudioSessionId releases the old capture before
 * building a new one. attachView chooses the receiver, and release tears down capture and drops
 * the view. init only records the session id; it does not start capture, so the waveform begins
 * flowing only after setAudioSessionId.
 */
package com.pelnotra.xiaomi.visualizer;

import android.media.AudioManager;
import android.media.audiofx.Visualizer;

/**
 * One Visualizer on the player's audio session, feeding its waveform to the attached view.
 * Failures (no RECORD_AUDIO permission, an effect the device refuses) leave it without capture.
 */
public class VisualizerManager implements Visualizer.OnDataCaptureListener {
    /**
     * Created lazily by getInstance. The method is synchronized, so concurrent first calls cannot
     * create two managers.
     */
    private static VisualizerManager instance;
    private Visualizer visualizer;
    private VisualizerView view;
    private int sessionId = -1;

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    public void init(AudioManager audioManager, int audioSessionId) {
        sessionId = audioSessionId;
    }

    /** Binds a new Visualizer to the session, replacing the previous one. */
    public void setAudioSessionId(int audioSessionId) {
        sessionId = audioSessionId;
        releaseVisualizer();
        try {
            visualizer = new Visualizer(audioSessionId);
            // The capture size can be changed only while the effect is disabled, so it is switched
            // off first and enabled again after configuration.
            visualizer.setEnabled(false);
            // Takes the largest capture size the device allows, captures at half the maximum rate,
            // and asks for waveform data but not FFT data.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            visualizer = null;
        }
    }

    public void attachView(VisualizerView visualizerView) {
        view = visualizerView;
    }

    public void release() {
        releaseVisualizer();
        view = null;
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when disabling or releasing threw, so a later setAudioSessionId never
            // reuses the old object.
            visualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
        // The view is null before attachView and after release; frames that arrive then are
        // dropped.
        if (view != null) {
            view.updateWaveform(waveform);
        }
    }

    /**
     * Left empty because FFT capture is not requested when the listener is registered.
     */
    @Override
    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
    }
}
