package com.calvatro.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {

    public static String appendSeparatorSuffix(String path) {
        if (path.endsWith("/") || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Creates the folder with its parents, where absent.
     */
    public static void mkdir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Copies all of in to out, returning the byte count.
     */
    public static long pipeStream(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }

    /**
     * Both / and \ become File.separator.
     */
    public static String switchPathSeparator(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
