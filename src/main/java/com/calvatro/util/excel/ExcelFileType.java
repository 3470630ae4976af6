package com.calvatro.util.excel;

/**
 * Excel 文件类型。
 */
public enum ExcelFileType {
    XLS, XLSX
}
