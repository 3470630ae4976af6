package com.calvatro.util.excel.exporter;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Sheet 的回调。
 *
 * @see ExcelExporter#onSheet(ExcelExportSheetCallback)
 */
public interface ExcelExportSheetCallback {

    /**
     * Sheet 的回调。
     *
     * @param sheet 当前处理的 sheet
     */
    void onSheet(Sheet sheet);
}
