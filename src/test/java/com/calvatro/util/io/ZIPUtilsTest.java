/*
 * Checks ZIPUtils archiving and extraction. A folder tree holding a nested file and an empty
 * subfolder, plus a loose file, is zipped to a file or a stream and then unzipped into a folder.
 * Both directions return the total bytes of file content. Extraction is also checked with a
 * predicate filter and with a list of file names not to overwrite. Entry names that would resolve
 * outside the target folder must fail with IOException on both the file and the stream overloads.
 */
package com.calvatro.util.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZIPUtilsTest {

    /**
     * 20000 characters; with "bbb" and "cc" the payload totals 20005 bytes, the figure the counts
     * are checked against.
     */
    private static final String BIG = "0123456789".repeat(2000);

    @TempDir
    Path d;

    /**
     * Builds src/f with a.txt (20000 bytes), sub/b.txt (3) and an empty folder, plus src/c.txt (2)
     * beside it. The folder and the loose file are returned as the two sources, so the archive
     * holds f/... and c.txt at its top level. Each call rewrites the same files, so calling it
     * twice in one test is harmless.
     */
    private File[] sources() throws IOException {
        Path f = d.resolve("src/f");
        Files.createDirectories(f.resolve("sub"));
        Files.createDirectories(f.resolve("empty"));
        Files.writeString(f.resolve("a.txt"), BIG);
        Files.writeString(f.resolve("sub/b.txt"), "bbb");
        Files.writeString(d.resolve("src/c.txt"), "cc");
        return new File[] {f.toFile(), d.resolve("src/c.txt").toFile()};
    }

    private String read(String p) throws IOException {
        return Files.readString(d.resolve(p));
    }

    /**
     * The zipped folder comes back under its own name, and the empty folder must exist as a
     * directory, so it needs an entry of its own in the archive.
     */
    private void assertUnzipped(String out) throws IOException {
        assertEquals(BIG, read(out + "/f/a.txt"));
        assertEquals("bbb", read(out + "/f/sub/b.txt"));
        assertEquals("cc", read(out + "/c.txt"));
        assertTrue(Files.isDirectory(d.resolve(out + "/f/empty")));
    }

    @Test
    void zipsAndUnzipsFilesAndFolders() throws Exception {
        File zip = d.resolve("x.zip").toFile();
        assertEquals(20005, ZIPUtils.zip(sources(), zip));
        assertEquals(20005, ZIPUtils.unzip(zip, d.resolve("out").toFile()));
        assertUnzipped("out");
    }

    @Test
    void zipsAndUnzipsStreams() throws Exception {
        ByteArrayOutputStream stored = new ByteArrayOutputStream(), packed = new ByteArrayOutputStream();
        // Level 9 against level 0: the stored copy must be more than 10000 bytes larger, because
        // the repeated digits deflate heavily.
        assertEquals(20005, ZIPUtils.zip(sources(), packed, 9));
        ZIPUtils.zip(sources(), stored, 0);
        assertTrue(stored.size() > packed.size() + 10000);
        assertEquals(20005, ZIPUtils.unzip(new ByteArrayInputStream(packed.toByteArray()), d.resolve("out").toFile()));
        assertUnzipped("out");
    }

    @Test
    void unzipsOnlyFilteredEntries() throws Exception {
        File zip = d.resolve("x.zip").toFile(), out = d.resolve("out").toFile();
        ZIPUtils.zip(sources(), zip);
        // The predicate receives a File, and only b.txt passes, so the count is 3, its size. a.txt
        // and c.txt are not written.
        assertEquals(3, ZIPUtils.unzip(zip, out, f -> f.getName().equals("b.txt")));
        assertEquals("bbb", read("out/f/sub/b.txt"));
        assertFalse(new File(out, "f/a.txt").exists());
        assertFalse(new File(out, "c.txt").exists());
    }

    @Test
    void keepsExistingFilesNamedNotToOverride() throws Exception {
        File zip = d.resolve("x.zip").toFile();
        ZIPUtils.zip(sources(), zip);
        Files.createDirectories(d.resolve("out/f/sub"));
        Files.writeString(d.resolve("out/c.txt"), "old");
        Files.writeString(d.resolve("out/f/a.txt"), "old");
        // The trailing names are files to keep if present. c.txt exists and is kept, a.txt exists
        // but is not named so it is overwritten, and b.txt is named but absent so it is written:
        // 20000 + 3 = 20003.
        assertEquals(20003, ZIPUtils.unzip(zip, d.resolve("out").toFile(), "c.txt", "b.txt"));
        assertEquals("old", read("out/c.txt"));
        assertEquals(BIG, read("out/f/a.txt"));
        assertEquals("bbb", read("out/f/sub/b.txt"));
        Files.writeString(d.resolve("out/f/sub/b.txt"), "old");
        // Stream overload: b.txt now exists and is kept, while c.txt is no longer named and is
        // rewritten: 20000 + 2 = 20002.
        assertEquals(20002, ZIPUtils.unzip(Files.newInputStream(zip.toPath()), d.resolve("out").toFile(), "b.txt"));
        assertEquals("old", read("out/f/sub/b.txt"));
        assertEquals("cc", read("out/c.txt"));
        // an entry written with backslashes is matched by its last name segment too
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("f\\sub\\b.txt"));
            z.write('n');
        }
        assertEquals(0, ZIPUtils.unzip(new ByteArrayInputStream(b.toByteArray()), d.resolve("out").toFile(), "b.txt"));
        assertEquals("old", read("out/f/sub/b.txt"));
    }

    @Test
    void refusesEntriesLeavingTheFolder() throws Exception {
        File out = Files.createDirectories(d.resolve("out")).toFile(), zip = d.resolve("x.zip").toFile();
        // Each name climbs out of the target with "..", through forward slashes, backslashes, or
        // both. The "a/" directory entry comes first, so the second name passes through a real
        // folder before going up two levels.
        for (String name : new String[] {"../evil.txt", "a/..\\..\\evil.txt", "../outside/x.txt"}) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("a/"));
                z.putNextEntry(new ZipEntry(name));
                z.write(1);
            }
            Files.write(zip.toPath(), b.toByteArray());
            assertThrows(IOException.class, () -> ZIPUtils.unzip(zip, out), name);
            assertThrows(IOException.class, () -> ZIPUtils.unzip(new ByteArrayInputStream(b.toByteArray()), out), name);
        }
        // Nothing may appear beside out, so the refusal must come before any byte is written
        // outside it.
        assertFalse(Files.exists(d.resolve("evil.txt")));
        assertFalse(Files.exists(d.resolve("outside")));
    }
}
