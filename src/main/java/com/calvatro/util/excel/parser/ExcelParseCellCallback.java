package com.calvatro.util.excel.parser;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 单元格回调。
 *
 * @see ExcelParseConfig#onCell(ExcelParseCellCallback)
 */
public interface ExcelParseCellCallback {

    /**
     * 单元格回调。
     * <p> 在该回调中可以设置单元格的解析结果 </p>
     *
     * @param cell 待处理的单元格
     * @param cellValue 该单元格的原始值
     * @param index2ColName index->colName映射集，优先使用 map 中的非 null 值
     * @return 返回该单元格的处理结果，若返回 null， 表示继续使用该单元格原始值
     */
    Object onCell(Cell cell, Object cellValue, Map<Integer,String> index2ColName);
}
