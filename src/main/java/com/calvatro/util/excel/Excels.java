/*
 * Creates streaming exporters and parsers, choosing the POI workbook class from the file type.
 */
package com.calvatro.util.excel;

import com.calvatro.util.excel.exporter.ExcelExporter;
import com.calvatro.util.excel.parser.ExcelParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 导出器、解析器的创建入口。
 */
public final class Excels {

    private Excels() {
    }

    /**
     * 基于 SXSSFWorkbook 的流式导出器，内存中保留 rows 行。
     */
    public static ExcelExporter newExcelExporterForBigData(int rows) {
        return new ExcelExporter(rows);
    }

    /**
     * 解析器：XLS 用 HSSF，XLSX 用 XSSF。
     */
    public static ExcelParser newExcelParser(InputStream stream, ExcelFileType type) throws IOException {
        // Any type but XLS, null included, opens as XLSX; the workbook reads the whole stream
        // here, and an IOException propagates.
        return new ExcelParser(type == ExcelFileType.XLS ? new HSSFWorkbook(stream) : new XSSFWorkbook(stream));
    }
}
