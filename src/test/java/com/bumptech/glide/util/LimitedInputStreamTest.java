/*
 * Checks that LimitedInputStream, once marked, lets through no more than the mark's read limit
 * until reset, and then reads freely again.
 */
package com.bumptech.glide.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class LimitedInputStreamTest {

    @Test
    public void markCapsReadsAndSkipsUntilReset() throws Exception {
        LimitedInputStream in = new LimitedInputStream(
                new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
        byte[] buffer = new byte[8];
        assertEquals(10, in.available());

        // After mark(3) only three bytes may pass: skipping two and reading one use them up, so
        // the next reads return -1 and skip returns 0.
        in.mark(3);
        assertEquals(3, in.available());
        assertEquals(2, in.skip(2));
        assertEquals(1, in.read(buffer, 0, 8));
        assertEquals(3, buffer[0]);
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buffer, 0, 8));
        assertEquals(0, in.skip(5));

        // reset rewinds to the marked start and lifts the cap, so eight bytes come back starting
        // at 1, and then the ninth.
        in.reset();
        assertEquals(8, in.read(buffer, 0, 8));
        assertEquals(1, buffer[0]);
        assertEquals(9, in.read());
    }
}
