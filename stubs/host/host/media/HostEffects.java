// Host stand-in for the device's audio effects, where Robolectric's own shadows answer too little
// for the player: an equalizer with five bands (60 Hz to 14 kHz, -15 to +15 dB) and ten presets
// that set the band levels, a bass boost that keeps its strength, and a visualizer with the
// capture size range and rate a device reports. Registered in robolectric.properties.
package host.media;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public final class HostEffects {
    private HostEffects() {
    }

    private static int intAt(ByteBuffer key, int index) {
        return key.capacity() >= (index + 1) * 4 ? key.duplicate().order(ByteOrder.nativeOrder()).getInt(index * 4) : -1;
    }

    private static ByteBuffer shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (int v : values) {
            buffer.putShort((short) v);
        }
        buffer.rewind();
        return buffer;
    }

    private static ByteBuffer ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
        for (int v : values) {
            buffer.putInt(v);
        }
        buffer.rewind();
        return buffer;
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Implements(Equalizer.class)
    public static class HostEqualizer extends ShadowAudioEffect {
        /**
         * These five bands and ten presets are fixed here, while on a device the band count,
         * centre frequencies and preset list come from that device's equalizer and can differ.
         */
        static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
        static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
                "Hip Hop", "Jazz", "Pop", "Rock"};
        /** Band levels in millibels of each preset. */
        static final int[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400},
                {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
                {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
                {500, 300, -100, 300, 500}};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            int band = intAt(key, 1);
            switch (intAt(key, 0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return Optional.of(shorts(CENTER_MILLIHERTZ.length));
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of(shorts(-1500, 1500));
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    return Optional.of(shorts(0));
                case Equalizer.PARAM_CENTER_FREQ:
                    return band >= 0 && band < CENTER_MILLIHERTZ.length
                            ? Optional.of(ints(CENTER_MILLIHERTZ[band])) : Optional.empty();
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(shorts(PRESET_NAMES.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return band >= 0 && band < PRESET_NAMES.length
                            ? Optional.of(ByteBuffer.wrap(PRESET_NAMES[band].getBytes(StandardCharsets.UTF_8)))
                            : Optional.empty();
                default:
                    return Optional.empty();
            }
        }

        /** Choosing a preset sets the band levels it stands for. */
        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            if (intAt(ByteBuffer.wrap(param, 0, psize).slice(), 0) == Equalizer.PARAM_CURRENT_PRESET) {
                int preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
                if (preset < 0 || preset >= PRESET_LEVELS.length) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                for (int band = 0; band < CENTER_MILLIHERTZ.length; band++) {
                    super.native_setParameter(8, bytes(ints(Equalizer.PARAM_BAND_LEVEL, band)), 2,
                            bytes(shorts(PRESET_LEVELS[preset][band])));
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    @Implements(BassBoost.class)
    public static class HostBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            switch (intAt(key, 0)) {
                case BassBoost.PARAM_STRENGTH_SUPPORTED:
                    // Strength support is always reported here, whereas a device reports whether
                    // its own bass boost supports strength.
                    return Optional.of(ints(1));
                case BassBoost.PARAM_STRENGTH:
                    return Optional.of(shorts(0));
                default:
                    return Optional.empty();
            }
        }
    }

    @Implements(android.media.audiofx.Visualizer.class)
    public static class HostVisualizer extends ShadowVisualizer {
        /** The visualizer that last got a capture listener: what a test feeds with sound. */
        public static HostVisualizer latest;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // This range is fixed here, and so is the maximum rate below, while on a device both
            // come from the platform's native visualizer.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(android.media.audiofx.Visualizer.OnDataCaptureListener listener,
                                             int rate, boolean waveform, boolean fft) {
            latest = this;
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }
    }
}
