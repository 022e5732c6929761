/*
 * Caps reads and skips on the wrapped stream to the read limit given to the most recent mark, and
 * reset lifts the cap again. The limit field holds the shared state. Each read or skip first asks
 * clampToLimit how much it may ask the inner stream for, then passes the amount actually consumed
 * to updateLimit. Before any mark the field is UNSET, and every call passes straight through.
 */
package com.bumptech.glide.util;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    private static final int UNSET = Integer.MIN_VALUE;
    private static final int END_OF_STREAM = -1;

    private int limit = UNSET;
    public LimitedInputStream(@NonNull InputStream in) {
        super(in);
    }
    /** 长度限定 */
    private long clampToLimit(long byteCount) {
        // A budget of zero maps to END_OF_STREAM so callers stop. Otherwise a request of 10 bytes
        // with 4 left is cut to 4.
        if (limit == 0) return END_OF_STREAM;
        if (limit == UNSET || byteCount <= limit) return byteCount;
        return limit;
    }
    /** 之前读取了多少字节 */
    private void updateLimit(long read) {
        // An END_OF_STREAM result (-1) is not subtracted, so hitting the real end never raises the
        // remaining budget.
        if (limit != UNSET && read != END_OF_STREAM) {
            limit = (int) (limit - read);
        }
    }
    @Override public int available() throws IOException {
        return limit == UNSET ? super.available() : Math.min(limit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        limit = readLimit;
    }
    @Override public int read() throws IOException {
        if (clampToLimit(1L) == END_OF_STREAM) {
            return END_OF_STREAM;
        }
        int read = super.read();
        updateLimit(1L);
        return read;
    }
    @Override public synchronized void reset() throws IOException {
        super.reset();
        limit = UNSET;
    }
    @Override public long skip(long byteCount) throws IOException {
        long toSkipOrEos = clampToLimit(byteCount);
        // With the budget spent, skip reports 0 bytes rather than -1, as InputStream.skip never
        // returns a negative count.
        if (toSkipOrEos == END_OF_STREAM) return 0L;
        long skipped = super.skip(toSkipOrEos);
        updateLimit(skipped);
        return skipped;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // The cast cannot lose bits: byteCount is an int, and the limit it may be cut to is an int
        // too.
        int readLimit = (int) clampToLimit(byteCount);
        if (readLimit == END_OF_STREAM) return END_OF_STREAM;
        int read = super.read(buffer, byteOffset, readLimit);
        updateLimit(read);
        return read;
    }
}
