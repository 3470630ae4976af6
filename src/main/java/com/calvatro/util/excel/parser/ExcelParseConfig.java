/*
 * Options for ExcelParser, kept in package-private fields the parser reads directly; each setter
 * returns this for chaining.
 */
package com.calvatro.util.excel.parser;

import com.calvatro.util.excel.parser.validate.ExcelValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel 解析配置。
 */
public class ExcelParseConfig {

    /**
     * When true, columns missing from colNameMap fall back to the mapping callback and then to an
     * exact field-name match.
     */
    boolean autoMapColName = true;

    /**
     * Empty means every sheet; given indexes are used as they are.
     */
    int[] sheetIndexes = {};

    /**
     * Covers only NotSupportedTypeException from conversion; the field then keeps its default.
     */
    boolean suppressTypeCastError;

    /**
     * Called once per sheet, before its data rows, to rename header columns.
     */
    ExcelBeforeParseRowCallback beforeParseRowCallback;

    /**
     * Asked per column and field pair; the first non-null answer is used.
     */
    ExcelColMappingCallback colMappingCallback;

    /**
     * A non-null result replaces the cell value.
     */
    ExcelParseCellCallback cellCallback;

    /**
     * Run in insertion order on each mapped cell, before conversion.
     */
    final List<ExcelValidator> validators = new ArrayList<>();

    private final Map<String, String> colNameMap = new HashMap<>();

    /**
     * 是否自动映射未配置的列名。
     */
    public ExcelParseConfig setAutoMapColName(boolean autoMapColName) {
        this.autoMapColName = autoMapColName;
        return this;
    }

    /**
     * 要解析的 sheet 索引，不指定则解析全部。
     */
    public ExcelParseConfig withSheetIndexes(int... sheetIndexes) {
        this.sheetIndexes = sheetIndexes;
        return this;
    }

    /**
     * 列名 -> 字段名。
     */
    public Map<String, String> getColNameMap() {
        return colNameMap;
    }

    /**
     * 映射列名到字段名。
     */
    public ExcelParseConfig mapColName(String colName, String fieldName) {
        colNameMap.put(colName, fieldName);
        return this;
    }

    /**
     * 类型转换失败时是否忽略该字段。
     */
    public ExcelParseConfig setSuppressTypeCastError(boolean suppressTypeCastError) {
        this.suppressTypeCastError = suppressTypeCastError;
        return this;
    }

    /**
     * 设置解析行数据前的回调。
     */
    public ExcelParseConfig onDataParse(ExcelBeforeParseRowCallback callback) {
        beforeParseRowCallback = callback;
        return this;
    }

    /**
     * 设置列映射回调。
     */
    public ExcelParseConfig onMapColName(ExcelColMappingCallback callback) {
        colMappingCallback = callback;
        return this;
    }

    /**
     * 设置单元格回调。
     */
    public ExcelParseConfig onCell(ExcelParseCellCallback callback) {
        cellCallback = callback;
        return this;
    }

    /**
     * 添加校验器。
     */
    public ExcelParseConfig addValidator(ExcelValidator validator) {
        validators.add(validator);
        return this;
    }
}
