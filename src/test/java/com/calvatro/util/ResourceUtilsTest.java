/*
 * Checks how ResourceUtils resolves classpath:, file: and unprefixed strings to file-system paths
 * and opens them as streams. It uses this test's own compiled class as a known classpath resource
 * and a JUnit temporary directory for plain files.
 */
package com.calvatro.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceUtilsTest {

    /**
     * Classpath-relative path of this test's class, so that resolution can be compared with
     * Class.getResource.
     */
    static final String CLS = "com/calvatro/util/ResourceUtilsTest.class";

    static String read(String path) throws Exception {
        try (InputStream in = ResourceUtils.getInputStream(path)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    void resolvesPaths(@TempDir Path dir) {
        String own = ResourceUtilsTest.class.getResource("ResourceUtilsTest.class").getPath();
        assertEquals(own, ResourceUtils.getClasspath(CLS));
        assertEquals(own, ResourceUtils.getResourcePath("classpath:" + CLS));
        assertTrue(new File(own).isFile());
        String missing = ResourceUtils.getClasspath("no/such.txt");
        assertTrue(missing.endsWith("no/such.txt"));
        // A missing resource still resolves, under the classpath root found by removing CLS from
        // the end of the class's own path.
        assertEquals(new File(own.substring(0, own.length() - CLS.length()), "no/such.txt"), new File(missing));
        String abs = dir.resolve("f.txt").toString();
        assertEquals(abs, ResourceUtils.getResourcePath("file:" + abs));
        assertEquals(abs, ResourceUtils.getResourcePath(abs));
        // A relative path with no prefix comes back unchanged.
        assertEquals("rel/f.txt", ResourceUtils.getResourcePath("rel/f.txt"));
    }

    @Test
    void opensStreams(@TempDir Path dir) throws Exception {
        try (InputStream in = ResourceUtils.getInputStream("classpath:" + CLS)) {
            // Reading the class-file magic number proves that the stream is the compiled class
            // itself.
            assertEquals(0xCAFEBABE, java.nio.ByteBuffer.wrap(in.readNBytes(4)).getInt());
        }
        Path f = Files.writeString(dir.resolve("f.txt"), "hello");
        assertEquals("hello", read("file:" + f));
        assertEquals("hello", read(f.toString()));
        // A missing classpath resource and a missing file both raise FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> read("classpath:no/such.txt"));
        assertThrows(FileNotFoundException.class, () -> read(dir.resolve("none").toString()));
    }
}
