/*
 * Checks that GZIPUtils round-trips a repeated text payload through gzip and back, once between
 * files and once between in-memory streams. For files, the third argument decides whether the
 * source file is removed, and ungzip returns the number of uncompressed bytes it wrote. For
 * streams, the output must already be a complete gzip stream when the call returns, even though
 * the test never closes it.
 */
package com.calvatro.util.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GZIPUtilsTest {

    /**
     * A 14-byte chunk repeated 2000 times gives 28000 highly repetitive bytes, so the compressed
     * size must come out smaller.
     */
    private static final byte[] DATA = "gzip-data-123|".repeat(2000).getBytes();

    @Test
    void gzipsAndUngzipsFiles(@TempDir Path d) throws Exception {
        File a = d.resolve("a").toFile(), gz = d.resolve("a.gz").toFile(), b = d.resolve("b").toFile();
        Files.write(a.toPath(), DATA);
        // With true the source is removed once compressed, as the next assertion checks.
        GZIPUtils.gzip(a, gz, true);
        assertFalse(a.exists());
        assertEquals(DATA.length, GZIPUtils.ungzip(gz, b, true));
        assertFalse(gz.exists());
        assertArrayEquals(DATA, Files.readAllBytes(b.toPath()));
        // With false the source file is kept.
        GZIPUtils.gzip(b, gz, false);
        assertTrue(b.exists());
        GZIPUtils.ungzip(gz, a, false);
        assertTrue(gz.exists());
        assertArrayEquals(DATA, Files.readAllBytes(a.toPath()));
    }

    @Test
    void streamsAreCompleteWithoutClosing() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        // The stream form returns the count of input bytes read, here 28000, not the compressed
        // size.
        assertEquals(DATA.length, GZIPUtils.gzip(new ByteArrayInputStream(DATA), gz));
        assertTrue(gz.size() < DATA.length);
        // Decoding with the JDK reader succeeds only if gzip wrote the trailer itself, because gz
        // is never closed.
        assertArrayEquals(DATA, new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray())).readAllBytes());
        assertEquals(DATA.length, GZIPUtils.ungzip(new ByteArrayInputStream(gz.toByteArray()), out));
        assertArrayEquals(DATA, out.toByteArray());
    }
}
