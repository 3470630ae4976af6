package com.calvatro.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 工具类。
 *
 */
public class GZIPUtils {

    /**
     * 压缩文件。
     *
     * @param file 原文件
     * @param gzipFile 目标压缩文件
     * @param delAfterCompressed 是否在压缩后删除原文件
     */
    public static void gzip(File file, File gzipFile, boolean delAfterCompressed) throws Exception {
        // Both streams are closed by the try block before the delete. The original file is only
        // removed when compression finished without an exception.
        try (InputStream is = new FileInputStream(file); OutputStream os = new FileOutputStream(gzipFile)) {
            gzip(is, os);
        }
        if (delAfterCompressed) {
            FileUtils.delete(file);
        }
    }

    /**
     * 压缩为 gzip 流。
     *
     * <p> 外部调用方负责显式关闭 源压缩流 与 压缩流 资源 </p>
     *
     * @param is 源压缩流
     * @param os 压缩流
     * @return 返回前后流的字节数
     * @throws Exception 异常
     */
    public static long gzip(InputStream is, OutputStream os) throws Exception {
        long total = 0;
        BufferedInputStream bis = new BufferedInputStream(is);
        // gos is never closed, so the caller's os stays open.
        GZIPOutputStream gos = new GZIPOutputStream(new BufferedOutputStream(os));
        byte[] data = new byte[1024 * 10];
        int len = 0;
        while ((len = bis.read(data)) != -1) {
            // total counts uncompressed bytes read from is, not compressed bytes written.
            total += len;
            gos.write(data, 0, len);
        }
        // 写出剩余压缩数据和 gzip 尾部
        gos.finish();
        // finish() writes into the BufferedOutputStream. Because nothing here closes it, this
        // flush is what pushes those bytes into os.
        gos.flush();
        return total;
    }

    /**
     * 解压文件。
     *
     * @param gzipFile 压缩文件
     * @param file 目标文件
     * @param delAfterDecompressed 是否在解压后删除压缩文件
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long ungzip(File gzipFile, File file, boolean delAfterDecompressed) throws Exception {
        long len;
        try (InputStream is = new FileInputStream(gzipFile); OutputStream os = new FileOutputStream(file)) {
            len = ungzip(is, os);
        }
        // The compressed file is deleted only after both streams are closed and decompression
        // returned normally.
        if (delAfterDecompressed) {
            FileUtils.delete(gzipFile);
        }
        return len;
    }

    /**
     * 解压 gzip 流。
     *
     * <p> 外部调用方负责显式关闭 源压缩流 与 压缩流 资源 </p>
     *
     * @param is 压缩流
     * @param os 解压缩流
     * @return 返回写入的字节数
     * @throws Exception 异常
     */
    public static long ungzip(InputStream is, OutputStream os) throws Exception {
        long total = 0;
        GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(is));
        BufferedOutputStream bos = new BufferedOutputStream(os);
        byte[] data = new byte[1024 * 10];
        int len = 0;
        while ((len = gis.read(data)) != -1) {
            total += len;
            bos.write(data, 0, len);
        }
        // bos is not closed, so without this flush the last buffered bytes would never reach os.
        bos.flush();
        return total;
    }
}
