package com.mi.ringdroid;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a part out of an audio file without decoding it, so the kept audio is copied byte for byte.
 * Two formats can be cut this way: WAV whose samples come in fixed-size frames (PCM, float,
 * A-law, mu-law), cut on whole sample frames with the format chunk copied as it is; and MP3 (MPEG
 * audio layer III), cut on whole MPEG frames, leaving out the ID3 tags and the Xing/Info/VBRI
 * header frame, which would describe the whole song. Other files are refused by open.
 */
final class AudioCutter {
    /**
     * kbit/s, indexed by the header's 4-bit bitrate index. V1 is for MPEG-1 and V2 for MPEG-2 and
     * 2.5. mp3Frame refuses index 0 and index 15.
     */
    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Indexed by the version bits (0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1), then by the 2-bit
     * rate index. Version 1 and rate index 3 are refused before lookup.
     */
    private static final int[][] MP3_SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final File file;
    private final boolean wav;
    private int sampleRate;
    private long durationMs;
    // WAV: the format chunk's body, and where the samples are.
    private long fmtOffset;
    private int fmtSize;
    private int blockAlign;
    private long dataOffset;
    private long dataSize;
    // MP3: each frame's offset, length and first sample.
    private final List<long[]> frames = new ArrayList<>();

    private AudioCutter(File file, boolean wav) {
        this.file = file;
        this.wav = wav;
    }

    /** The cutter for this file, or null when it is neither such a WAV nor an MP3. */
    static AudioCutter open(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Files shorter than 12 bytes are only tried as MP3.
            byte[] head = new byte[12];
            if (in.length() >= 12) {
                in.readFully(head);
                if (tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
                    AudioCutter cutter = new AudioCutter(file, true);
                    // A RIFF/WAVE file is never tried as MP3, even when its WAV chunks are
                    // refused.
                    return cutter.readWav(in) ? cutter : null;
                }
            }
            AudioCutter cutter = new AudioCutter(file, false);
            return cutter.readMp3(in) ? cutter : null;
        }
    }

    long getDurationMs() {
        return durationMs;
    }

    /** The file name ending of the format, with its dot. */
    String getExtension() {
        return wav ? ".wav" : ".mp3";
    }

    String getMimeType() {
        return wav ? "audio/x-wav" : "audio/mpeg";
    }

    /** Writes the audio from startMs to endMs into out; false when that part holds no audio. */
    boolean cut(long startMs, long endMs, File out) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            return wav ? cutWav(in, startMs, endMs, os) : cutMp3(in, startMs, endMs, os);
        }
    }

    private boolean readWav(RandomAccessFile in) throws IOException {
        long pos = 12;
        byte[] chunk = new byte[8];
        // Each chunk has an 8-byte id and size header. The loop stops at the data chunk or at the
        // end of the file.
        while (pos + 8 <= in.length()) {
            in.seek(pos);
            in.readFully(chunk);
            long size = le(chunk, 4, 4);
            String id = tag(chunk, 0);
            // Only the first 16 bytes are read: format tag, channels, rate, byte rate and block
            // align. Longer bodies are still copied whole by cutWav.
            if (id.equals("fmt ") && size >= 16) {
                byte[] fmt = new byte[16];
                in.readFully(fmt);
                int format = (int) le(fmt, 0, 2);
                if (format != 1 && format != 3 && format != 6 && format != 7 && format != 0xFFFE)
                    return false;
                sampleRate = (int) le(fmt, 4, 4);
                blockAlign = (int) le(fmt, 12, 2);
                fmtOffset = pos + 8;
                fmtSize = (int) size;
            } else if (id.equals("data")) {
                // fmtSize stays 0 until a fmt chunk is read, so a data chunk before fmt is
                // refused.
                if (fmtSize == 0 || sampleRate <= 0 || blockAlign <= 0)
                    return false;
                dataOffset = pos + 8;
                // A streamed file may give no size or too large a one: the file's end bounds it.
                dataSize = Math.min(size, in.length() - dataOffset);
                // Whole frames only. For example, 176400 bytes with blockAlign 4 at 44100 Hz gives
                // 44100 frames, which is 1000 ms.
                durationMs = dataSize / blockAlign * 1000 / sampleRate;
                return true;
            }
            // Chunk bodies of odd length are followed by one pad byte.
            pos += 8 + size + (size & 1);
        }
        return false;
    }

    private boolean cutWav(RandomAccessFile in, long startMs, long endMs, OutputStream os) throws IOException {
        long totalFrames = dataSize / blockAlign;
        // Milliseconds are turned into frames, rounding down, with both ends clamped. For example,
        // 1500 ms at 44100 Hz is frame 66150. A start past the end gives 0 bytes and false.
        long first = Math.min(startMs * sampleRate / 1000, totalFrames);
        long last = Math.min(endMs * sampleRate / 1000, totalFrames);
        long bytes = (last - first) * blockAlign;
        if (bytes <= 0)
            return false;
        int fmtPad = fmtSize & 1;
        // Counts everything after the RIFF header: "WAVE", the fmt header, body and pad, then the
        // data header, body and pad.
        long riffSize = 4 + 8 + fmtSize + fmtPad + 8 + bytes + (bytes & 1);
        os.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(os, riffSize);
        os.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(os, fmtSize);
        copy(in, fmtOffset, fmtSize + fmtPad, os);
        os.write("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(os, bytes);
        copy(in, dataOffset + first * blockAlign, bytes, os);
        // The pad byte counts in riffSize but not in the data size.
        if ((bytes & 1) != 0)
            os.write(0);
        return true;
    }

    private boolean readMp3(RandomAccessFile in) throws IOException {
        long length = in.length();
        long pos = 0;
        byte[] h = new byte[10];
        if (length >= 10) {
            in.readFully(h);
            if (tag(h, 0).startsWith("ID3")) {
                // The ID3v2 size is syncsafe, 7 bits per byte. For example, 00 00 02 01 is 2*128+1
                // = 257. The footer flag 0x10 adds 10 more bytes.
                long size = ((h[6] & 0x7F) << 21) | ((h[7] & 0x7F) << 14) | ((h[8] & 0x7F) << 7) | (h[9] & 0x7F);
                pos = 10 + size + ((h[5] & 0x10) != 0 ? 10 : 0);
            }
        }
        long samples = 0;
        // Junk is searched for only up to 64 KiB past the tag, so a file that is not MP3 is
        // refused quickly.
        long searchEnd = pos + 65536;
        boolean first = true;
        while (pos + 4 <= length) {
            in.seek(pos);
            in.readFully(h, 0, 4);
            int[] frame = mp3Frame(h);
            if (frame == null) {
                // Before the first frame, junk is skipped; after it, anything else ends the audio.
                if (!first || pos >= searchEnd)
                    break;
                pos++;
                continue;
            }
            // The first frame fixes the rate. A frame with another rate, or one running past the
            // end of the file, ends the audio.
            if (sampleRate == 0)
                sampleRate = frame[1];
            if (frame[1] != sampleRate || pos + frame[0] > length)
                break;
            // Only the first frame can be dropped as an info frame. It adds no samples, so time 0
            // is the first audio frame.
            if (!first || !isInfoFrame(in, pos, frame[0])) {
                frames.add(new long[]{pos, frame[0], samples});
                samples += frame[2];
            }
            first = false;
            pos += frame[0];
        }
        if (frames.isEmpty())
            return false;
        durationMs = samples * 1000 / sampleRate;
        return true;
    }

    /** {length in bytes, sample rate, samples} of the layer III frame these 4 bytes begin, or null. */
    private static int[] mp3Frame(byte[] h) {
        // The 11-bit frame sync: all of byte 0 and the top 3 bits of byte 1.
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0)
            return null;
        int version = (h[1] >> 3) & 3;
        int layer = (h[1] >> 1) & 3;
        int bitrateIndex = (h[2] >> 4) & 15;
        int rateIndex = (h[2] >> 2) & 3;
        // Layer bits 01 mean layer III.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
            return null;
        int padding = (h[2] >> 1) & 1;
        int rate = MP3_SAMPLE_RATES[version][rateIndex];
        // MPEG-1 at 128 kbit/s and 44100 Hz: 144000*128/44100 = 417 bytes, or 418 with padding.
        if (version == 3)
            return new int[]{144000 * MP3_BITRATES_V1[bitrateIndex] / rate + padding, rate, 1152};
        return new int[]{72000 * MP3_BITRATES_V2[bitrateIndex] / rate + padding, rate, 576};
    }

    private static boolean isInfoFrame(RandomAccessFile in, long pos, int length) throws IOException {
        byte[] body = new byte[Math.min(length, 64)];
        in.seek(pos);
        in.readFully(body);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        return text.contains("Xing") || text.contains("Info") || text.contains("VBRI");
    }

    private boolean cutMp3(RandomAccessFile in, long startMs, long endMs, OutputStream os) throws IOException {
        boolean any = false;
        for (long[] frame : frames) {
            // A frame is kept when its start time lies in [startMs, endMs). The cut is whole
            // frames, each 1152/44100 ≈ 26 ms at 44100 Hz.
            long atMs = frame[2] * 1000 / sampleRate;
            if (atMs >= startMs && atMs < endMs) {
                copy(in, frame[0], frame[1], os);
                any = true;
            }
        }
        return any;
    }

    private static void copy(RandomAccessFile in, long from, long count, OutputStream os) throws IOException {
        byte[] buffer = new byte[65536];
        in.seek(from);
        while (count > 0) {
            // read may return fewer bytes than asked, so the loop runs until count is used up.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0)
                throw new IOException("The file ended early");
            os.write(buffer, 0, n);
            count -= n;
        }
    }

    private static String tag(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.ISO_8859_1);
    }

    /**
     * Unsigned little-endian value of count bytes.
     */
    private static long le(byte[] b, int at, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--)
            value = (value << 8) | (b[at + i] & 0xFF);
        return value;
    }

    /**
     * Only the low 32 bits are written.
     */
    private static void writeLe(OutputStream os, long value) throws IOException {
        for (int i = 0; i < 4; i++)
            os.write((int) (value >> (8 * i)) & 0xFF);
    }
}
