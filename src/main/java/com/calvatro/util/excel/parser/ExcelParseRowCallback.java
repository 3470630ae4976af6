package com.calvatro.util.excel.parser;

import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 单行回调。
 *
 * @param <T> 指定该方法返回的类型
 */
public interface ExcelParseRowCallback<T> {

    /**
     * 行回调。
     *
     * @param sheet 解析的 sheet
     * @param row 当前行
     * @param index2Vals 处理的结果集，其中key为字段索引，value为字段索引对应的结果集
     * @param index2ColName 索引 -> colName 映射集
     * @return 返回这些excel行参与计算的结果为T泛型
     */
    T onRow(Sheet sheet,
            Row row,
            Map<Integer,Object> index2Vals,
            Map<Integer,String> index2ColName) throws Exception;
}
