package com.calvatro.util.excel.parser;

/**
 * 列映射接口。
 *
 * @see ExcelParseConfig#onMapColName(ExcelColMappingCallback)
 * @see ExcelParseConfig#setAutoMapColName(boolean)
 */
public interface ExcelColMappingCallback {

    /**
     * 备选，列映射接口。
     *
     * @param excelColName 预备映射的excel列名
     * @param fieldName 需要映射的字段名
     * @return 返回当前列的映射名称，若返回 null，表示不映射该值
     */
    String doMapping(String excelColName, String fieldName);
}
