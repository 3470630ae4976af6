/*
 * Export options read by ExcelExporter.setSheetData: column auto-sizing and the field-to-header
 * map that fixes column order.
 */
package com.calvatro.util.excel.exporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Excel 导出配置。
 */
public class ExcelExportConfig {

    /**
     * Package-private so the exporter reads it directly.
     */
    boolean autoSizeColumn = true;

    private final Map<String, String> colNameMap = new LinkedHashMap<>();

    /**
     * 是否自动调整列宽，默认开启。
     */
    public ExcelExportConfig setAutoSizeColumn(boolean autoSizeColumn) {
        this.autoSizeColumn = autoSizeColumn;
        return this;
    }

    /**
     * 字段名 -> 列名，插入顺序即列顺序。
     */
    public Map<String, String> getColNameMap() {
        return colNameMap;
    }

    /**
     * 映射字段名到列名。
     */
    public ExcelExportConfig mapColName(String fieldName, String colName) {
        // Remapping a field changes its header but keeps its first position.
        colNameMap.put(fieldName, colName);
        return this;
    }
}
