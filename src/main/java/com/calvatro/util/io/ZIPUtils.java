/*
 * Packs files and directory trees into a zip stream and unpacks archives into a directory,
 * returning the count of uncompressed bytes copied. Every zip overload ends in the stream-based
 * one, which walks each given item recursively through doZip. Unpacking has two paths: one over a
 * ZipFile, with a chosen name encoding and an optional FileFilter, and one over a ZipInputStream
 * that decodes names as UTF-8. Both paths pass each target path to checkInsideDir before writing
 * and create parent folders through tryMkdir. Both can also leave in place existing files whose
 * bare name is in excludeOverrideFiles.
 */
package com.calvatro.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * zip 工具类。
 *
 */
public class ZIPUtils {

    /**
     * 压缩给定的文件。
     *
     * @param files 待压缩的文件或文件夹
     * @param zipFile 目标压缩文件
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long zip(File[] files, File zipFile) throws Exception {
        // -1 means no setLevel call, so the stream keeps its default compression level.
        return zip(files, zipFile, -1);
    }

    /**
     * 压缩给定的文件。
     *
     * @param files 待压缩的文件或文件夹
     * @param zipFile 目标压缩文件
     * @param compressLevel 压缩率，在 0-9，-1 (默认) 中取值，包含0-9，
     *          其含义:-1 代表默认值，0 不压缩，1~9 压缩等级最低到最高
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long zip(File[] files, File zipFile, int compressLevel) throws Exception {
        // Opening the FileOutputStream creates or truncates zipFile before any entry is written.
        return zip(files, new FileOutputStream(zipFile), compressLevel);
    }

    /**
     * 压缩给定的文件。
     *
     * @param files 待压缩的文件或文件夹
     * @param os 压缩流
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long zip(File[] files, OutputStream os) throws Exception {
        return zip(files, os, -1);
    }

    /**
     * 压缩给定的文件。
     *
     * @param files 待压缩的文件或文件夹
     * @param os 压缩流
     * @param compressLevel 压缩率，在 0-9，-1 (默认) 中取值，包含0-9，
     *          其含义:-1 代表默认值，0 不压缩，1~9 压缩等级最低到最高
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long zip(File[] files, OutputStream os, int compressLevel) throws Exception {
        // Declared outside the try block so that the finally block can close it.
        ZipOutputStream zos = null;

        long total = 0;
        try {
            zos = new ZipOutputStream(os);
            // 0 stores entries without compression and 9 compresses most; -1 leaves the level as
            // it is.
            if (compressLevel != -1) {
                zos.setLevel(compressLevel);
            }
            // The total adds up the bytes read from source files, not the compressed size of the
            // archive.
            for (File f : files) {
                // Each top-level item starts with a null path, so entry names are relative to that
                // item. For example, directory "a" holding "b.txt" gives the entries "a/" and
                // "a/b.txt".
                total += doZip(f, null, zos);
            }
            return total;
        } finally {
            // Closing completes the archive. Close errors are swallowed, so they cannot replace an
            // exception thrown from the try block.
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes one file, or a whole directory tree, as entries under path and returns the bytes read
     * from regular files. A directory adds nothing to the count itself.
     */
    private static long doZip(File file, String path, ZipOutputStream zos) throws Exception {
        long total = 0;
        String entryName = file.getName();
        if (path != null) {
            // Entry names are joined with "/", the zip format's separator on every platform.
            entryName = path + "/" + entryName;
        }

        // A directory entry ends in "/" so readers treat it as a folder. It is written even when
        // the directory is empty, so empty folders are kept.
        if (file.isDirectory()) {
            zos.putNextEntry(new ZipEntry(entryName + "/"));

            // Children are visited in the order listFiles returns, and each is named under this
            // directory's entry name.
            for (File f : file.listFiles()) {
                total += doZip(f, entryName, zos);
            }

        } else {
            // The file's bytes are copied in 10 KB chunks into the entry opened here.
            zos.putNextEntry(new ZipEntry(entryName));
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                int len = 0;
                byte[] buffer = new byte[1024 * 10];
                while ((len = bis.read(buffer)) != -1) {
                    total += len;
                    zos.write(buffer, 0, len);
                }
                zos.flush();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception e) {
                    }
                }
            }
            // The entry is closed only after its data is fully copied, which ends it before the
            // next putNextEntry.
            zos.closeEntry();
        }
        return total;
    }

    /**
     * 解压，默认使用 utf-8 编码。
     *
     * @param zipFile 压缩文件
     * @param dir 解压缩的目录
     * @param excludeOverrideFiles 已存在时不会覆盖的文件名
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long unzip(File zipFile, File dir, String... excludeOverrideFiles) throws Exception {
        // With a null filter every entry is unpacked.
        return unzip("utf-8", zipFile, dir, null, excludeOverrideFiles);
    }

    /**
     * 解压。
     *
     * @param encoding 编码
     * @param zipFile 压缩文件
     * @param dir 解压缩的目录
     * @param excludeOverrideFiles 已存在时不会覆盖的文件名
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long unzip(String encoding, File zipFile, File dir, String... excludeOverrideFiles) throws Exception {
        return unzip(encoding, zipFile, dir, null, excludeOverrideFiles);
    }

    /**
     * 解压，默认使用 utf-8 编码。
     *
     * @param zipFile 压缩文件
     * @param dir 解压缩的目录
     * @param filter 设置过滤，只有返回 true 的项才会被解压，一般使用 {@link CompositeFileFilter} 进行组合过滤
     * @param excludeOverrideFiles 已存在时不会覆盖的文件名
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long unzip(File zipFile, File dir, FileFilter filter, String... excludeOverrideFiles) throws Exception {
        return unzip("UTF-8", zipFile, dir, filter, excludeOverrideFiles);
    }

    /**
     * 解压。
     *
     * @param encoding 编码
     * @param zipFile 压缩文件
     * @param dir 解压缩的目录
     * @param filter 设置过滤，只有返回 true 的项才会被解压，一般使用 {@link CompositeFileFilter} 进行组合过滤
     * @param excludeOverrideFiles 已存在时不会覆盖的文件名
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long unzip(String encoding, File zipFile, File dir, FileFilter filter, String... excludeOverrideFiles) throws Exception {
        ZipFile zis = null;

        long total = 0;
        try {
            // The encoding sets how entry names stored in the archive are decoded into Java
            // strings.
            zis = new ZipFile(zipFile, encoding);
            ZipEntry entry = null;
            Enumeration<ZipEntry> enums = zis.getEntries();

            while (enums.hasMoreElements()) {
                entry = enums.nextElement();
                String entryName = entry.getName();
                // The filter gets the raw entry name wrapped in a File, not the path under dir, so
                // it sees names such as "a/b.txt".
                if (filter != null && !filter.accept(new File(entryName))) {
                    continue;
                }
                String filePath = dir.getAbsolutePath() + File.separator + entryName;
                // This runs before anything is created. An entry whose name resolves outside dir,
                // such as "../x", throws IOException and ends the whole extraction.
                checkInsideDir(dir, filePath, entryName);

                // A directory entry only creates its folder and copies no bytes.
                if (entry.isDirectory()) {
                    // 文件夹
                    FileUtils.mkdir(new File(filePath));
                    continue;
                }

                // An archive need not list a directory entry before the files in it, so each
                // file's parent folders are created here.
                tryMkdir(dir, entryName);

                // The skip list is read only when the target already exists, and only the last
                // path segment is compared. For example, with app.properties listed, an existing
                // conf/app.properties is kept, and so is an app.properties at any depth.
                if (new File(filePath).exists() && excludeOverrideFiles != null && excludeOverrideFiles.length > 0) {
                    // 文件已存在且文件名在不覆盖列表中时跳过
                    int idx = FileUtils.switchPathSeparator(entryName).lastIndexOf(File.separator);
                    String filename = entryName;
                    if (idx != -1) {
                        filename = entryName.substring(idx + 1);
                    }
                    boolean exclude = false;
                    for (String s : excludeOverrideFiles) {
                        if (s.equals(filename)) {
                            exclude = true;
                            break;
                        }
                    }
                    if (exclude) {
                        continue;
                    }
                }

                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                try {
                    // FileOutputStream truncates an existing target, so every entry that is not
                    // skipped overwrites the file.
                    bos = new BufferedOutputStream(new FileOutputStream(filePath));
                    bis = new BufferedInputStream(zis.getInputStream(entry));
                    total += FileUtils.pipeStream(bis, bos);
                } finally {
                    // Close errors on either stream are ignored so that the loop can go on to the
                    // next entry.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return total;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 解压文件流。
     *
     * @param is 待解压的流
     * @param dir 解压缩的根目录
     * @param excludeOverrideFiles 已存在时不会覆盖的文件名
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long unzip(InputStream is, File dir, String... excludeOverrideFiles) throws Exception {
        ZipInputStream zis = null;

        long total = 0;
        try {
            // The JDK ZipInputStream reads entries in stream order and decodes their names as
            // UTF-8.
            zis = new ZipInputStream(is, Charset.forName("UTF-8"));
            java.util.zip.ZipEntry entry = null;
            while((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                String filePath = FileUtils.switchPathSeparator(dir.getAbsolutePath() + File.separator + entryName);
                checkInsideDir(dir, filePath, entryName);

                if (entry.isDirectory()) {
                    // 文件夹
                    FileUtils.mkdir(new File(filePath));
                    continue;
                }

                tryMkdir(dir, entryName);

                if (new File(filePath).exists() && excludeOverrideFiles != null && excludeOverrideFiles.length > 0) {
                    // 文件已存在且文件名在不覆盖列表中时跳过
                    int idx = FileUtils.switchPathSeparator(entryName).lastIndexOf(File.separator);
                    String filename = entryName;
                    if (idx != -1) {
                        filename = entryName.substring(idx + 1);
                    }
                    boolean exclude = false;
                    for (String s : excludeOverrideFiles) {
                        if (s.equals(filename)) {
                            exclude = true;
                            break;
                        }
                    }
                    if (exclude) {
                        // A skipped entry still needs closeEntry, so that getNextEntry moves past
                        // its data.
                        zis.closeEntry();
                        continue;
                    }
                }

                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(filePath));
                    // The buffer wraps zis itself, so reading to the end takes only the current
                    // entry's data. zis has to stay open for the entries that follow.
                    bis = new BufferedInputStream(zis);
                    total += FileUtils.pipeStream(bis, bos);
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                        }
                    }
                    if (bis != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                        }
                    }
                }
                zis.closeEntry();
            }
            return total;
        } finally {
            zis.close();
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Both the raw path and the separator-switched path are made canonical, which resolves ".."
     * and symbolic links. Each must then start with dir's canonical path plus a separator.
     */
    private static void checkInsideDir(File dir, String filePath, String entryName) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        for (String p : new String[] {filePath, FileUtils.switchPathSeparator(filePath)}) {
            String target = new File(p).getCanonicalPath();
            // Adding a separator to target lets dir itself pass. A sibling such as /data/out2
            // still fails against the base /data/out/.
            if (!(target + File.separator).startsWith(base)) {
                throw new IOException("压缩项路径超出解压目录: " + entryName);
            }
        }
    }

    /**
     * Creates the folder part of a relative entry path under parent. For example, "x/y/z.txt"
     * creates parent/x/y, while "a.txt" has no separator and creates nothing.
     */
    private static void tryMkdir(File parent, String filePath) {
        filePath = FileUtils.switchPathSeparator(filePath);
        int idx = filePath.lastIndexOf(File.separator);
        if (idx != -1) {
            String path = filePath.substring(0, idx);
            File file = new File(parent.getAbsolutePath() + File.separator + path);
            FileUtils.mkdir(file);
        }
    }
}
