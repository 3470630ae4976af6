/*
 * Reads workbook sheets into objects. In each selected sheet the first existing row becomes a map
 * of column index to header name, which a callback may rename. Every later row's cells become Java
 * values, pass an optional cell callback, and go to a row callback that builds the result.
 * parse2Bean supplies that row callback: it maps columns to fields, runs validators, converts with
 * ValueUtils and calls public setters.
 */
package com.calvatro.util.excel.parser;

import com.calvatro.util.excel.parser.validate.ExcelValidator;
import com.calvatro.util.reflect.ReflectUtils;
import com.calvatro.util.value.NotSupportedTypeException;
import com.calvatro.util.value.ValueUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel 解析器。
 */
public class ExcelParser {

    private final Workbook workbook;

    public ExcelParser(Workbook workbook) {
        this.workbook = workbook;
    }

    /**
     * 解析选定的 sheet，每个非空数据行经 callback 转为结果，null 结果丢弃。
     */
    public <T> List<T> parse(ExcelParseConfig cfg, ExcelParseRowCallback<T> callback) throws Exception {
        List<T> list = new ArrayList<>();
        int[] indexes = cfg.sheetIndexes.length > 0 ? cfg.sheetIndexes
                : IntStream.range(0, workbook.getNumberOfSheets()).toArray();
        for (int index : indexes) {
            Sheet sheet = workbook.getSheetAt(index);
            // getFirstRowNum is the first existing row, not always row 0; an empty sheet yields
            // null and is skipped.
            Row header = sheet.getRow(sheet.getFirstRowNum());
            if (header == null) {
                continue;
            }
            Map<Integer, String> index2ColName = new HashMap<>();
            for (Cell cell : header) {
                index2ColName.put(cell.getColumnIndex(), cell.toString());
            }
            if (cfg.beforeParseRowCallback != null) {
                Map<String, String> colNameMapping = new HashMap<>();
                cfg.beforeParseRowCallback.beforeParseRow(sheet, index2ColName, colNameMapping);
                // Only the header names the callback maps are renamed; example: mapping "Name" to
                // "name" changes just that column.
                index2ColName.replaceAll((i, name) -> colNameMapping.getOrDefault(name, name));
            }
            for (Row row : sheet) {
                // Skips the header and any row above it; rows absent from the file are never
                // visited.
                if (row.getRowNum() <= header.getRowNum()) {
                    continue;
                }
                Map<Integer, Object> index2Vals = new HashMap<>();
                for (Cell cell : row) {
                    // Blank, formula and error cells give null and are left out, so formulas are
                    // not evaluated.
                    Object value = valueOf(cell);
                    if (value != null) {
                        Object result = cfg.cellCallback != null ? cfg.cellCallback.onCell(cell, value, index2ColName) : null;
                        index2Vals.put(cell.getColumnIndex(), result != null ? result : value);
                    }
                }
                // Rows with no usable cell never reach the callback, and null results are dropped.
                if (!index2Vals.isEmpty()) {
                    T t = callback.onRow(sheet, row, index2Vals, index2ColName);
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 解析为 klass 类型的对象列表。
     */
    public <T> List<T> parse2Bean(ExcelParseConfig cfg, Class<T> klass) throws Exception {
        Constructor<T> constructor = klass.getDeclaredConstructor();
        // Non-static fields of the class and its superclasses, read once per parse for name
        // matching.
        Field[] fields = ReflectUtils.getDeclaredFields(klass, null, true, Modifier.STATIC);
        return parse(cfg, (sheet, row, index2Vals, index2ColName) -> {
            T bean = constructor.newInstance();
            for (Map.Entry<Integer, Object> entry : index2Vals.entrySet()) {
                // A cell beyond the header gets a null column name, which maps to no field unless
                // the mapping callback maps null.
                String colName = index2ColName.get(entry.getKey());
                String fieldName = fieldOf(cfg, fields, colName);
                if (fieldName == null) {
                    continue;
                }
                Class<?> type = ReflectUtils.getDeclaredField(klass, fieldName, true).getType();
                for (ExcelValidator validator : cfg.validators) {
                    // Validators see the raw cell and value before conversion; one that throws
                    // stops the whole parse.
                    validator.validate(row.getCell(entry.getKey()), colName, fieldName, type, entry.getValue());
                }
                Object value;
                try {
                    // Example: a numeric cell 25.0 into an int field gives 25, while 25.5 throws
                    // NotSupportedTypeException.
                    value = ValueUtils.convert(entry.getValue(), type);
                } catch (NotSupportedTypeException e) {
                    if (cfg.suppressTypeCastError) {
                        continue;
                    }
                    throw new IllegalArgumentException(String.format("第 %d 行“%s”列的值 %s 无法转换为 %s",
                            row.getRowNum() + 1, colName, entry.getValue(), type.getName()), e);
                }
                // Needs a public setter taking exactly the field's type.
                ReflectUtils.setter(klass, fieldName, type).invoke(bean, value);
            }
            return bean;
        });
    }

    /**
     * 列名对应的字段名，无映射返回 null。
     */
    private static String fieldOf(ExcelParseConfig cfg, Field[] fields, String colName) {
        String fieldName = cfg.getColNameMap().get(colName);
        // An explicit mapping wins; with autoMapColName off, unmapped columns give null.
        if (fieldName != null || !cfg.autoMapColName) {
            return fieldName;
        }
        if (cfg.colMappingCallback != null) {
            for (Field field : fields) {
                // Fields are tried in declaration order, and the callback's answer is returned
                // without checking it against the fields.
                fieldName = cfg.colMappingCallback.doMapping(colName, field.getName());
                if (fieldName != null) {
                    return fieldName;
                }
            }
        }
        for (Field field : fields) {
            if (field.getName().equals(colName)) {
                return colName;
            }
        }
        return null;
    }

    private static Object valueOf(Cell cell) {
        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                // Numbers come back as Double unless the cell has a date format.
                return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : cell.getNumericCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return null;
        }
    }
}
